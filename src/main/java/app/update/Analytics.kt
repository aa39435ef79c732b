/*
 * Starts the Umeng and Huawei analytics SDKs with the application context. init first chooses how
 * Umeng is set up by process: the main process runs a PreloadTask on a new thread, and any other
 * process calls UMConfigure.init directly. Then, in every process, it sets Umeng logging,
 * automatic page collection, Huawei network access, Huawei logging and the HiAnalytics instance.
 */
package app.update

import android.content.Context
import com.huawei.agconnect.common.network.AccessNetworkManager
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsTools
import com.drasavel.answer.BaseApplication
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import config.AnalyticsConfig
import startup.PreloadTask

/**
 * 埋点分析工具类
 *
 * 功能说明：
 * 1. 初始化友盟分析
 * 2. 初始化华为分析
 * 3. 配置页面统计
 *
 * 注意事项：
 * - 调试模式下日志开启
 */
class Analytics {

    companion object {
        /**
         * 初始化埋点分析
         */
        fun init() {
            val context: Context = BaseApplication.appContext
            if (UMUtils.isMainProgress(context)) {
                Thread(PreloadTask(context, 1)).start()
            } else {
                UMConfigure.init(context, if (AnalyticsConfig.logEnabled) "" else AnalyticsConfig.appKey, AnalyticsConfig.channel, 1, "")
            }

            // Umeng logging follows AnalyticsConfig.logEnabled.
            UMConfigure.setLogEnabled(AnalyticsConfig.logEnabled)
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            // An exception from enabling network access is swallowed, so the Huawei analytics
            // steps below still run.
            try {
                AccessNetworkManager.getInstance().setAccessNetwork(true)
            } catch (ex: Exception) {
                // 网络设置失败
            }
            HiAnalyticsTools.enableLog()
            HiAnalytics.getInstance(context)
        }
    }
}
