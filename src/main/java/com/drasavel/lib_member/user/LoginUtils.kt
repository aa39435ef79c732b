package com.drasavel.lib_member.user

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import a7.c
import a7.d_2
import a7.e_2
import app.auth.ResultCallback
import common.ResponseUtils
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
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile

/**
 * Process-wide state shared by all login types. The last non-null callback passed to login2
 * receives every result, reported as 1 for success and 2 for failure.
 */
object LoginUtils {
    val failureNotifier = FailureNotifier()

    interface LoginCallback {
        fun onResult(flag: Int)
    }

    /**
     * Overwritten only by a non-null argument to login2, so a later call with null keeps reporting
     * to the previous caller.
     */
    var callback: LoginCallback? = null

    fun login2(activity: Activity, type: Int, loginCallback: LoginCallback?) {
        // A null loginCallback keeps the old callback instead of clearing it.
        loginCallback?.let { callback = it }
        // Type 0, 1 and 2 pick the Huawei, WeChat and QQ paths. Any other value does nothing and
        // never reports a result.
        if (type == 0) {
            //华为
            val params =
                AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAccessToken()
                    .setAuthorizationCode().createParams()
            val authService = AccountAuthManager.getService(activity, params)
            val task = authService.silentSignIn()
            // The same handler serves both success and failure. When the silent sign-in gives no
            // account, it falls back to the explicit sign-in screen.
            fun onAccountReceived(result: Any?) {
                val authAccount = result as AuthAccount?
                if (authAccount != null) {
                    // 直接从authAccount中获取所需信息
                    val name = authAccount.displayName
                    val profileImage = authAccount.avatarUriString
                    // A missing unionId is sent as an empty bindInfo rather than null.
                    val unionNum = authAccount.unionId ?: ""

                    quickLogin(type, name, profileImage, unionNum)
                } else {
                    // 如果未获得授权结果，利用getSignInIntent()方法显式发起登录授权请求
                    val authParams = HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                        .setAccessToken()
                        .setIdToken()
                        .createParams()
                    val mAuthManager = HuaweiIdAuthManager.getService(activity, authParams)
                    // 1002 must stay equal to REQUEST_CODE_SIGN_IN in onActivityResult, or the
                    // sign-in result is never parsed.
                    activity.startActivityForResult(mAuthManager.signInIntent, 1002)
                }
            }
            task.addOnSuccessListener(ResultCallback(::onAccountReceived, 1))
                .addOnFailureListener(PayFailureListener(::onAccountReceived, 2))
        } else if (type == 1) {
            //微信
            var wxApi: IWXAPI? = null
            //第二个参数是指应用在微信开放平台上的AppID，建议保存到公共配置文件中，后续修改更方便
            wxApi =
                WXAPIFactory.createWXAPI(activity, null, false) //建议动态监听微信启动广播进行注册到微信
            WechatLoginState.iwxapi = wxApi
            //将应用的appId注册到微信
            wxApi.registerApp("YOUR_WECHAT_APP_ID")
            val api = WechatLoginState.iwxapi
            //判断是否安装微信客户端
            if (api.isWXAppInstalled) {
                //创建微信请求对象
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo" //微信提供用户信息授权域字段
                req.state = "wechat_sdk_demo_test"
                //调用微信登录
                api.sendReq(req)
            } else {
                //未安装微信客户端
                HttpEngine.getWxTicket(WechatTicketRequester(activity))
            }
        } else if (type == 2) {
            //腾讯
            if (null == LoginState.tencent) {
                // Created once and cached in LoginState, so later QQ logins reuse the same
                // instance. The authorities value matches the one in the log line.
                LoginState.tencent = synchronized(d_2::class.java) {
                    val instance = d_2.b(activity)
                    x6.a_2.f(
                        "openSDK_LOG.Tencent",
                        "createInstance()  -- start, appId = YOUR_QQ_APP_ID, authorities=com.drasavel.answer.fileprovider"
                    )
                    if (instance != null) {
                        instance.b = "com.drasavel.answer.fileprovider"
                    } else {
                        x6.a_2.f("openSDK_LOG.Tencent", "null == tencent set mAuthorities fail")
                    }
                    instance
                }
            }
            // Login starts only when an instance exists and d() returns false. Otherwise nothing
            // is reported.
            if (LoginState.tencent != null && !LoginState.tencent!!.d()) {
                var mIUiListener: QqLoginListener? = null
                //QQ登录的回调
                mIUiListener = QqLoginListener(LoginState.tencent!!, activity, callback)
                // Kept in LoginState so onActivityResult can still reach it when the lookup by
                // request code finds no listener.
                LoginState.listener = mIUiListener
                x6.a_2.f("openSDK_LOG.Tencent", "login() with activity, scope is all")
                x6.a_2.f("openSDK_LOG.QQAuth", "login()")
                x6.a_2.f("openSDK_LOG.QQAuth", "-->login activity: $activity")
                //QQ登录
                var channelId: String? = null
                // Any failure while reading the channel is logged and falls through to the plain
                // login below.
                try {
                    val channelFile = y6.h_2.c(activity)
                    if (channelFile != null) {
                        val raf = RandomAccessFile(File(channelFile), "r")
                        try {
                            val channelBytes = y6.b_2.a(raf)
                            if (channelBytes != null) {
                                val channelProperties = y6.b_2.a_2()
                                channelProperties.a(channelBytes)
                                channelId = channelProperties.a.getProperty("channelNo")
                            }
                        } catch (e: Throwable) {
                            // Closed on the failure path too, then rethrown to the outer catch.
                            raf.close()
                            throw e
                        }
                        raf.close()
                        // A non-empty channel takes the OEM path and returns early, so the plain
                        // login call below is never made as well.
                        if (!TextUtils.isEmpty(channelId)) {
                            x6.a_2.h(
                                "openSDK_LOG.QQAuth",
                                "-->login channelId: $channelId"
                            )
                            x6.a_2.f("openSDK_LOG.QQAuth", "loginWithOEM")
                            s6.b_2.e = true
                            // TextUtils.isEmpty has already excluded "", so both values are always
                            // channelId itself.
                            val channelId1: String = if (channelId.equals("")) "null" else channelId!!
                            val oemChannel: String = if (channelId.equals("")) "null" else channelId!!
                            val oemExtra = "null"
                            s6.b_2.b = channelId1
                            s6.b_2.c_3 = oemChannel
                            s6.b_2.d = oemExtra
                            LoginState.tencent!!.a.a.e(
                                activity, mIUiListener
                            )
                            return
                        }
                    }
                } catch (e: Throwable) {
                    x6.a_2.d("openSDK_LOG.QQAuth", "-->login get channel id exception.", e)
                }
                x6.a_2.b("openSDK_LOG.QQAuth", "-->login channelId is null ")
                // The OEM flag is reset so a previous OEM login does not carry over.
                s6.b_2.e = false
                LoginState.tencent!!.a.a.e(activity, mIUiListener)
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Must match the request code used with startActivityForResult in login2.
        val REQUEST_CODE_SIGN_IN = 1002
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            val authHuaweiIdTask =
                HuaweiIdAuthManager.parseAuthResultFromIntent(data)
            if (authHuaweiIdTask.isSuccessful) {
                val huaweiAccount = authHuaweiIdTask.result
                val name = huaweiAccount.displayName
                val profileImage = huaweiAccount.avatarUri.toString()
                val unionNum = huaweiAccount.unionId ?: ""
                quickLogin(0, name, profileImage, unionNum)
            } else {
                // A failed or cancelled Huawei sign-in reports 2 through the shared callback.
                failureNotifier.notifyFailure()
            }
        }
        if (requestCode == 11101) {
            // Fallback listener from LoginState. It is used only when the lookup by request code
            // returns nothing. If both are null the result is dropped.
            var listener: c? = LoginState.listener
            x6.a_2.f(
                "openSDK_LOG.Tencent", "onActivityResultData() reqcode = " + requestCode
                        + ", resultcode = " + resultCode
                        + ", data = null ? " + (data == null)
                        + ", listener = null ? " + (listener == null)
            )
            val mgr = s6.d_2.a()
            x6.a_2.f("openSDK_LOG.UIListenerManager", "onActivityResult req=$requestCode res=$resultCode")
            var listener2: c? = null
            val action = y6.h_2.b(requestCode)
            if (action == null) {
                x6.a_2.c(
                    "openSDK_LOG.UIListenerManager", "getListner action is null! rquestCode=$requestCode"
                )
            } else {
                listener2 = mgr.b(action)
            }
            if (listener2 == null) {
                if (listener == null) {
                    x6.a_2.c(
                        "openSDK_LOG.UIListenerManager", "onActivityResult can't find the listener"
                    )
                    return
                }
                when(requestCode) {
                    11101 -> x6.a_2.c(
                        "openSDK_LOG.UIListenerManager", "登录的接口回调不能重新构建，暂时无法提供，先记录下来这种情况是否存在"
                    )
                    11105 -> x6.a_2.c(
                        "openSDK_LOG.UIListenerManager", "Social Api 的接口回调需要使用param来重新构建，暂时无法提供，先记录下来这种情况是否存在"
                    )
                    11106 -> x6.a_2.c(
                        "openSDK_LOG.UIListenerManager", "Social Api 的H5接口回调需要使用param来重新构建，暂时无法提供，先记录下来这种情况是否存在"
                    )
                    else -> {
                    }
                }
            } else {
                listener = listener2
            }
            val ACTION_LOGIN = "action_login"
            val KEY_ERROR_CODE = "key_error_code"
            val KEY_ERROR_MSG = "key_error_msg"
            val KEY_RESPONSE = "key_response"
            val KEY_ERROR_DETAIL = "key_error_detail"
            val RESULT_INTENT_ERROR = -6
            val RESULT_LOGIN_ERROR_PARSE_DATA = -4
            val ACTION_SHARE = "action_share"
            val ACTION_REQUEST_AVATAR = "action_request_avatar"
            val ACTION_REQUEST_DYNAMIC_AVATAR = "action_request_dynamic_avatar"
            val ACTION_REQUEST_SET_EMOTION = "action_request_set_emotion"
            // -1 is Activity.RESULT_OK. Every other result code is reported as a cancel.
            if (resultCode == -1) {
                // A missing Intent is reported as error -6 instead of being parsed.
                if (data == null) {
                    listener?.a(
                        e_2(
                            RESULT_INTENT_ERROR,
                            "onActivityResult intent data is null.",
                            "onActivityResult intent data is null."
                        )
                    )
                    return
                }
                val actionName = data.getStringExtra("key_action")
                // Login results use key_error_code. Nonzero means failure. A response that fails
                // to parse is reported as -4, and a missing response counts as success with an
                // empty JSONObject.
                if (ACTION_LOGIN == actionName) {
                    val errorCode = data.getIntExtra(KEY_ERROR_CODE, 0)
                    if (errorCode != 0) {
                        x6.a_2.c(
                            "openSDK_LOG.UIListenerManager", "OpenUi, onActivityResult, onError = $errorCode"
                        )
                        val errorMsg = data.getStringExtra(KEY_ERROR_MSG)
                        val detail = data.getStringExtra(KEY_ERROR_DETAIL)
                        listener?.a(e_2(errorCode, errorMsg, detail))
                        return
                        // 失败返回
                    } else {
                        val response = data.getStringExtra(KEY_RESPONSE)
                        if (response != null) {
                            try {
                                listener?.b(com.tencent.open.utils.d_2.p(response))
                            } catch (e: JSONException) {
                                listener?.a(
                                    e_2(RESULT_LOGIN_ERROR_PARSE_DATA, "服务器返回数据格式有误!", response)
                                )
                                x6.a_2.d(
                                    "openSDK_LOG.UIListenerManager", "OpenUi, onActivityResult, json error", e
                                )
                            }
                            // 成功返回，返回json串
                        } else {
                            x6.a_2.b("openSDK_LOG.UIListenerManager", "OpenUi, onActivityResult, onComplete")
                            listener?.b(JSONObject())
                            // 假如成功但没有返回值，
                        }
                        return
                        // 成功返回
                    }
                }
                // These actions report through the "result" extra instead of an error code. Any
                // value other than cancel, error or complete returns without notifying the
                // listener.
                if (ACTION_SHARE == actionName || ACTION_REQUEST_AVATAR == actionName || ACTION_REQUEST_DYNAMIC_AVATAR == actionName || ACTION_REQUEST_SET_EMOTION == actionName) {
                    val result = data.getStringExtra("result")
                    val response = data.getStringExtra("response")
                    if ("cancel" == result) {
                        listener?.onCancel()
                        return
                    } else if ("error" == result) {
                        val e = e_2(RESULT_INTENT_ERROR, "unknown error", response + "")
                        listener?.a(e)
                        return
                    } else if ("complete" == result) {
                        val obj: JSONObject
                        try {
                            // A complete result without a response is treated as {"ret": 0}.
                            obj = JSONObject(response ?: "{\"ret\": 0}")
                            listener?.b(obj)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            listener?.a(
                                e_2(RESULT_LOGIN_ERROR_PARSE_DATA, "json error", response + "")
                            )
                        }
                        return
                    }
                    return
                }
                // Other actions follow the login rules, without the error logging.
                val errorCode = data.getIntExtra(KEY_ERROR_CODE, 0)
                if (errorCode != 0) {
                    val errorMsg = data.getStringExtra(KEY_ERROR_MSG)
                    val detail = data.getStringExtra(KEY_ERROR_DETAIL)
                    listener?.a(e_2(errorCode, errorMsg, detail))
                    return
                } else {
                    val response = data.getStringExtra(KEY_RESPONSE)
                    if (response != null) {
                        try {
                            listener?.b(com.tencent.open.utils.d_2.p(response))
                        } catch (e: JSONException) {
                            listener?.a(
                                e_2(RESULT_LOGIN_ERROR_PARSE_DATA, "服务器返回数据格式有误!", response)
                            )
                        }
                    } else {
                        listener?.b(JSONObject())
                    }
                }
            } else {
                listener?.onCancel()
                return
            }
        }
    }

    fun quickLogin(type: Int, nickname: String, iconUrl: String, bindInfo: String) {
        var nickname = nickname
        // Length counts UTF-16 chars, so a 45-char name is sent as its first 30.
        if (nickname.length > 30) {
            //截取前30位数
            nickname = nickname.substring(0, 30)
        }

        val body = QuickLoginBody()
        body.nickname = nickname
        body.iconUrl = iconUrl
        body.bindInfo = bindInfo
        body.type = type
        HttpEngine.quickLogin(body, object : SimpleObservable<ResponseObject<LoginInfoBean?>>() {
            override fun onNext(data: ResponseObject<LoginInfoBean?>?) {
                // When handleStatus returns true, the result is failure (2). Success needs
                // non-null data and status 200 or 33. Any other response reaches neither branch
                // and calls no callback.
                if (data != null && ResponseUtils.handleStatus(data.status)) {
                    callback?.onResult(2)
                } else if (data != null && data.data != null && (data.status == 200 || data.status == 33)) {
                    val bean: LoginInfoBean = data.data as LoginInfoBean
                    MMkvSPUtils.encodeString("user_account_id", bean.userId)
                    ResponseUtils.loginInfo = bean
                    MMkvSPUtils.getMmkv().o("user_info")
                    MMkvSPUtils.getMmkv().i("user_info", bean)
                    // The token is trimmed before storing, so surrounding whitespace from the
                    // server never reaches later requests.
                    MMkvSPUtils.encodeString("user_token", bean.authToken.trim())
                    callback?.onResult(1)
                }
            }

            // Failure is reported before the status is handled, so the caller is notified even if
            // handling throws.
            override fun onError(e: Throwable?) {
                callback?.onResult(2)
                ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
            }
        })
    }

    /**
     * Open so a subclass can replace the failure handling. The default reports 2 through the
     * shared callback.
     */
    open class FailureNotifier {
        open fun notifyFailure() {
            callback?.onResult(2)
        }
    }

}
