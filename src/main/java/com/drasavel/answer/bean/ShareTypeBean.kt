/*
 * Pairs two resource ids, resId and nameId, for one share option.
 */
package com.drasavel.answer.bean

data class ShareTypeBean(
    val resId:Int,
    val nameId:Int
)
