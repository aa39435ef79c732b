/*
 * Shows membership products as selectable cards. Each bind fills in a name chosen by the product
 * code, the discounted price, a struck-through original price and a coupon section that may hold a
 * countdown. selectedIndex, which starts at 1, marks one card; a tap moves it and redraws the
 * whole list. setProducts replaces the list and records productsArrivedAt, so every countdown runs
 * to the same fixed end however often its card is rebound. Each holder owns at most one
 * TimeCountdown, and the next bind cancels it before any new one starts.
 */
package com.drasavel.answer.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.os.Build
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import answer.adapter.TimeCountdown
import app.viewext.setThrottledClickListener
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.vm.MemberViewModel
import com.drasavel.lib_http.bean.ProductBean
import com.drasavel.lib_utils.MMkvSPUtils
import com.lihang.ShadowLayout

class ProductsAdapter(private val context: Context, val viewModel: MemberViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** 当前选中的商品位置，默认为1 */
    var selectedIndex: Int = 1
    /**
     * Java callers can replace this list directly, but doing so skips the productsArrivedAt reset
     * that setProducts performs.
     */
    @JvmField
    var products: ArrayList<ProductBean> = ArrayList()
    /** When the current products arrived; their countDown values count from here. */
    private var productsArrivedAt = SystemClock.elapsedRealtime()
    /**
     * getOrNull returns null instead of throwing when selectedIndex is past the end, as with the
     * default index 1 and a single product.
     */
    val selectedProduct get() = products.getOrNull(selectedIndex)

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ProductViewHolder).let {
            val bean = products[position]
            // A rebound card drops the countdown of its earlier bind.
            it.timer?.cancel()
            it.timer = null

            // Codes 0, 1 and 2 pick the year, permanent and month member strings. Any other code
            // leaves the name empty.
            val productName = when (bean.product) {
                0 -> context.getString(R.string.text_year_member)
                1 -> context.getString(R.string.text_permanent_member)
                2 -> context.getString(R.string.text_month_member)
                else -> ""
            }
            it.typeName.setText(productName)

            // Each price is built as the symbol, a space, then the amount, so symbol "$" with
            // discounts "9.9" shows "$ 9.9".
            val price = "${bean.symbol} ${bean.discounts}"
            it.truePrice.setText(price)

            val falsePrice = "${bean.symbol} ${bean.price}"
            // The original price is shown and struck through on every bind. The coupon check and
            // the equal-price check below may hide it again. OR-ing the flag more than once has no
            // further effect.
            it.falsePrice.let {
                it.setText(falsePrice)
                it.visibility = View.VISIBLE
                it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            //判断是否有优惠券
            if(bean.hasCoupon()) {
                it.couponCard.visibility = View.VISIBLE
                it.falsePrice.visibility = View.GONE
                val couponAmount = bean.couponAmount
                // A null or empty coupon amount falls back to the generic coupon text, which has
                // no number.
                if(couponAmount == null || couponAmount.isEmpty()) {
                    it.couponDes.setText(BaseApplication.sInstance.getString(R.string.text_had_use_coupon))
                } else {
                    // The system locale's language is only the default here. A stored
                    // sp_language_type value takes precedence over it.
                    var language =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Resources.getSystem().configuration.locales[0].language
                    } else {
                        Resources.getSystem().configuration.locale.language
                    }
                    // Only the zh setting puts the coupon amount into the formatted string. Every
                    // other language shows the generic text.
                    if (MMkvSPUtils.getString("sp_language_type", language) == "zh") {
                        val desFormat =
                            BaseApplication.sInstance.getString(R.string.text_had_use_coupon_with_number)
                        it.couponDes.setText(String.format(desFormat, bean.couponAmount))
                    } else {
                        it.couponDes.setText(BaseApplication.sInstance.getString(R.string.text_had_use_coupon))
                    }
                }

                //倒计时
                if(products[position].countDown > 0) {
                    // Counts to a fixed end: the arrival of the products plus their countDown.
                    val countDown = products[position].countDown - (SystemClock.elapsedRealtime() - productsArrivedAt)
                    // The remaining time is clamped at zero. For example, countDown 60000 with
                    // 70000 ms elapsed since arrival starts at 0, not at -10000.
                    it.timer = TimeCountdown(countDown.coerceAtLeast(0), it.couponLeaveTime, this)
                    it.timer?.start()
                }
            } else {
                it.couponCard.visibility = View.GONE
                //显示原价
                it.falsePrice.visibility = View.VISIBLE
            }
            //如果折扣价与原价相等则不显示原价格
            if (bean.discounts == bean.price) {
                it.falsePrice.visibility = View.GONE
            }

            // The selected card gets a tinted background, a coloured stroke and the check icon.
            // The other cards get a white background, a transparent stroke and a transparent
            // colour as the image, so recycled cards lose the selected look.
            it.container.let { container ->
                val isSelected = selectedIndex == position
                val checkIcon: Int
                if (isSelected) {
                    container.setLayoutBackground(context.getColor(R.color.col_fffbf2e9))
                    container.setStrokeColor(context.getColor(R.color.col_ffb3965a))
                    checkIcon = R.drawable.ic_product_check
                } else {
                    container.setLayoutBackground(context.getColor(R.color.white))
                    container.setStrokeColor(context.getColor(R.color.transparent))
                    checkIcon = R.color.transparent
                }
                it.check.setImageResource(checkIcon)

                // The handler does not compare positions, so tapping the already selected card
                // still redraws everything. Each rebind restarts the countdowns, but they aim at
                // the same end time, so the displayed time does not jump back.
                container.setThrottledClickListener {
                    selectedIndex = position
                    notifyDataSetChanged()
                }
            }
        }
    }

    inner class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: ShadowLayout = view.findViewById(R.id.sl_item_container)
        val typeName: AppCompatTextView = view.findViewById(R.id.tv_goods_type)
        val truePrice: AppCompatTextView = view.findViewById(R.id.tv_goods_true_price)
        val falsePrice: AppCompatTextView = view.findViewById(R.id.tv_goods_false_price)
        val couponCard: LinearLayoutCompat = view.findViewById(R.id.ll_coupon_card)
        val couponDes: AppCompatTextView = view.findViewById(R.id.tv_coupon_des)
        val couponLeaveTime: AppCompatTextView = view.findViewById(R.id.tv_coupon_leave_time)
        val check: AppCompatImageView = view.findViewById(R.id.iv_goods_check)
        /**
         * Holds the countdown started for this card, so the next bind can cancel it.
         */
        var timer: TimeCountdown? = null
    }

    /**
     * Keeps the given list itself rather than a copy and restarts productsArrivedAt, so every
     * countDown is measured from this call.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setProducts(dataList: ArrayList<ProductBean>) {
        products = dataList
        productsArrivedAt = SystemClock.elapsedRealtime()
        notifyDataSetChanged()
    }

    /** 获取永久会员的商品 */
    fun getPermanentProduct(): ProductBean? {
        // Returns the first product whose code is 1, or null when no product has that code.
        return products.firstOrNull { it.product == 1 }
    }

}
