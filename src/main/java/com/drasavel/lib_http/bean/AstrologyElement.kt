/*
 * Defines the four elements, each with a lowercase id that equals its Gson serialized name and a
 * two-digit volume string; forSign maps a sign index to its element.
 */
package com.drasavel.lib_http.bean

import com.google.gson.annotations.SerializedName

/**
 * 星座元素（古典四元素）：
 *  火象（白羊/狮子/射手）→ "01" · 土象（金牛/处女/摩羯）→ "02"
 *  风象（双子/天秤/水瓶）→ "03" · 水象（巨蟹/天蝎/双鱼）→ "04"
 */
enum class AstrologyElement(val id: String, val volume: String) {
    @SerializedName("fire")
    FIRE("fire", "01"),

    @SerializedName("earth")
    EARTH("earth", "02"),

    @SerializedName("air")
    AIR("air", "03"),

    @SerializedName("water")
    WATER("water", "04");

    companion object {
        /** 由星座序号（sign：0..11）推导元素。 */
        fun forSign(sign: Int): AstrologyElement = when (sign) {
            // Indices 2, 6 and 10 give AIR, and so does any value outside 0..11, including
            // negatives.
            0, 4, 8 -> FIRE    // 白羊、狮子、射手
            1, 5, 9 -> EARTH   // 金牛、处女、摩羯
            7, 11, 3 -> WATER  // 天蝎、双鱼、巨蟹
            else -> AIR        // 双子、天秤、水瓶
        }
    }
}
