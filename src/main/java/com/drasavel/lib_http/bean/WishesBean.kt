package com.drasavel.lib_http.bean

/**
 * The daily wish; status is "success" when there is one.
 */
class WishesBean {
    var status: String = ""
    var message: String? = null
    var context: String = ""
    var url: String = ""
    var shareContext: String = ""
    var shareUrl: String = ""
    var banner: String? = null
}
