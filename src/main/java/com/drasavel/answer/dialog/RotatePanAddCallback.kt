package com.drasavel.answer.dialog

import com.drasavel.answer.bean.RotatePanBean
import com.drasavel.answer.data.RotatePanData
import app.ui.listener.RotatePanManager

/**
 * Handles a newly created rotate pan. It appends the pan to the stored RotatePanData list and
 * writes that list back, then adds it to the manager's adapter and scrolls the list to the new
 * row.
 */
class RotatePanAddCallback(private val manager: RotatePanManager) :
    (Int, RotatePanBean) -> Unit {
    override fun invoke(position: Int, data: RotatePanBean) {
        // 保存
        val rotatePanList = RotatePanData.rotatePanList
        rotatePanList.add(data)
        RotatePanData.rotatePanList = rotatePanList
        // 刷新列表
        with(manager) {
            val adapter = rotatePanListAdapter
            val recyclerView = binding.listRotatePan
            adapter.items.add(data)
            // 让列表滚动到当前保存的转盘
            val scrollTo = adapter.items.lastIndex
            adapter.notifyItemInserted(scrollTo)
            recyclerView.smoothScrollToPosition(scrollTo)
        }
    }
}
