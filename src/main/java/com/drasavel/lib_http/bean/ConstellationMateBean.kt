/*
 * Holds four strings, each empty until set; pairIndex is text, not a number.
 */
package com.drasavel.lib_http.bean

class ConstellationMateBean {
    var pairIndex: String = ""
    var describe: String = ""
    var suggest: String = ""
    var notice: String = ""
}
