/*
 * Serializable holder of two strings and a page count, defaulting to empty and zero.
 */
package com.drasavel.lib_http.bean

import java.io.Serializable

class AnswerBean : Serializable {
    var context: String = ""
    var answerId: String = ""
    var pageSize: Int = 0
}
