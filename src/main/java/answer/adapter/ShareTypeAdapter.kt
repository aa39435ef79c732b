/*
 * Lists share options as rows with an icon and a label, each taken from a `ShareTypeBean`. On
 * every bind the label size is picked from the stored language setting: `hw_dp14` for "zh",
 * `hw_dp10` otherwise. Row clicks go to a `DispatchClickListener` built from 0, this adapter and
 * the bean. `listener` is a public field the caller sets, and its `onItemClick` receives a
 * position.
 */
package answer.adapter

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
import com.drasavel.answer.bean.ShareTypeBean
import com.drasavel.lib_utils.MMkvSPUtils

class ShareTypeAdapter(private val context: Context, private val shareTypes: ArrayList<ShareTypeBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This stays null until the caller assigns it. Nothing in this class calls it directly; clicks
     * pass through `DispatchClickListener`.
     */
    @JvmField var listener: ItemClickListener? = null

    private inner class ShareTypeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: LinearLayoutCompat = view.findViewById(R.id.ll_type_item)
        val nameText: AppCompatTextView = view.findViewById(R.id.tv_type_name)
        val iconView: AppCompatImageView = view.findViewById(R.id.iv_type_icon)
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_share_type, parent, false)
        return ShareTypeHolder(view)
    }

    override fun getItemCount(): Int {
        return shareTypes.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val shareTypeViewHolder = holder as ShareTypeHolder
        val shareType = shareTypes[position]
        val nameId = shareType.nameId
        // `nameId` is a string resource ID, so this `setText` overload looks up the text.
        shareTypeViewHolder.nameText.setText(nameId)
        val smaller = context.resources.getDimension(R.dimen.hw_dp10)

        // The system language is read again on each bind and serves only as the fallback for the
        // stored setting.
        val language: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0).language
        } else {
            Resources.getSystem().configuration.locale.language
        }
        val nameSize = if (MMkvSPUtils.getString("sp_language_type", language) == "zh") {
            context.resources.getDimension(R.dimen.hw_dp14)
        } else {
            smaller
        }
        // `getDimension` already returns pixels, so the unit is `COMPLEX_UNIT_PX`. Passing SP or
        // DP here would scale the size a second time.
        shareTypeViewHolder.nameText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, nameSize
        )
        val resId = shareType.resId
        shareTypeViewHolder.iconView.setImageResource(resId)
        // A new listener is made on each bind, carrying the bean for this position.
        shareTypeViewHolder.container.setOnClickListener(DispatchClickListener(0, this, shareType))
    }
}
