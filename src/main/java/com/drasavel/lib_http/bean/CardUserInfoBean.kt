/*
 * Holds two mutable text fields, both starting as empty strings.
 */
package com.drasavel.lib_http.bean

class CardUserInfoBean {
    var username = ""
    var birthday = ""
}
