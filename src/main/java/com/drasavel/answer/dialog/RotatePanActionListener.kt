/*
 * Handles the delete, edit and select actions of rotate pan list rows through a shared
 * RotatePanManager, which holds the adapter, the open dialogs, the context and the data callback.
 * Delete asks for confirmation in a ClickDelegate, edit opens a RotatePanEditDialog and saves its
 * result to both the stored list and the adapter, and select stores the chosen index and closes
 * the manager.
 */
package com.drasavel.answer.dialog

import com.drasavel.answer.R
import com.drasavel.answer.adapter.RotatePanListAdapter
import com.drasavel.answer.bean.RotatePanBean
import com.drasavel.answer.data.RotatePanData
import com.drasavel.lib_utils.MMkvSPUtils
import app.ui.listener.ClickDelegate
import app.ui.listener.RotatePanDeleteListener
import app.ui.listener.RotatePanManager

class RotatePanActionListener(private val manager: RotatePanManager) :
    RotatePanListAdapter.OnPanActionListener {

    override fun onDelete(position: Int) {
        // 禁止删除最后一个转盘，至少要保留一个供用户使用
        if (manager.rotatePanListAdapter.items.size == 1) {
            com.blankj.utilcode.util.ToastUtils.showShort(R.string.text_rotate_pan_delete_limit_tip)
            return
        }
        // Any earlier delete prompt is cancelled first, so at most one stays open.
        manager.deleteDialog?.cancel()
        manager.deleteDialog =
            ClickDelegate(manager.context).apply {
                setContent(
                    context.getString(R.string.text_use_tip_title),
                    context.getString(R.string.text_rotate_pan_delete_tip),
                    context.getString(R.string.text_confirm),
                    context.getString(R.string.text_cancel)
                )
                gone()
                // The confirm handler gets the row position; deleting happens only there, not in
                // this method.
                onClick(
                    RotatePanDeleteListener(position, manager),
                    RotatePanDismissListener(1, manager)
                )
                show()
            }
    }

    override fun onEdit(position: Int, data: RotatePanBean) {
        // The dialog gets a copy of the row's bean, so a cancelled edit leaves the row unchanged.
        manager.editDialog?.cancel()
        manager.editDialog =
            RotatePanEditDialog(
                manager.context,
                position,
                data.copy(),
                { index, edited ->
                    val rotatePanList = RotatePanData.rotatePanList
                    rotatePanList[index] = edited
                    // The changed list is written back through the property, so the edit goes
                    // through RotatePanData's setter.
                    RotatePanData.rotatePanList = rotatePanList
                    // The manager's row shows the saved name too.
                    manager.rotatePanListAdapter.items[index] = edited
                    manager.rotatePanListAdapter.notifyItemChanged(index)
                    manager.dataCallback.onCallback()
                }
            ).apply {
                show()
            }
    }

    override fun onSelect(position: Int) {
        // 切换到哪一个转盘使用
        MMkvSPUtils.getMmkv().putInt(position, "sp_cur_rotate_pan_index")
        // The data callback runs before the manager closes.
        manager.dataCallback.onCallback()
        manager.cancel()
    }
}
