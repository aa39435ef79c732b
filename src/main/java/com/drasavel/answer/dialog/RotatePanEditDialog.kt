/*
 * Edits a pan in a dialog: the title field and item list are filled from the bean, and the add,
 * cancel and confirm controls are throttled. Only confirm writes the title back and calls onSave.
 */
package com.drasavel.answer.dialog

import android.app.Dialog
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import answer.adapter.PanEditAdapter
import app.viewext.setThrottledClickListener
import com.blankj.utilcode.util.ToastUtils
import com.drasavel.answer.R
import com.drasavel.answer.bean.RotatePanBean
import com.drasavel.answer.databinding.DialogRotatePanEditBinding

/**
 * Edits a pan's title and items. Confirm hands the bean to onSave with position; an empty title,
 * an empty item or no items is refused with a toast and the dialog stays open.
 */
class RotatePanEditDialog(
    context: Context,
    private val position: Int,
    private val bean: RotatePanBean,
    private val onSave: (Int, RotatePanBean) -> Unit
) : Dialog(context, R.style.CommonDialogStyle) {

    val binding = DialogRotatePanEditBinding.inflate(layoutInflater)
    /**
     * The adapter is given bean.list itself, so items added here go straight into the bean that
     * was passed in.
     */
    private val adapter = PanEditAdapter(context, bean.list)

    init {
        setContentView(binding.root)
        binding.editPanTitle.setText(bean.title)
        binding.listPanItems.layoutManager = LinearLayoutManager(context)
        binding.listPanItems.adapter = adapter
        binding.tvPanItemAdd.setThrottledClickListener {
            // The new item is empty, so confirm refuses until it is filled in.
            bean.list.add("")
            adapter.notifyItemInserted(bean.list.lastIndex)
        }
        binding.tvPanEditCancel.setThrottledClickListener { cancel() }
        binding.tvPanEditConfirm.setThrottledClickListener {
            val title = binding.editPanTitle.text.toString()
            // Example: title "Lunch" with items ["A", ""] is refused because one item is judged
            // empty by EmptyTextChecker.
            if (EmptyTextChecker(title) || bean.list.isEmpty() || bean.list.any(EmptyTextChecker)) {
                ToastUtils.showShort(R.string.text_title_content_not_empty)
                return@setThrottledClickListener
            }
            // The title reaches the bean only after the checks pass.
            bean.title = title
            onSave(position, bean)
            cancel()
        }
    }
}
