package com.drasavel.lib_member.user

import android.app.Activity
import a7.c
import a7.d_2
import a7.e_2
import app.wechat.WechatLoginCallback
import com.tencent.open.utils.HttpUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The callback is fixed at construction, so a later change to LoginUtils.callback does not reach
 * this listener.
 */
class QqLoginListener(
    private val tencent: d_2,
    activity: Activity,
    private val callback: LoginUtils.LoginCallback?
) : c {

    /**
     * If openid, access_token or expires_in is missing, a JSONException is thrown and 2 is
     * reported.
     */
    override fun b(response: Any?) {
        val obj = response as JSONObject
        try {
            val openId = obj.getString("openid")
            val accessToken = obj.getString("access_token")
            val expires = obj.getString("expires_in")
            tencent.g(openId)
            tencent.f(accessToken, expires)

            x6.a_2.f("openSDK_LOG.Tencent", "getQQToken()")
            val qqTokent = tencent.a.b
            val request: s6.b_2 = o6.a_2(qqTokent)
            val params = request.b()
            // This local shadows the constructor callback within the try block.
            val callback = WechatLoginCallback(
                qqTokent
            )
            val userInfoListener = s6.b_2.a_2(callback)
            val context = y6.f_2.a
            HttpUtils.f(qqTokent, context, "user/get_simple_userinfo", params, "GET", userInfoListener)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onResult(2)
        }
    }

    /**
     * Errors and cancels both map to 2.
     */
    override fun a(e: e_2) {
        callback?.onResult(2)
    }

    override fun onCancel() {
        callback?.onResult(2)
    }
}
