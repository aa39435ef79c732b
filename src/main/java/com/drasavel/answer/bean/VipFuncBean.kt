/*
 * Describes one VIP feature as a name and an icon drawable, with a default entry.
 */
package com.drasavel.answer.bean

import com.drasavel.answer.R

data class VipFuncBean(
    var name:String = "全类型问答",
    var iconSrc:Int = R.mipmap.ic_func_all_answer_type
)
