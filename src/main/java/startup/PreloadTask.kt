package startup

import android.content.Context
import com.umeng.commonsdk.UMConfigure
import config.AnalyticsConfig

/**
 * Start-up work run on a background thread; kind 1 initialises the analytics SDK.
 */
class PreloadTask(private val context: Context, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> UMConfigure.init(context, if (AnalyticsConfig.logEnabled) "" else AnalyticsConfig.appKey, AnalyticsConfig.channel, 1, "")
        }
    }
}
