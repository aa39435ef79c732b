/*
 * Holds values with zero or empty defaults; couponGetTime is a Long, unlike the Int
 * couponValidHourTime.
 */
package com.drasavel.lib_http.bean

class CouponQuitBean {
    var status: Int = 0
    var quitText: String = ""
    var highlightText: String = ""
    var background: String = ""
    var couponValidHourTime: Int = 0
    var couponGetTime: Long = 0
}
