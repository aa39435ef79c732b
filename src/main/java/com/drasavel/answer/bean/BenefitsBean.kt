/*
 * Holds one benefit entry's name, center text and register text, with defaults.
 */
package com.drasavel.answer.bean

data class BenefitsBean(
    var name:String = "后续特权",
    var center:String = "", //中间内容
    var registerStr:String=""
)
