/*
 * Holds the access token and openid read from a WeChat token reply.
 */
package com.drasavel.lib_http.bean

class WechatAccessTokenBean {
    var access_token: String? = null
    var openid: String? = null
}
