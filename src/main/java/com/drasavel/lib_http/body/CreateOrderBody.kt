package com.drasavel.lib_http.body

import java.io.Serializable

/**
 *    desc   : 创建订单
 */
class CreateOrderBody(
	var product: Int,
	var patternPayment: Int,
	var model: String?,
	var device: String?
): Serializable {

}
