/*
 * Receives the WeChat user-info response. With errcode 0 it logs in through LoginUtils.quickLogin
 * using the nickname, avatar URL and unionid. Otherwise it shows the server's message, and network
 * errors go to ResponseUtils.
 */
package app.wechat

import com.blankj.utilcode.util.ToastUtils
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.WechatUserInfoBean
import com.drasavel.lib_http.exception.NetworkError
import com.drasavel.lib_member.user.LoginUtils
import util.ResponseUtils

/**
 * 微信用户信息回调：获取用户信息后调用快速登录。
 */
class WechatUserInfoObserver : SimpleObservable() {

    override fun onNext(obj: Any?) {
        val wechatUserInfo = obj as WechatUserInfoBean
        if (wechatUserInfo.errcode == 0) {
            val nickname = wechatUserInfo.nickname
            val headImgUrl = wechatUserInfo.headimgurl
            // The unionid, not the openid, is the identifier sent, and a null value becomes an
            // empty string.
            val openOrAuth = wechatUserInfo.unionid
            LoginUtils.quickLogin(1, nickname, headImgUrl, openOrAuth ?: "")
        } else {
            // A null errmsg shows an empty toast.
            ToastUtils.showLong(wechatUserInfo.errmsg ?: "")
        }
    }

    override fun onError(e: Throwable) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }
}
