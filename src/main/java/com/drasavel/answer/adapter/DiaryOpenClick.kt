/*
 * Click handler for a diary row's edit button: it collapses the row the adapter has expanded, then
 * passes the bound bean to the action listener for editing, if a listener is set.
 */
package com.drasavel.answer.adapter

import android.view.View
import com.drasavel.lib_http.bean.DiaryBean

/**
 * "编辑"按钮的点击事件
 */
internal class DiaryOpenClick(private val adapter: DiaryAdapter, private val bean: DiaryBean) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val oldPosition = adapter.selectedPosition
        val newPosition = -1
        adapter.selectedPosition = newPosition // 设置当前展开的位置
        // Receives oldPosition, because selectedPosition was overwritten with -1 just above.
        adapter.collapseItem(oldPosition) // 收起
        adapter.actionListener?.onOpen(bean) // 回调可以编辑了
    }
}
