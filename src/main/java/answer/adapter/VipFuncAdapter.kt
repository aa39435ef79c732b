/*
 * Shows a fixed list of VIP features as rows with a name and an icon. The `init` block fills
 * `funcs` with eleven `VipFuncBean` entries, each holding text resolved from the constructor's
 * context and a mipmap icon. Nothing adds or removes entries later, so `getItemCount` always
 * returns 11. Binding only sets the text and icon and attaches no click handling. The order of the
 * adds in `init` is the order shown on screen.
 */
package answer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drasavel.answer.R
import com.drasavel.answer.bean.VipFuncBean

class VipFuncAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This list is private and filled only in `init`, so its contents are fixed for the adapter's
     * lifetime.
     */
    private val funcs: ArrayList<VipFuncBean> = ArrayList()

    private inner class VipFuncHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: AppCompatTextView = view.findViewById(R.id.tv_type_name)
        val iconView: AppCompatImageView = view.findViewById(R.id.iv_type_icon)
    }

    /**
     * Names are resolved to strings once, here. A later change of language is not reflected until
     * a new adapter is built.
     */
    init {
        // The same `func` variable is reused for each entry; every call creates a new bean before
        // it is added.
        var func = VipFuncBean(context.getString(R.string.text_vip_func_more), R.mipmap.ic_func_more)
        funcs.add(func)

        func = VipFuncBean(context.getString(R.string.text_vip_func_all_answer_type), R.mipmap.ic_func_all_answer_type)
        funcs.add(func)

        func = VipFuncBean(context.getString(R.string.text_vip_func_infinite_answer), R.mipmap.ic_func_infinite_answer)
        funcs.add(func)

        func = VipFuncBean(context.getString(R.string.text_vip_func_answer_analysis), R.mipmap.ic_func_answer_analysis)
        funcs.add(func)

        func = VipFuncBean(context.getString(R.string.text_vip_func_emotion), R.mipmap.ic_func_emotion)
        funcs.add(func)

        func =
            VipFuncBean(context.getString(R.string.text_vip_func_remove_watermark), R.mipmap.ic_func_remove_watermark)
        funcs.add(func)

        func = VipFuncBean(
            context.getString(R.string.text_vip_func_daily_constellation),
            R.mipmap.ic_func_daily_constellation
        )
        funcs.add(func)

        func = VipFuncBean(
            context.getString(R.string.text_vip_func_constellation_mate),
            R.mipmap.ic_func_constellation_mate
        )
        funcs.add(func)

        func =
            VipFuncBean(context.getString(R.string.text_vip_func_rotate_pan_items), R.mipmap.ic_func_rotate_pan_item)
        funcs.add(func)

        func =
            VipFuncBean(context.getString(R.string.text_vip_func_rotate_pan_size), R.mipmap.ic_func_rotate_pan_size)
        funcs.add(func)

        func = VipFuncBean(context.getString(R.string.text_vip_func_no_ad), R.mipmap.ic_func_no_ad)
        funcs.add(func)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_function, parent, false)
        // `attachToRoot` is false because RecyclerView attaches the row itself.
        return VipFuncHolder(view)
    }

    override fun getItemCount(): Int {
        return funcs.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vipFuncHolder = holder as VipFuncHolder
        val vipFunc = funcs[position]
        // `name` already holds a resolved string, so it is assigned directly rather than passed as
        // a resource ID.
        vipFuncHolder.nameText.text = vipFunc.name
        // `iconSrc` holds the mipmap resource ID given in `init`.
        vipFuncHolder.iconView.setImageResource(vipFunc.iconSrc)
    }
}
