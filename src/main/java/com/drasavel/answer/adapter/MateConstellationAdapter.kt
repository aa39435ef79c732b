/*
 * Shows ConstellationLocalData names as RecyclerView rows. Each bound row gets a throttled click
 * listener that passes its own item to onItemClick. The check mark depends only on the row's
 * position, not on any click: the row at index 0 always looks selected and every other row looks
 * unselected.
 */
package com.drasavel.answer.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.viewext.setThrottledClickListener
import com.drasavel.answer.R
import com.drasavel.answer.bean.ConstellationLocalData
import com.drasavel.answer.view.SHanTextView

class MateConstellationAdapter(
    private val context: Activity,
    private val items: ArrayList<ConstellationLocalData>,
    private val onItemClick: (ConstellationLocalData) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_mate_constellation, parent, false)
        return ConstellationViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ConstellationViewHolder).let {

            val item = items[position]

            // Selection is decided by index alone, so reordering items changes which entry gets
            // the black text and the visible check icon.
            val isSelected = position == 0

            // Both branches set the text colour and the icon visibility, so a recycled holder
            // never keeps the styling of the row it showed before.
            if (isSelected) {
                it.name.setTextColor(context.getColor(R.color.black))
                it.check.visibility = View.VISIBLE
            } else {
                it.name.setTextColor(context.getColor(R.color.col_ff828282))
                it.check.visibility = View.GONE
            }

            it.name.text = item.name
            it.name.setThrottledClickListener {
                onItemClick(item)
            }
        }
    }

    /**
     * The name view and check view are looked up once per inflated row, so each bind reuses them
     * without searching the view tree.
     */
    inner class ConstellationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: SHanTextView = view.findViewById(R.id.tv_mate_list_item_name)
        val check: AppCompatImageView = view.findViewById(R.id.tv_mate_list_item_check)
    }
}
