package app.wechat

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.g_2
import com.blankj.utilcode.util.w_2
import com.drasavel.answer.R
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.WechatSecond
import com.drasavel.lib_http.exception.NetworkError
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import network.ResponseUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

/**
 * 拿到 ticket 后发起微信扫码授权。
 */
class WechatTicketRequester(val activity: Activity?) : SimpleObservable() {

    override fun onNext(obj: Any?) {
        val responseObject = obj as ResponseObject?
        if (responseObject != null && !ResponseUtils.handleStatus(responseObject.status)) {
            if (responseObject.isSuccess) {
                val wechatSecond = responseObject.data as WechatSecond?
                val ticket = wechatSecond?.ticket
                // The nonce is always in 0 until Int.MAX_VALUE, so it is never negative.
                val randNonceStr = SecureRandom().nextInt(Int.MAX_VALUE)
                // The timestamp is in milliseconds. The same nonce and timestamp strings go into
                // both the signature and auth(), so they must match.
                val atesMillis = System.currentTimeMillis()

                // The previous session is detached and stopped first, so its listener cannot fire
                // into the new flow.
                val diffDevOAuth = WechatLoginState.diffDevOAuth
                if (diffDevOAuth != null) {
                    diffDevOAuth.removeAllListeners()
                    WechatLoginState.diffDevOAuth?.stopAuth()
                }

                val newDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()
                // The new instance is stored even when it is null, which drops the stopped one.
                WechatLoginState.diffDevOAuth = newDiffDevOAuth
                if (newDiffDevOAuth != null) {
                    // The keys are in alphabetical order. A null ticket is written into the string
                    // as the text "null".
                    val signSource =
                        "appid=YOUR_WECHAT_APP_ID&noncestr=$randNonceStr&sdk_ticket=${ticket}&timestamp=$atesMillis"
                    // 签名为 SHA-1 摘要的十六进制字符串
                    val signature: String
                    if (signSource.isNotEmpty()) {
                        var digest: ByteArray? = null
                        // This uses Kotlin's default UTF-8 encoding.
                        val bytes = signSource.toByteArray()
                        if (bytes.isNotEmpty()) {
                            try {
                                val messageDigest = MessageDigest.getInstance("SHA-1")
                                messageDigest.update(bytes)
                                digest = messageDigest.digest()
                            } catch (e: NoSuchAlgorithmException) {
                                e.printStackTrace()
                            }
                        }
                        if (digest != null && digest.isNotEmpty()) {
                            val hexDigits = g_2.a
                            // Each byte gives two chars, high nibble first: a 20-byte SHA-1 digest
                            // becomes 40 chars.
                            val chars = CharArray(digest.size shl 1)
                            var charIndex = 0
                            for (b in digest) {
                                chars[charIndex++] = hexDigits[(b.toInt() shr 4) and 0xf]
                                chars[charIndex++] = hexDigits[b.toInt() and 0xf]
                            }
                            signature = String(chars)
                        } else {
                            signature = ""
                        }
                    } else {
                        signature = ""
                    }
                    newDiffDevOAuth.auth(
                        "YOUR_WECHAT_APP_ID",
                        "snsapi_userinfo",
                        randNonceStr.toString(),
                        atesMillis.toString(),
                        signature,
                        WechatQrAuthListener(activity)
                    )
                }
            } else {
                // A ticket response that is not a success shows an auth-failure toast and starts
                // no QR flow.
                ToastUtils.c(w_2.b(R.string.auth_fail, 17), 1)
            }
        }
    }

    override fun onError(e: Throwable) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }
}
