/*
 * Shows a list of selectable categories whose items are string resource ids, drawing the row at
 * selectedPosition dark with a visible check icon and every other row grey. A row click goes
 * through SelectionClickListener to setSelectedPosition, which stores the index, passes the item's
 * id and position to any OnTypeSelectedListener, then redraws every row. Code that writes
 * selectedPosition directly calls updateSelection to redraw.
 */
package answer.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.drasavel.answer.R
import com.drasavel.lib_utils.MMkvSPUtils

//分类 adapter
class AnswerTypeAdapter (private val context: Context, private val dataList: ArrayList<Int>):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        class TypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val itemLayout:LinearLayoutCompat =itemView.findViewById(R.id.ll_type_item)
            val nameView: AppCompatTextView = itemView.findViewById(R.id.tv_type_name)
            val checkIcon: AppCompatImageView = itemView.findViewById(R.id.iv_type_check)
        }

    /**
     * Starts at 0, so the first row is drawn as selected before any click; a value that matches no
     * row leaves every row grey.
     */
    @JvmField
    var selectedPosition = 0
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as TypeViewHolder
        val data=dataList[position]

        // The system locale's language, read through locales on API 24 and up and through the
        // older locale field below that, is only the fallback when "sp_language_type" has no
        // stored value.
        val sLanguageType = Build.VERSION.SDK_INT.let {
            if (it >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales.get(0).language
            } else {
                Resources.getSystem().configuration.locale.language
            }
        }
        // Only a value of exactly "zh" picks the hw_dp18 text size; every other language gets
        // hw_dp15, both applied as pixel values from getDimension.
        val isZh= MMkvSPUtils.getString("sp_language_type",sLanguageType) == "zh"
        context.let {
            if(isZh){
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.resources.getDimension(R.dimen.hw_dp18))
            }else{
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.resources.getDimension(R.dimen.hw_dp15))
            }
            // data is an Int, so this calls the resource-id overload of setText.
            holder.nameView.setText(data)
            var colorName = it.getColor(R.color.col_ff050405)
            if (selectedPosition != position){
                colorName = it.getColor(R.color.col_ff828282)
                // INVISIBLE rather than GONE keeps the icon's space, so rows do not shift when the
                // selection moves.
                holder.checkIcon.visibility = View.INVISIBLE
            }else{
                holder.checkIcon.visibility = View.VISIBLE
            }
            holder.nameView.setTextColor(colorName) // 设置 textColor
        }
        val clickListener = SelectionClickListener(position, data)
        holder.itemLayout.setOnClickListener(clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_answer_type, parent, false)
        return TypeViewHolder(view)
    }

    // 点击回调监听
    @JvmField
    var listener: OnTypeSelectedListener? = null

    interface OnTypeSelectedListener {
        fun onSelected(typeId: Int, position: Int)
    }

    inner class SelectionClickListener(
        private val clickedPosition: Int,
        private val dataId: Int
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            setSelectedPosition(clickedPosition)
        }

    }

    /**
     * With a listener set, position must be a valid index, because dataList is read for the id.
     * Clicking the row that is already selected still notifies the listener and redraws all rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        if(listener != null){
            listener?.onSelected(dataList[position],selectedPosition)
        }
        notifyDataSetChanged() // 刷新所有项
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateSelection() = notifyDataSetChanged()


}
