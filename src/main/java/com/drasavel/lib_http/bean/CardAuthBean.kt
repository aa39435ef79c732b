/*
 * Mutable holder for one boolean flag that stays false until set.
 */
package com.drasavel.lib_http.bean

class CardAuthBean {
    var cardAuth: Boolean = false
}
