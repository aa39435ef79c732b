package app.ui.listener

import android.app.Dialog
import com.bumptech.glide.Glide
import com.drasavel.answer.R
import com.drasavel.answer.activity.MemberActivity
import com.drasavel.answer.databinding.DialogCouponBinding
import com.drasavel.lib_http.bean.CouponBean

/**
 * The coupon offer of the member screen: the coupon's picture and amount; the action button
 * closes the dialog and runs onAction, the close mark only closes it.
 */
class CouponDialog(
    activity: MemberActivity,
    coupon: CouponBean,
    private val onAction: () -> Unit
) : Dialog(activity, R.style.CommonDialogStyle) {

    private val binding = DialogCouponBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        Glide.with(activity).load(coupon.imgUrl).into(binding.ivCouponImage)
        binding.tvCouponPrice.text = coupon.price
        binding.tvCouponClose.setOnClickListener { cancel() }
        binding.tvCouponAction.setOnClickListener {
            cancel()
            onAction()
        }
    }
}
