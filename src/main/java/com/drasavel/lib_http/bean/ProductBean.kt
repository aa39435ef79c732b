package com.drasavel.lib_http.bean

/**
 * A product of the member centre: 0 year, 1 permanent, 2 month (-1 none).
 * discounts is the price to pay; coupon is 1 when a coupon applies (couponAmount, countDown ms left).
 */
class ProductBean {
    var product: Int = -1
    var price: String = ""
    var discounts: String = ""
    var symbol: String? = ""
    var couponAmount: String? = null
    var countDown: Long = 0
    var coupon: Int = 0

    fun hasCoupon() = coupon == 1
}
