/*
 * Holds three text fields, each starting as an empty string.
 */
package com.drasavel.lib_http.bean

class AnswerAnalysisBean {
    var analysis: String = ""
    var music: String = ""
    var img: String = ""
}
