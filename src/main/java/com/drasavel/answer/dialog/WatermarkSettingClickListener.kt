package com.drasavel.answer.dialog

import config.AnalyticsConfig
import android.view.View
import com.drasavel.answer.activity.ShareActivity
import com.umeng.analytics.MobclickAgent

/**
 * Click handler for the watermark setting. It reports the "nickname_remove" event to MobclickAgent
 * unless analytics are disabled, then opens the login dialog for the watermark dialog's activity.
 */
class WatermarkSettingClickListener(private val dialog: WatermarkDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        val context = dialog.activity
        // 统计开关关闭时不上报事件
        if (!AnalyticsConfig.isAnalyticsDisabled) {
            MobclickAgent.onEvent(context, "nickname_remove")
        }
        ShareActivity.showLoginDialog(dialog.activity)
    }
}
