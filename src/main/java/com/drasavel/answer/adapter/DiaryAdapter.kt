/*
 * Binds diary rows from dataList and tracks at most one expanded row in selectedPosition. A long
 * press makes a row the expanded one and redraws every row. Open, delete and pin all clear the
 * selection and redraw the old row before calling actionListener, so the row is already collapsed
 * when the owner reacts.
 */
package com.drasavel.answer.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.viewext.setThrottledClickListener
import com.drasavel.answer.databinding.ItemDiaryBinding
import com.drasavel.lib_http.bean.DiaryBean

/**
 * The diary list. A long press expands a row, showing its delete and pin buttons; a tap opens the diary.
 */
@SuppressLint("NotifyDataSetChanged")
class DiaryAdapter : RecyclerView.Adapter<DiaryAdapter.ViewHolder>() {

    var dataList: ArrayList<DiaryBean> = arrayListOf()

    /** The expanded row; -1 means none. */
    var selectedPosition: Int = -1

    var actionListener: OnDiaryActionListener? = null

    interface OnDiaryActionListener {
        fun onOpen(data: DiaryBean?)
        fun onDelete(data: DiaryBean)
        fun onStickTop(data: DiaryBean)
    }

    class ViewHolder(val binding: ItemDiaryBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * A row redrawn after selectedPosition has been reset binds collapsed; -1 means nothing was
     * open, so nothing is redrawn.
     */
    fun collapseItem(position: Int) {
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemDiaryBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = dataList[position]
        val expanded = position == selectedPosition
        with(holder.binding) {
            tvDiaryTitle.text = bean.title
            tvDiaryDate.text = bean.createDate
            tvDiaryContent.text = bean.content
            // Only sticky == 1 shows the pin mark.
            ivDiaryPinned.visibility = if (bean.sticky == 1) View.VISIBLE else View.GONE
            flDelete.visibility = if (expanded) View.VISIBLE else View.GONE
            flStick.visibility = if (expanded) View.VISIBLE else View.GONE

            // Listeners are set again on each bind because holders are recycled and must act on
            // the bean now shown.
            root.setThrottledClickListener(DiaryOpenClick(this@DiaryAdapter, bean))
            root.setOnLongClickListener {
                // The position is read when the press happens, since rows may have shifted after
                // binding; redrawing every row also collapses the row that was open.
                selectedPosition = holder.bindingAdapterPosition
                notifyDataSetChanged()
                true
            }
            flDelete.setThrottledClickListener(DiaryDeleteClick(this@DiaryAdapter, bean))
            // Same order as delete and open: capture the open row, clear it, collapse it, then
            // notify.
            flStick.setThrottledClickListener {
                val oldPosition = selectedPosition
                selectedPosition = -1
                collapseItem(oldPosition)
                actionListener?.onStickTop(bean)
            }
        }
    }
}
