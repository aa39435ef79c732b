/*
 * Popup showing a date wheel for picking a birthday, with cancel and confirm buttons. Show and
 * dismiss both fade and scale about the centre, each over 200 ms. When the content view is
 * created, onViewCreated looks up each required child, builds the binding, and sets the wheel's
 * colours, text sizes, typeface, date range and default date. If any child is missing, it throws
 * instead of finishing setup. Both buttons dismiss the popup, and the confirm handler reads the
 * selected year, month and day first.
 */
package com.drasavel.answer.popup

import android.view.View
import android.view.animation.Animation
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewbinding.ViewBindings
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.drasavel.answer.R
import com.drasavel.answer.view.SHanTextView
import databinding.PopupBirthdayPickerBinding
import ext.click
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AlphaConfig
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.Direction
import razerdp.util.animation.ScaleConfig
import java.util.Calendar

class BirthdayPickerPopup protected constructor() : BasePopupWindow(null) {
    /**
     * Assigned only in onViewCreated after every child is found, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: PopupBirthdayPickerBinding

    /**
     * 创建动画
     * @return [Animation]
     */
    override fun onCreateShowAnimation(): Animation {
        // Show and dismiss build the same pair of entries; they differ only in AlphaConfig.IN versus
        // AlphaConfig.OUT and toShow() versus toDismiss().
        val builder = AnimationHelper.asAnimation()
        val alpha = AlphaConfig.IN
        alpha.duration(200L)
        builder.withAlpha(alpha)
        val scale = ScaleConfig()
        scale.from(Direction.CENTER)
        scale.to(Direction.CENTER)
        // Alpha and scale share the same 200 ms duration, so both parts of the show animation
        // finish together.
        scale.duration(200L)
        builder.withScale(scale)
        return builder.toShow()
    }

    /**
     * 创建消失动画
     * @return [Animation]
     */
    override fun onCreateDismissAnimation(): Animation {
        val builder = AnimationHelper.asAnimation()
        val alpha = AlphaConfig.OUT
        alpha.duration(200L)
        builder.withAlpha(alpha)
        val scale = ScaleConfig()
        scale.from(Direction.CENTER)
        scale.to(Direction.CENTER)
        // Same 200 ms as the show animation, so opening and closing take equal time.
        scale.duration(200L)
        builder.withScale(scale)
        return builder.toDismiss()
    }

    /**
     * The wheel range runs from 1900-01-01 to the current date. Calendar.MONTH is zero-based, so
     * in March it yields 2 and the +1 gives month 3. The default date of 2020-01-01 is set after
     * the range. setResetWhenLinkage(false) comes last, after range and default are both applied.
     */
    override fun onViewCreated(contentView: View) {
        // 记录正在查找的控件ID，找不到时用于报错
        var id = R.id.constraintLayout
        // Here id already names constraintLayout. Each later step updates id before its own
        // lookup, so when a lookup returns null, id still names the missing view for the error
        // below.
        val constraintLayout = ViewBindings.findChildViewById<ConstraintLayout>(contentView, R.id.constraintLayout)
        if (constraintLayout != null) {
            id = R.id.linearLayoutCompat2
            val linearLayoutCompat = ViewBindings.findChildViewById<LinearLayoutCompat>(contentView, R.id.linearLayoutCompat2)
            if (linearLayoutCompat != null) {
                id = R.id.textView2
                val textView2 = ViewBindings.findChildViewById<SHanTextView>(contentView, R.id.textView2)
                if (textView2 != null) {
                    id = R.id.tv_left
                    val tvLeft = ViewBindings.findChildViewById<SHanTextView>(contentView, R.id.tv_left)
                    if (tvLeft != null) {
                        id = R.id.tv_right
                        val tvRight = ViewBindings.findChildViewById<SHanTextView>(contentView, R.id.tv_right)
                        if (tvRight != null) {
                            id = R.id.wheel_layout
                            val wheelLayout = ViewBindings.findChildViewById<DateWheelLayout>(contentView, R.id.wheel_layout)
                            if (wheelLayout != null) {
                                // The binding is built only when all six children are non-null.
                                // Casting the root to ConstraintLayout throws ClassCastException
                                // if the layout root is another type.
                                binding = PopupBirthdayPickerBinding(
                                    contentView as ConstraintLayout,
                                    constraintLayout,
                                    linearLayoutCompat,
                                    textView2,
                                    tvLeft,
                                    tvRight,
                                    wheelLayout,
                                    1
                                )
                                // 设置选中文字的颜色
                                wheelLayout.setSelectedTextColor(context.getColor(R.color.col_ffad9157))
                                (binding.wheelLayout as DateWheelLayout).setIndicatorColor(context.getColor(R.color.col_ffad9157))
                                // 设置选中的文字大小
                                (binding.wheelLayout as DateWheelLayout).setTextSize(context.resources.getDimension(R.dimen.hw_dp16))
                                (binding.wheelLayout as DateWheelLayout).setSelectedTextSize(context.resources.getDimension(R.dimen.hw_dp18))
                                // 设置日期的整体范围
                                val calendar = Calendar.getInstance()
                                (binding.wheelLayout as DateWheelLayout).setRange(
                                    DateEntity.target(1900, 1, 1),
                                    DateEntity.target(calendar[Calendar.YEAR],
                                        calendar[Calendar.MONTH]+1
                                        , calendar[Calendar.DAY_OF_MONTH]),
                                    null
                                )
                                // 默认的
                                (binding.wheelLayout as DateWheelLayout).setDefaultValue(DateEntity.target(2020, 1, 1))
                                // 设置滚动的字体
                                ResourcesCompat.getFont(context, R.font.s_han_font).let {
                                    (binding.wheelLayout as DateWheelLayout).dayWheelView.setTypeface(it)
                                    (binding.wheelLayout as DateWheelLayout).monthWheelView.setTypeface(it)
                                    (binding.wheelLayout as DateWheelLayout).yearWheelView.setTypeface(it)
                                }
                                // 禁止日期随着变化重置最小最大值
                                (binding.wheelLayout as DateWheelLayout).setResetWhenLinkage(false)

                                // 点击取消
                                (binding.tvLeft as SHanTextView).click {
                                    // Cancel closes the popup without reading the wheel.
                                    this.dismiss()
                                }
                                // 点击确定
                                (binding.tvRight as SHanTextView).click {
                                    // Reads year, month and day from the wheel, then closes the
                                    // popup.
                                    val year = (binding.wheelLayout as DateWheelLayout).selectedYear
                                    val month = (binding.wheelLayout as DateWheelLayout).selectedMonth
                                    val day = (binding.wheelLayout as DateWheelLayout).selectedDay
                                    this.dismiss()
                                }
                                // A successful setup returns here, so the code below runs only
                                // when a lookup returned null.
                                return
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the package:type/name form of the missing view's ID for the
        // message.
        val resourceName = contentView.resources.getResourceName(id)
        // Setup stops with a NullPointerException naming the first required child that the layout
        // lacks.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
