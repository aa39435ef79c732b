/*
 * Handles the QQ login result. A complete response has its openid, access_token and expires_in set
 * on the Tencent instance, after which user info is requested through QqUserInfoCallback, and this
 * class reports no success itself. A missing field, an error and a cancel each report 2 to the
 * callback captured at construction.
 */
package com.drasavel.lib_member.user

import android.app.Activity
import app.wechat.QqUserInfoCallback
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONException
import org.json.JSONObject

class QqLoginListener(
    private val tencent: Tencent,
    private val activity: Activity,
    private val callback: LoginUtils.LoginCallback?
) : IUiListener {

    override fun onComplete(response: Any?) {
        val json = response as JSONObject
        try {
            val openId = json.getString("openid")
            val accessToken = json.getString("access_token")
            val expires = json.getString("expires_in")
            tencent.setOpenId(openId)
            tencent.setAccessToken(accessToken, expires)

            val qqToken = tencent.qqToken
            val userInfoListener = QqUserInfoCallback(
                qqToken
            )
            UserInfo(activity, qqToken).getUserInfo(userInfoListener)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onResult(2)
        }
    }

    override fun onError(e: UiError?) {
        callback?.onResult(2)
    }

    override fun onCancel() {
        callback?.onResult(2)
    }
}
