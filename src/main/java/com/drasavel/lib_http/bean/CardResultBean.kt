/*
 * Mutable holder for a list of strings that starts empty rather than null.
 */
package com.drasavel.lib_http.bean

class CardResultBean {
    var cards = arrayListOf<String>()
}
