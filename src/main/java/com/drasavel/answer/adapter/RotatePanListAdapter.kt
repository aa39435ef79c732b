/*
 * Shows the rotate pans in items as a RecyclerView list, one inflated row per bean, and forwards
 * each row's taps to an optional OnPanActionListener. onCreateViewHolder inflates the row and
 * PanViewHolder looks up its views once. onBindViewHolder then fills in the name, shows the
 * highlight only on the row at selectedPosition, and attaches throttled click handlers for select,
 * delete and edit. The adapter itself never changes items or selectedPosition.
 */
package com.drasavel.answer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.viewext.setThrottledClickListener
import com.drasavel.answer.R
import com.drasavel.answer.bean.RotatePanBean
import com.lihang.ShadowLayout

class RotatePanListAdapter(@JvmField var selectedPosition: Int, context: Context, @JvmField val items:ArrayList<RotatePanBean>) :
    RecyclerView.Adapter<RotatePanListAdapter.PanViewHolder>() {
    //事件
    var listener: OnPanActionListener? = null
    /**
     * Every callback gets the row's adapter position; while listener is null, taps on a row do
     * nothing.
     */
    interface OnPanActionListener {
        //点击选中
        fun onSelect(position: Int)

        //点击删除
        fun onDelete(position: Int)

        //点击编辑
        fun onEdit(position: Int, bean: RotatePanBean)
    }

    /**
     * The highlight and the handlers are set only here, so after selectedPosition changes a row
     * shows the new highlight only once it is rebound. Each handler reports the position this row
     * was bound with, and edit also passes the bound bean.
     */
    override fun onBindViewHolder(holder: PanViewHolder, position: Int) {
        val bean = items[position]
        //显示
        holder.currentShadow.visibility = if (selectedPosition == position) View.VISIBLE else View.GONE
        //名称
        holder.nameText.text = bean.title
        //删除
        holder.deleteIcon.setThrottledClickListener(View.OnClickListener {
            listener?.onDelete(position)
        })
        //编辑
        holder.editIcon.setThrottledClickListener(View.OnClickListener {
            listener?.onEdit(position, bean)
        })
        //选中
        holder.container.setThrottledClickListener(View.OnClickListener {
            listener?.onSelect(position)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pan_list_item, parent, false)
        return PanViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The views are looked up once per holder, so binding never has to search the row again.
     */
    inner class PanViewHolder(view: View): RecyclerView.ViewHolder (view) {
        val container: ConstraintLayout = itemView.findViewById(R.id.cl_container)
        val nameText: AppCompatTextView = itemView.findViewById(R.id.tv_pan_name)
        val editIcon: AppCompatImageView = itemView.findViewById(R.id.iv_edit)
        val deleteIcon: AppCompatImageView = itemView.findViewById(R.id.iv_delete)
        val currentShadow: ShadowLayout = itemView.findViewById(R.id.sl_current)
    }
}
