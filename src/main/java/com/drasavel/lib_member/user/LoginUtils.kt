/*
 * Starts third-party sign-in for the platform chosen by an integer: 0 for Huawei, 1 for WeChat and
 * 2 for QQ. It then sends the profile it gets to the server as a quick login. Huawei first tries a
 * silent sign-in and falls back to an explicit sign-in activity. The result of that activity, and
 * the QQ login result, arrive through onActivityResult, which the host activity has to forward
 * here. quickLogin posts the profile and, on success, saves the returned login info and token to
 * MMKV.
 */
package com.drasavel.lib_member.user

import android.app.Activity
import android.content.Intent
import app.auth.ResultCallback
import util.ResponseUtils
import app.wechat.WechatLoginState
import app.wechat.WechatTicketRequester
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.LoginInfoBean
import com.drasavel.lib_http.body.QuickLoginBody
import com.drasavel.lib_http.exception.NetworkError
import com.drasavel.lib_member.pay.PayFailureListener
import com.drasavel.lib_utils.MMkvSPUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

/**
 * Process-wide state shared by all login types. The last non-null callback passed to login
 * receives every result, reported as 1 for success and 2 for failure.
 */
object LoginUtils {
    val failureNotifier = FailureNotifier()

    interface LoginCallback {
        fun onResult(flag: Int)
    }

    /**
     * Overwritten only by a non-null argument to login, so a later call with null keeps reporting
     * to the previous caller.
     */
    var callback: LoginCallback? = null

    /**
     * The callback is updated before dispatch, so the QQ listener and quickLogin see the new one.
     * A type other than 0, 1 or 2 does nothing and reports nothing.
     */
    fun login(activity: Activity, type: Int, loginCallback: LoginCallback?) {
        loginCallback?.let { callback = it }
        if (type == 0) {
            //华为
            val params =
                AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAccessToken()
                    .setAuthorizationCode().createParams()
            val authService = AccountAuthManager.getService(activity, params)
            // Silent sign-in reuses an earlier authorization without showing any UI.
            val task = authService.silentSignIn()
            // Receives both the success and the failure result. A non-null account goes straight
            // to quickLogin, and null starts the explicit sign-in under request code 1002.
            fun onAccountReceived(result: Any?) {
                val authAccount = result as AuthAccount?
                if (authAccount != null) {
                    // 直接从authAccount中获取所需信息
                    val name = authAccount.displayName
                    val profileImage = authAccount.avatarUriString
                    // A missing unionId is sent to the server as an empty bindInfo.
                    val unionNum = authAccount.unionId ?: ""

                    quickLogin(type, name, profileImage, unionNum)
                } else {
                    // 如果未获得授权结果，利用getSignInIntent()方法显式发起登录授权请求
                    val authParams = HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                        .setAccessToken()
                        .setIdToken()
                        .createParams()
                    val idAuthService = HuaweiIdAuthManager.getService(activity, authParams)
                    // The result comes back in the host activity's onActivityResult, which has to
                    // call LoginUtils.onActivityResult to finish the login.
                    activity.startActivityForResult(idAuthService.signInIntent, 1002)
                }
            }
            task.addOnSuccessListener(ResultCallback(::onAccountReceived, 1))
                .addOnFailureListener(PayFailureListener(::onAccountReceived, 2))
        } else if (type == 1) {
            //微信
            //第二个参数是指应用在微信开放平台上的AppID，建议保存到公共配置文件中，后续修改更方便
            val wxApi =
                WXAPIFactory.createWXAPI(activity, null, false) //建议动态监听微信启动广播进行注册到微信
            // Stored so that code outside this method can reach the same registered API instance.
            WechatLoginState.wxApi = wxApi
            //将应用的appId注册到微信
            wxApi.registerApp("YOUR_WECHAT_APP_ID")
            //判断是否安装微信客户端
            if (wxApi.isWXAppInstalled) {
                //创建微信请求对象
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo" //微信提供用户信息授权域字段
                req.state = "wechat_sdk_demo_test"
                //调用微信登录
                wxApi.sendReq(req)
            } else {
                //未安装微信客户端
                HttpEngine.getWxTicket(WechatTicketRequester(activity))
            }
        } else if (type == 2) {
            //腾讯
            if (null == LoginState.tencent) {
                // Created once and cached in LoginState, so later QQ logins reuse the same
                // instance.
                LoginState.tencent = Tencent.createInstance(
                    "YOUR_QQ_APP_ID", activity, "com.drasavel.answer.fileprovider"
                )
            }
            // Login starts only when an instance exists and no session is valid. Otherwise nothing
            // is reported.
            if (LoginState.tencent != null && !LoginState.tencent!!.isSessionValid) {
                //QQ登录的回调
                val loginListener = QqLoginListener(LoginState.tencent!!, activity, callback)
                // Kept so that onActivityResult can pass the QQ result to this same listener.
                LoginState.listener = loginListener
                //QQ登录
                LoginState.tencent!!.login(activity, "all", loginListener)
            }
        }
    }

    /**
     * Request codes other than 1002 and 11101 are ignored. Both checks run independently.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Must match the request code used with startActivityForResult in login.
        val REQUEST_CODE_SIGN_IN = 1002
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            val authHuaweiIdTask =
                HuaweiIdAuthManager.parseAuthResultFromIntent(data)
            if (authHuaweiIdTask.isSuccessful) {
                val huaweiAccount = authHuaweiIdTask.result
                val name = huaweiAccount.displayName
                // avatarUri is turned into its string form to match the avatarUriString used on
                // the silent path.
                val profileImage = huaweiAccount.avatarUri.toString()
                val unionNum = huaweiAccount.unionId ?: ""
                quickLogin(0, name, profileImage, unionNum)
            } else {
                // The failure goes to whichever callback is current when the result arrives.
                failureNotifier.notifyFailure()
            }
        }
        if (requestCode == 11101) {
            // The QQ login result goes to the listener kept in LoginState. If it is null the
            // result is dropped.
            Tencent.onActivityResultData(requestCode, resultCode, data, LoginState.listener)
        }
    }

    /**
     * Posts the profile and reports through callback. Responses that match neither branch in
     * onNext report nothing.
     */
    fun quickLogin(type: Int, nickname: String, iconUrl: String, bindInfo: String) {
        var nickname = nickname
        // For example, a 35-character name is cut to its first 30 characters, and a 30-character
        // name is sent unchanged.
        if (nickname.length > 30) {
            //截取前30位数
            nickname = nickname.substring(0, 30)
        }

        val body = QuickLoginBody()
        body.nickname = nickname
        body.iconUrl = iconUrl
        body.bindInfo = bindInfo
        body.type = type
        HttpEngine.quickLogin(body, object : SimpleObservable() {
            override fun onNext(value: Any?) {
                val response = value as ResponseObject<*>?
                if (response != null && ResponseUtils.handleStatus(response.status)) {
                    callback?.onResult(2)
                } else if (response != null && response.data != null && (response.status == 200 || response.status == 33)) {
                    val bean: LoginInfoBean = response.data as LoginInfoBean
                    MMkvSPUtils.encodeString("user_account_id", bean.userId)
                    ResponseUtils.loginInfo = bean
                    MMkvSPUtils.getMmkv().removeValue("user_info")
                    MMkvSPUtils.getMmkv().encodeParcelable("user_info", bean)
                    // The token is trimmed of surrounding whitespace before it is stored.
                    MMkvSPUtils.encodeString("user_token", bean.authToken.trim())
                    callback?.onResult(1)
                }
            }

            override fun onError(e: Throwable?) {
                // Failure is reported before the network status goes to handleStatus.
                callback?.onResult(2)
                ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
            }
        })
    }

    /**
     * Open so that a subclass can change how a failure is reported. The default reads callback at
     * call time.
     */
    open class FailureNotifier {
        open fun notifyFailure() {
            callback?.onResult(2)
        }
    }

}
