/*
 * Wraps a single orderStatus string, empty until set.
 */
package com.drasavel.lib_http.bean

class OrderStatusBean {
    var orderStatus: String = ""
}
