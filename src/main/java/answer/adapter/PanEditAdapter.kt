/*
 * Shows each string in `items` as an editable RecyclerView row with a delete icon. Each holder
 * gets one `PanEditTextWatcher` when it is created, and that watcher writes edits back into
 * `items`. It finds the index to write through the row's EditText tag, which `onBindViewHolder`
 * sets. The delete icon gets a fresh `RemoveItemListener` on every bind, built from the adapter
 * and the bound position.
 */
package answer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.drasavel.answer.R

/**
 * `items` is public because `PanEditTextWatcher` writes typed text straight into it by index.
 */
class PanEditAdapter(context: Context, @JvmField val items: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class PanEditHolder(view: View) : RecyclerView.ViewHolder(view) {
        val editText: AppCompatEditText = view.findViewById(R.id.edit_pan)
        val deleteButton: AppCompatImageView = view.findViewById(R.id.iv_delete)
        // One watcher per row view; it finds the row's index through the tag.
        init { editText.addTextChangedListener(PanEditTextWatcher(this, this@PanEditAdapter)) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_pan_edit, parent, false)
        return PanEditHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val panEditHolder = holder as PanEditHolder
        val item = items[position]
        // The tag must be set before `setText`. `setText` fires the watcher, which reads the tag
        // to choose the index. If a recycled holder still had its old tag, this item's text would
        // overwrite the previous row's slot.
        panEditHolder.editText.tag = position
        panEditHolder.editText.setText(item)
        // A new listener replaces the old one on each bind, so it always carries the position
        // shown now.
        panEditHolder.deleteButton.setOnClickListener(RemoveItemListener(this, position))
    }
}
