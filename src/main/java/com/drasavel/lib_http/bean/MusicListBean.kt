/*
 * Groups music items under a type name and a numeric type code.
 */
package com.drasavel.lib_http.bean

import java.util.ArrayList

class MusicListBean {
    var typeName: String = ""
    var resourceList: ArrayList<MusicBean>? = null
    var musicType: Int = 0

    //别名用于数据统计
    fun getNameForUmeng() : String {
        // Types 0 and 1 map to fixed labels, and any other value falls back to its decimal text,
        // so 2 becomes "2".
        return when (musicType) {
            TYPE_AUDIO -> "音频"
            TYPE_OTHER -> "白噪音"
            else -> musicType.toString()
        }
    }

    companion object {
        const val TYPE_AUDIO: Int = 0
        const val TYPE_OTHER: Int = 1
    }
}
