/*
 * Receives the WeChat access-token response and requests user info with its token and openid,
 * handing the result to WechatUserInfoObserver. It also clears the authInProgress flag set by
 * WechatQrAuthListener.
 */
package app.wechat

import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.WechatAccessTokenBean
import com.drasavel.lib_http.exception.NetworkError
import util.ResponseUtils

/**
 * 获取微信 access_token：拿到 token 后请求用户信息。
 */
class WechatAccessTokenObserver : SimpleObservable() {

    override fun onNext(obj: Any?) {
        val responseObject = obj as ResponseObject<*>?
        if (responseObject == null || !ResponseUtils.handleStatus(responseObject.status)) {
            // Only a successful response leads to the user-info request. The flag below is cleared
            // either way within this branch.
            if (responseObject!!.isSuccess) {
                val wxAccessToken = responseObject.data as WechatAccessTokenBean?
                HttpEngine.getWxInfo(
                    wxAccessToken?.access_token,
                    wxAccessToken?.openid,
                    WechatUserInfoObserver()
                )
            }
            // Clearing the flag lets a later OK result in WechatQrAuthListener start another token
            // request.
            WechatLoginState.authInProgress = false
        }
    }

    override fun onError(e: Throwable) {
        // On failure the flag is cleared and the error's status is passed to ResponseUtils.
        WechatLoginState.authInProgress = false
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }
}
