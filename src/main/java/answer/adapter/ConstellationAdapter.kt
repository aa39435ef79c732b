/*
 * Lists constellation entries with single selection. selectedPosition decides which row is drawn
 * dark with a check icon, while each entry's checked flag records the selection in the data. The
 * inner ConstellationClickListener moves or sets the selection, keeps both records in step, and
 * reports through ConstellationListener before refreshing either the whole list or one row.
 * getConstellationName maps a type number to a name string.
 */
package answer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.drasavel.answer.R
import com.drasavel.answer.bean.ConstellationLocalData
import java.util.ArrayList

class ConstellationAdapter(
    @JvmField val context: Context,
    private val dataList: ArrayList<ConstellationLocalData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // 条目布局
    private val layoutResId: Int = R.layout.item_constellation_type

    class ConstellationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: LinearLayoutCompat = itemView.findViewById(R.id.ll_type_item)
        val nameView: AppCompatTextView = itemView.findViewById(R.id.tv_type_name)
        val checkIcon: AppCompatImageView = itemView.findViewById(R.id.iv_type_check)

    }

    /**
     * Starts at 0, so the first row is drawn as selected before any click even if its data is not
     * checked; the click logic treats a negative value as no selection.
     */
    @JvmField var selectedPosition = 0

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ConstellationViewHolder
        val data = dataList[position]

        val name = data.name
        holder.nameView.text = name

        // 选中状态处理
        val isSelected = selectedPosition == position
        // Row color and icon follow selectedPosition only, not the data's checked flag.
        val color = if (isSelected)
             context.getColor(R.color.col_ff050405) else  context.getColor(R.color.col_ff828282)
        holder.nameView.setTextColor(color)

        // 控制图标显示/隐藏
        if (isSelected) {
            holder.checkIcon.visibility = View.VISIBLE
        } else {
            holder.checkIcon.visibility = View.INVISIBLE
        }

        val clickListener = answer.adapter.ConstellationClickListener(this, position, data)
        holder.itemLayout.setOnClickListener(clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return ConstellationViewHolder(view)
    }

    fun updateSelection() = notifyDataSetChanged()


    // 点击回调监听
    @JvmField var listener: ConstellationListener? = null

    interface ConstellationListener {
        fun onItemSelected(data: ConstellationLocalData, position: Int)
        fun onItemSwitched(data: ConstellationLocalData)
        fun onItemChecked(data: ConstellationLocalData)
    }

    inner class ConstellationClickListener(
        private val clickedPosition: Int,
        private val clickedData: ConstellationLocalData
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            // Kept to decide afterwards whether the selection moved and how much to refresh.
            val lastPosition = selectedPosition

            // 检查是否有其他星座被选中
            val isAnotherSelected = selectedPosition >= 0
            val isCurrentlySelected = clickedData.checked

            // Example: with row 2 selected, a click on unchecked row 5 unchecks row 2's data, sets
            // selectedPosition to 5, checks row 5, then calls onItemSwitched(old),
            // onItemChecked(new) and onItemSelected(new, 5) in that order. A click on an entry
            // whose checked flag is already true matches neither branch and changes nothing,
            // whatever its position.
            when {
                // 另一个星座被选中 且 当前点击的不是那个被选中的星座 (切换)
                // 此时 selectedPosition 指向旧的被选中星座位置
                isAnotherSelected && clickedPosition != selectedPosition && !isCurrentlySelected -> {
                    // 取消旧星座选中状态
                    val oldData = dataList[selectedPosition]
                    // oldData is read through selectedPosition before that index is overwritten,
                    // so the index must still point into dataList.
                    oldData.checked = false
                    dataList[selectedPosition] = oldData // 更新数据

                    selectedPosition = clickedPosition   // 更新 adapter 的选中位置

                    clickedData.checked = true
                    dataList[clickedPosition] = clickedData

                    listener?.onItemSwitched(oldData) // 切换
                    listener?.onItemChecked(clickedData)
                    listener?.onItemSelected(clickedData, clickedPosition)
                }

                // 无选中状态，点击选中
                !isAnotherSelected && !isCurrentlySelected -> {
                    clickedData.checked = true
                    dataList[clickedPosition] = clickedData
                    selectedPosition = clickedPosition // 明确更新 adapter 的选中位置

                    listener?.onItemChecked(clickedData) // 选中
                    listener?.onItemSelected(clickedData, clickedPosition)
                }
                // 点击的是当前已选中的，不作处理

            }

            // A moved selection redraws all rows so the old row loses its icon; otherwise only the
            // clicked row is rebound.
            if (lastPosition != selectedPosition) {
                notifyDataSetChanged() // 刷新所有项
            } else {
                // 选中位置不变时只刷新当前点击项
                notifyItemChanged(clickedPosition)
            }
        }
    }

    companion object {
        @JvmStatic
        fun getConstellationName(type: Int): String {
            // Types 1 to 11 have their own names; 0 and any other value fall to the else branch.
            return when (type) {
                1 -> "金牛"
                2 -> "双子"
                3 -> "巨蟹"
                4 -> "狮子"
                5 -> "处女"
                6 -> "天秤"
                7 -> "天蝎"
                8 -> "射手"
                9 -> "摩羯"
                10 -> "水瓶"
                11 -> "双鱼"
                else -> "白羊"
            }
        }


    }
}
