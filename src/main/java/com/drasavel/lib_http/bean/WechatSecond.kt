package com.drasavel.lib_http.bean

/**
 * The ticket for the QR login.
 */
class WechatSecond {
    var ticket: String? = null
}
