package app.wechat

import android.content.DialogInterface

/**
 * Closing the QR dialog ends the QR login: the OAuth session is detached and stopped, and the
 * dialog reference is dropped.
 */
class QrDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        WechatLoginState.diffDevOAuth?.removeAllListeners()
        WechatLoginState.diffDevOAuth?.stopAuth()
        WechatLoginState.qrDialog = null
    }
}
