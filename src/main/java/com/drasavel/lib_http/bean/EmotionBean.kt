/*
 * Carries paging counters plus a list of nested EmotionInfo records; the list stays null until
 * assigned, so callers must check it before use.
 */
package com.drasavel.lib_http.bean

class EmotionBean {
    var total: Int = 0
    var currentPage: Int = 0
    var totalPage: Int = 0
    var emotionInfoList: ArrayList<EmotionInfo>? = null

    class EmotionInfo {
        var image: String = ""
        var music: String = ""
        var context: String = ""
        var shareUrl: String = ""
        var thumb: String = ""
    }
}
