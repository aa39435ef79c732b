/*
 * Serves as the launch screen, showing the app name and version and gating on the MMKV flag
 * "is_agree_privacy", the same key BaseApplication reads to decide whether to call Analytics.init
 * at startup. When the flag is already set, the splash timer starts at once. Otherwise an
 * agreement overlay shows the user-agreement and privacy phrases as colored, clickable spans.
 * Agreeing initializes analytics, saves the flag, hides the overlay and starts the timer.
 * Declining finishes the activity.
 */
package com.drasavel.answer.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.viewbinding.ViewBinding
import app.update.Analytics
import app.viewext.GradientTextHelper
import app.viewext.setThrottledClickListener
import app.widget.PrivacyClickableSpan
import app.widget.SplashCountDownTimer
import app.widget.UserAgreementClickableSpan
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.R
import com.drasavel.answer.base.BaseActivity
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.answer.databinding.ActivitySplashBinding
import com.drasavel.answer.vm.SplashViewModel
import com.drasavel.lib_utils.MMkvSPUtils

/**
 * SplashActivity
 *
 * 功能概述：
 * - 应用启动页。
 * - 展示 App 名称（带渐变色）与版本号。
 * - 处理隐私协议（用户协议 & 隐私政策）弹层的显示与用户操作（同意 / 不同意）。
 *
 * 隐私协议处理策略：
 * - 用户尚未同意：展示协议弹层，不执行倒计时，等待用户点击“同意”。
 * - 已同意：直接启动倒计时（SplashCountDownTimer）。
 * - 用户点击“同意”：调用 Analytics.init()，保存状态 is_agree_privacy=true，隐藏协议弹层，启动倒计时。
 * - 用户点击“不同意”：直接关闭页面（finish）。
 *
 * 文本渐变：
 * - 通过 GradientTextHelper.setGradient 为 App 名称设置三段式渐变（#FFC09260 → #FFC09260 → #FF050405）。
 *
 * 协议内容处理：
 * - 使用 SpannableStringBuilder 将用户协议与隐私政策文本分别设置可点击 Span 与文字颜色。
 * - highlightColor 设为透明（Color.TRANSPARENT），避免默认高亮叠加。
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity<ViewBinding, BaseViewModel>() {

    /**
     * initView casts binding to ActivitySplashBinding, so this type must match that cast.
     */
    override fun createBinding(): ViewBinding {
        return ActivitySplashBinding.inflate(layoutInflater)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val binding = binding as ActivitySplashBinding

        // The version label is a fixed literal. The name gradient below uses stops 0 and 0.3 with
        // the same color, so the first 30% of the width is solid before fading to the dark end
        // color.
        binding.tvAppVersion.text = "V1.2.5"

        // 设置应用名称为多色文本
        GradientTextHelper.setGradient(
            textView = binding.tvAppName,
            colors = intArrayOf(
                Color.parseColor("#FFC09260"), Color.parseColor("#FFC09260"), Color.parseColor("#FF050405")
            ),
            positions = floatArrayOf(0f, 0.3f, 1f)
        )

        // The flag defaults to false, so a fresh install, or a launch after the user declined,
        // takes the overlay branch.
        if (MMkvSPUtils.getMmkv().decodeBool("is_agree_privacy", false)) {
            // 已同意隐私协议
            val timer = SplashCountDownTimer(this)
            // The timer is started only here or after agreement, so the splash never advances
            // while the overlay is visible.
            timer.start()
        } else {
            // 未同意，显示隐私协议
            binding.includeAgreement.root.visibility = View.VISIBLE

            // 拿到TextView
            val tvAgreementContent = binding.includeAgreement.tvAgreementContent
            // 获取完整文本
            val fullText = tvAgreementContent.text.toString()

            // 要高亮的子串
            val userAgreementText = getString(R.string.text_agreement_user)
            // Both phrases are found by searching the text view's current content, so they must
            // appear in it verbatim.
            val privacyText = getString(R.string.text_agreement_privacy)

            // 定位子串起始下标
            val userAgreementStart = fullText.indexOf(userAgreementText)
            val privacyStart = fullText.indexOf(privacyText)

            // 计算结束下标（左闭右开）
            val userAgreementEnd = userAgreementStart + userAgreementText.length
            // The ends are exclusive. For example, a phrase at index 10 with length 4 gives end
            // 14, covering indexes 10 through 13.
            val privacyEnd = privacyStart + privacyText.length

            // Each phrase gets two spans over the same range, one that handles clicks and one that
            // sets the text color. With EXCLUSIVE_EXCLUSIVE, text inserted at a range's edge does
            // not join the span.
            val spannableAgreementContent = SpannableStringBuilder(fullText).apply {
                // 用户协议点击事件
                setSpan(
                    UserAgreementClickableSpan(this@SplashActivity),
                    userAgreementStart,
                    userAgreementEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(getColor(R.color.col_ffb3965a)),
                    userAgreementStart,
                    userAgreementEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // 隐私政策点击事件
                setSpan(
                    PrivacyClickableSpan(this@SplashActivity),
                    privacyStart,
                    privacyEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(getColor(R.color.col_ffb3965a)),
                    privacyStart,
                    privacyEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // 必须开启，否则 ClickableSpan 不生效
            tvAgreementContent.movementMethod = LinkMovementMethod.getInstance()
            // 防止 Span 产生高亮背景色
            tvAgreementContent.highlightColor = Color.TRANSPARENT
            // 设置带 Span 的文本
            tvAgreementContent.text = spannableAgreementContent

            // 同意隐私协议
            binding.includeAgreement.tvAgree.setThrottledClickListener {
                // 初始化 Analytics
                Analytics.init()
                // 记录用户已同意隐私协议，以便下次打开APP不再显示
                MMkvSPUtils.getMmkv().encodeBool("is_agree_privacy", true)

                // 关闭隐私协议界面
                binding.includeAgreement.root.visibility = View.GONE

                // 启动计时器
                val timer = SplashCountDownTimer(this@SplashActivity)

                // Steps run in this order: analytics is initialized first, then the flag is
                // persisted, the overlay is hidden and the timer starts. Once the flag is stored,
                // the next launch skips the overlay and BaseApplication initializes analytics on
                // its own.
                timer.start()
            }

            // 不同意隐私协议，直接关闭页面
            binding.includeAgreement.tvDisAgree.setThrottledClickListener {
                // No flag is written on this path, so the overlay appears again on the next
                // launch.
                finish()
            }
        }

    }

    override fun createViewModel(): BaseViewModel {
        // Built with the application instance held in BaseApplication.sInstance, which
        // BaseApplication.onCreate assigns.
        return SplashViewModel(BaseApplication.sInstance)
    }

    companion object {
        const val DEFAULT_VALUE = 0

    }
}
