/*
 * Listener for WeChat QR authorization. When the QR image arrives, it shows the image in a
 * WeixinQrcodeDialog held in WechatLoginState. On an OK result it closes that dialog, requests the
 * access token at most once per flag cycle, and stops the session. WechatTicketRequester starts
 * the session, and WechatAccessTokenObserver clears authInProgress afterwards.
 */
package app.wechat

import android.app.Activity
import android.graphics.BitmapFactory
import com.drasavel.lib_http.HttpEngine
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import ui.qrcode.WeixinQrcodeDialog

/**
 * 微信扫码 OAuth 监听：负责二维码展示与授权回调。
 */
class WechatQrAuthListener(
    val activity: Activity?
) : OAuthListener {

    override fun onAuthGotQrcode(qrcodeUrl: String?, qrcodeBytes: ByteArray?) {
        // Shared state is reset before the activity check, so no earlier dialog reference survives
        // an early return.
        WechatLoginState.authInProgress = false
        WechatLoginState.qrDialog = null

        val currentActivity = activity
        if (currentActivity == null || currentActivity.isFinishing) {
            return
        }

        // The raw image bytes from the SDK are decoded in full into a bitmap.
        val qrcodeBitmap = BitmapFactory.decodeByteArray(qrcodeBytes!!, 0, qrcodeBytes.size)
        WechatLoginState.qrDialog = WeixinQrcodeDialog(currentActivity, qrcodeBitmap).apply {
            setOnDismissListener(QrDismissListener())
        }
        if (!currentActivity.isFinishing) {
            WechatLoginState.qrDialog!!.show()
        }
    }

    override fun onQrcodeScanned() {
        // no-op
    }

    override fun onAuthFinish(errCode: OAuthErrCode?, authCode: String?) {
        // Without an activity nothing happens, including no token request.
        val currentActivity = activity ?: return
        val code = errCode?.code
        if (code == OAuthErrCode.WechatAuth_Err_OK.code) {
            // The flag blocks a second token request if this callback fires again before
            // WechatAccessTokenObserver resets it.
            if (!WechatLoginState.authInProgress) {
                WechatLoginState.authInProgress = true
                if (!currentActivity.isFinishing) {
                    WechatLoginState.qrDialog?.cancel()
                }
                HttpEngine.getWxToken(authCode, WechatAccessTokenObserver())
            }
            // The session is detached and stopped after any OK result, whether or not a token
            // request was made in this call.
            WechatLoginState.diffDevOAuth?.removeAllListeners()
            WechatLoginState.diffDevOAuth?.stopAuth()
        } else if (code == OAuthErrCode.WechatAuth_Err_Cancel.code) {
            // no-op
        }
    }
}
