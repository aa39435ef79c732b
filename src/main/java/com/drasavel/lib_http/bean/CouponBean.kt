/*
 * Holds coupon display data; isActive and button start at -1, and link, statistics and price
 * accept null.
 */
package com.drasavel.lib_http.bean

class CouponBean {
    var imgUrl: String = ""
    var link: String? = ""
    var isActive: Int = -1
    var button: Int = -1
    var type: String = ""
    var statistics: String? = ""
    var price: String? = ""
    var isLogin: Int = 0
    var weight: Int = 0
}
