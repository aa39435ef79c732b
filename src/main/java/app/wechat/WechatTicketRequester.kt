/*
 * Handles the ticket response and starts WeChat QR OAuth. It builds a random nonce and a
 * millisecond timestamp, signs them together with the ticket, and passes everything to a fresh
 * IDiffDevOAuth with a WechatQrAuthListener. Any earlier session stored in WechatLoginState is
 * detached and stopped first. A failed response shows an auth_fail toast, and network errors go to
 * ResponseUtils.
 */
package app.wechat

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.StringUtils
import com.drasavel.answer.R
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.WechatSecond
import com.drasavel.lib_http.exception.NetworkError
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import util.ResponseUtils
import java.security.SecureRandom

/**
 * 拿到 ticket 后发起微信扫码授权。
 */
class WechatTicketRequester(val activity: Activity?) : SimpleObservable() {

    override fun onNext(obj: Any?) {
        val responseObject = obj as ResponseObject<*>?
        if (responseObject != null && !ResponseUtils.handleStatus(responseObject.status)) {
            if (responseObject.isSuccess) {
                val wechatSecond = responseObject.data as WechatSecond?
                val ticket = wechatSecond?.ticket
                // The nonce is a non-negative int below Int.MAX_VALUE, drawn from SecureRandom.
                val nonce = SecureRandom().nextInt(Int.MAX_VALUE)
                // The same millisecond value is used both in the signed text and in the auth call.
                val timestampMillis = System.currentTimeMillis()

                // Listeners are removed before stopAuth, so the old session has none left to call.
                val diffDevOAuth = WechatLoginState.diffDevOAuth
                if (diffDevOAuth != null) {
                    diffDevOAuth.removeAllListeners()
                    WechatLoginState.diffDevOAuth?.stopAuth()
                }

                // The new instance replaces the shared reference even when it is null.
                val newDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()
                WechatLoginState.diffDevOAuth = newDiffDevOAuth
                if (newDiffDevOAuth != null) {
                    // Keys appear in alphabetical order: appid, noncestr, sdk_ticket, timestamp. A
                    // null ticket is interpolated as the text "null".
                    val signSource =
                        "appid=YOUR_WECHAT_APP_ID&noncestr=$nonce&sdk_ticket=${ticket}&timestamp=$timestampMillis"
                    // 签名为 SHA-1 摘要的十六进制字符串
                    val signature: String = EncryptUtils.encryptSHA1ToString(signSource)
                    // The nonce and timestamp passed here must match the signed text. For example,
                    // nonce 42 is signed as noncestr=42 and passed as "42".
                    newDiffDevOAuth.auth(
                        "YOUR_WECHAT_APP_ID",
                        "snsapi_userinfo",
                        nonce.toString(),
                        timestampMillis.toString(),
                        signature,
                        WechatQrAuthListener(activity)
                    )
                }
            } else {
                ToastUtils.showLong(StringUtils.getString(R.string.auth_fail))
            }
        }
    }

    override fun onError(e: Throwable) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }
}
