/*
 * QQ SDK listener that reads the nickname and avatar URL from the returned JSON on completion. It
 * calls LoginUtils.quickLogin with the token's openId and ignores errors and cancellation.
 */
package app.wechat

import com.drasavel.lib_member.user.LoginUtils
import com.tencent.connect.auth.QQToken
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

/**
 * QQ 登录回调：获取用户信息后调用快速登录。
 */
class QqUserInfoCallback(val session: QQToken) : IUiListener {

    override fun onComplete(obj: Any?) {
        val jsonObject = obj as JSONObject
        try {
            // getString throws JSONException if either key is missing. The catch then prints the
            // stack trace, and no login happens.
            val nickname = jsonObject.getString("nickname")
            val headImgUrl = jsonObject.getString("figureurl_qq_2")
            val openOrAuth = session.openId
            // A null openId is sent as an empty string.
            LoginUtils.quickLogin(1, nickname, headImgUrl, openOrAuth ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onError(e: UiError?) {
        // no-op
    }

    override fun onCancel() {
        // no-op
    }
}
