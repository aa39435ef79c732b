/*
 * Holds a named pan together with its list of text entries.
 */
package com.drasavel.answer.bean

data class RotatePanBean(
    var title:String = "",
    var list:ArrayList<String> = arrayListOf()
){
    // 手动实现深拷贝
    fun copy(): RotatePanBean {
        // A new ArrayList is made, so adding or removing entries in the copy leaves this list
        // unchanged.
        return RotatePanBean(title, ArrayList(list))
    }
}
