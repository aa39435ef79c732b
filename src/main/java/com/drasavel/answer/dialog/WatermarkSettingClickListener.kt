package com.drasavel.answer.dialog

import analytics.AnalyticsConfig
import android.view.View
import com.drasavel.answer.activity.ShareActivity
import com.umeng.analytics.MobclickAgent

class WatermarkSettingClickListener(private val dialog: WatermarkDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        val context = dialog.shareActivity
        // 统计开关关闭时不上报事件
        if (!AnalyticsConfig.disabled) {
            MobclickAgent.onEvent(context, "nickname_remove")
        }
        ShareActivity.showLoginDialog(dialog.shareActivity)
    }
}
