/*
 * Click handler for a diary row's delete button: it collapses the row the adapter has expanded,
 * then passes the bound bean to the action listener for deletion, if a listener is set.
 */
package com.drasavel.answer.adapter

import android.view.View
import com.drasavel.lib_http.bean.DiaryBean

/**
 * "删除"按钮的点击事件
 */
internal class DiaryDeleteClick(private val adapter: DiaryAdapter, private val bean: DiaryBean) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val oldPosition = adapter.selectedPosition
        val newPosition = -1
        adapter.selectedPosition = newPosition // 设置当前展开的位置
        // Collapses the position saved before the reset, because selectedPosition already reads -1
        // at this point.
        adapter.collapseItem(oldPosition) // 收起
        adapter.actionListener?.onDelete(bean) // 回调可以删除了
    }
}
