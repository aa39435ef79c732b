package com.drasavel.lib_http.bean

/**
 * The WeChat user info, read without the server's envelope; errcode is not 0 on failure.
 */
class WechatUserInfoBean {
    var errcode: Int = 0
    var errmsg: String? = null
    var openid: String? = null
    var nickname: String = ""
    var headimgurl: String = ""
    var unionid: String? = null
}
