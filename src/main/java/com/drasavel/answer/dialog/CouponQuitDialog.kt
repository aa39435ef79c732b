package com.drasavel.answer.dialog

import android.app.Dialog
import com.bumptech.glide.Glide
import com.drasavel.answer.R
import com.drasavel.answer.activity.MemberActivity
import com.drasavel.answer.databinding.DialogCouponQuitBinding
import com.drasavel.lib_http.bean.CouponQuitBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The retention coupon shown when a non-member leaves the member screen: its texts, picture and
 * how long it stays valid. Confirm closes the dialog and runs onConfirm; the close mark only closes it.
 */
class CouponQuitDialog(
    activity: MemberActivity,
    bean: CouponQuitBean,
    private val onConfirm: () -> Unit
) : Dialog(activity, R.style.CommonDialogStyle) {

    private val binding = DialogCouponQuitBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        binding.tvQuitText.text = bean.quitText
        binding.tvQuitHighlight.text = bean.highlightText
        Glide.with(activity).load(bean.background).into(binding.ivQuitBackground)
        // Valid for couponValidHourTime hours from when the coupon was given.
        val validUntil = bean.couponGetTime + bean.couponValidHourTime * 60L * 60L * 1000L
        val validText = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Date(validUntil))
        binding.tvQuitValidTime.text = activity.getString(R.string.text_member_coupon_valid_until, validText)
        binding.tvQuitClose.setOnClickListener { cancel() }
        binding.tvQuitConfirm.setOnClickListener {
            cancel()
            onConfirm()
        }
    }

    companion object {
        @JvmField
        var flag = 0
    }
}
