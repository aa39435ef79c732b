/*
 * Builds a fixed list of payment methods once, in init, and shows each one as a row with a name,
 * an icon and a check image for the single selected index. Tapping an unselected row moves
 * selectedIndex, tells the listener and redraws every row. Callers read the current choice through
 * getSelectedPayAppType. WeChat and Alipay are added unless the huawei branch finds that otherShow
 * is not 1; the Huawei entry is added only inside that branch.
 */
package com.drasavel.answer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import app.viewext.setThrottledClickListener
import config.AppConfigHolder
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.bean.PayTypeBean
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_utils.MMkvSPUtils

class PayTypeAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** 当前选中的支付方式位置 */
    var selectedIndex: Int = 0
    /**
     * This list is filled only in init and never changed afterwards, so the positions that
     * selectedIndex refers to stay stable.
     */
    private val payTypes: ArrayList<PayTypeBean> = ArrayList()

    /**
     * The listener is optional. When it is null, a tap still moves the selection and redraws the
     * list, but no callback runs.
     */
    var listener: OnPayTypeChangeListener? = null

    /**
     * The order of adds sets the positions. WeChat is at 0 and Alipay at 1, then Huawei at 2 when
     * all three are present. If the first block returns early, Huawei is alone at 0.
     */
    init {
        run {
            BaseApplication.sInstance
            // 华为渠道根据配置决定是否显示微信和支付宝
            if ("other" == "huawei") {
                // The stored config is read from MMKV under app_config only when AppConfigHolder
                // has none cached. The read falls back to a default AppConfigBean.
                if (AppConfigHolder.appConfig == null) {
                    AppConfigHolder.appConfig =
                        MMkvSPUtils.getObject("app_config", AppConfigBean::class.java, AppConfigBean())
                }
                val appConfig = AppConfigHolder.appConfig ?: AppConfigBean()
                // return@run leaves only the run block. This skips WeChat and Alipay, but the
                // Huawei block after it still runs.
                if (appConfig.otherShow != 1)
                    return@run
            }
            with(context) {
                payTypes.add(PayTypeBean(0, getString(R.string.text_wechat_pay), R.drawable.ic_wechat_green_logo))
                payTypes.add(PayTypeBean(1, getString(R.string.text_alipay_pay), R.drawable.ic_alipay))
            }
        }

        BaseApplication.sInstance
        if ("other" == "huawei") {
            with(context) {
                payTypes.add(
                    PayTypeBean(
                        2,
                        getString(R.string.text_huawei_pay),
                        R.drawable.ic_huawei_logo
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int = payTypes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pay_type, parent, false)
        return PayTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PayTypeViewHolder).let {
            val bean = payTypes[position]

            val nameString = bean.name
            val icon = bean.iconSrc

            it.name.setText(nameString)
            it.icon.setImageResource(icon)

            // The check image follows selectedIndex as it is at bind time. The other rows are
            // brought up to date by the notifyDataSetChanged call in the click handler.
            val isSelected = selectedIndex == position
            if (isSelected)
                it.check.setImageResource(R.drawable.shape_product_checked)
            else
                it.check.setImageResource(R.drawable.shape_product_un_check)

            it.container.setThrottledClickListener {
                // Tapping the row that is already selected does nothing, so the listener is not
                // called again for the same choice.
                if (selectedIndex != position) {
                    selectedIndex = position
                    listener?.let { changeListener ->
                        bean.payAppType
                        changeListener.onSelectionChanged()
                    }
                    // Every row is rebound, so the previously selected row loses its check image.
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Returns null for an empty list; otherwise returns the payAppType at selectedIndex. For
     * example, with two entries and selectedIndex 1, it returns the second bean's value.
     */
    fun getSelectedPayAppType(): Int? {
        return if (payTypes.size > 0) payTypes[selectedIndex].payAppType else null
    }

    inner class PayTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: LinearLayoutCompat = view.findViewById(R.id.ll_item_container)
        val name: AppCompatTextView = view.findViewById(R.id.tv_pay_type_name)
        val icon: AppCompatImageView = view.findViewById(R.id.iv_pay_type_icon)
        val check: AppCompatImageView = view.findViewById(R.id.iv_pay_type_check)
    }

    /**
     * The callback has no arguments, so the new choice has to be read through
     * getSelectedPayAppType or selectedIndex.
     */
    interface OnPayTypeChangeListener {
        fun onSelectionChanged()
    }
}
