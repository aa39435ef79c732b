/*
 * Runs a three-card draw screen with an input page, a main page where blank cards are dealt and
 * flipped, and a result page that shows the text for each drawn card. createBinding wires the view
 * binding by hand and stops with a NullPointerException if any required view is missing from the
 * layout. Confirming on the input page either opens the login dialog, when no token is stored, or
 * calls authCardArray once per view model. On the main page, the third selected card triggers
 * getCardResult. Updates to the view model's cardNames LiveData then fill and reveal the result
 * page, and its again button reshuffles for members or opens MemberActivity for others.
 */
package com.drasavel.answer.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings

import config.AnalyticsConfig

import callback.CardResultCallback
import callback.CardUserInfoCallback
import callback.MobileSuccess

import com.blankj.utilcode.util.ToastUtils
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.animation.PageAnimator
import com.drasavel.answer.R
import com.drasavel.answer.base.BaseActivity
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.answer.dialog.LoginDialog
import com.drasavel.answer.view.BlankCardArrayView
import com.drasavel.answer.view.SHanTextView
import com.drasavel.answer.view.TurnCardView
import com.drasavel.answer.vm.CardArrayViewModel
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import com.lihang.ShadowLayout
import com.umeng.analytics.MobclickAgent

import config.AppConfigHolder

import databinding.ActivityCardArrayBinding
import databinding.BackBarBinding
import databinding.InputPageBinding
import databinding.MainPageBinding
import databinding.ResultPageBinding

import util.ResponseUtils

import animation.AnimationEndListener

import member.MemberSource

import util.MaterialUtils
import app.viewext.setThrottledClickListener

class CardArrayActivity : BaseActivity<ActivityCardArrayBinding, BaseViewModel>() {

    /**
     * Holds the card-dealing helper as a private extension, so only this activity can call it and
     * it still reaches the activity's context.
     */
    companion object {

        /**
         * The mode value that startTurnCards treats as "play the transition first"; it is also
         * that method's default.
         */
        private const val PLAY_START_TRANSITION = 0

        // 0 plays the start transition before dealing the cards, any other value deals them directly
        private fun CardArrayActivity.startTurnCards(binding: ActivityCardArrayBinding, startMode: Int = PLAY_START_TRANSITION) {
            // The start transition is needed only when the bottom start bar is still showing; the
            // "again" path passes 1 because the page switch has already moved past it.
            if (startMode == PLAY_START_TRANSITION) {
                // Dealing waits for the 800 ms switch between the card row and the start bar to
                // finish, so the cards never animate while that transition is still running.
                PageAnimator.switchView(
                    binding.mainPage.llCardArray, binding.mainPage.llBottomStart, 800
                ) {
                    binding.mainPage.blankCardArrayView.playCardAnimations()
                }
            } else {
                binding.mainPage.blankCardArrayView.playCardAnimations()
            }

            // The three turn cards are put back face down straight away, outside the animation
            // callback, so a replay never starts with cards face up from the last round.
            TurnCardView.flipToBack(binding.mainPage.turnCardFirst)
            TurnCardView.flipToBack(binding.mainPage.turnCardSecond)
            TurnCardView.flipToBack(binding.mainPage.turnCardThird)
        }
    }

    /**
     * Created in initView and used only through safe calls, so taps or login results that arrive
     * before then do nothing instead of crashing.
     */
    var loginDialog: LoginDialog? = null

    /**
     * Built when the activity is constructed, so it already exists when initView hands it to the
     * LoginDialog.
     */
    private val loginResultListener = LoginResultListener()

    override fun createBinding(): ActivityCardArrayBinding {
        // The root is inflated with no parent and without attaching; the binding built below wraps
        // this unattached tree.
        val rootView = layoutInflater.inflate(R.layout.activity_card_array, null, false)

        // Reports a required child view that the layout does not contain
        fun missingView(parent: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        // Each lookup searches the direct children of the given parent, so nested pages are
        // resolved one level at a time: first the page, then its own children.
        val inputPageView: View = ViewBindings.findChildViewById(rootView, R.id.input_page) ?: missingView(rootView, R.id.input_page)
        // This view and the image below are looked up only to confirm they exist; the results are
        // discarded because InputPageBinding keeps only the root and the confirm button.
        ViewBindings.findChildViewById(inputPageView, R.id.SHanTextView5) as SHanTextView?
            ?: missingView(inputPageView, R.id.SHanTextView5)
        ViewBindings.findChildViewById(inputPageView, R.id.appCompatImageView2) as AppCompatImageView?
            ?: missingView(inputPageView, R.id.appCompatImageView2)
        val tvInputConfirm = ViewBindings.findChildViewById(inputPageView, R.id.tv_input_confirm) as SHanTextView?
            ?: missingView(inputPageView, R.id.tv_input_confirm)
        val inputPage = InputPageBinding(inputPageView as ConstraintLayout, tvInputConfirm)

        // The back bar binding keeps only its root, which is also the click target in initView.
        val llBackView: View = ViewBindings.findChildViewById(rootView, R.id.ll_back) ?: missingView(rootView, R.id.ll_back)
        val llBack = BackBarBinding(llBackView as LinearLayoutCompat)

        val mainPageView: View = ViewBindings.findChildViewById(rootView, R.id.main_page) ?: missingView(rootView, R.id.main_page)
        val blankCardArrayView = ViewBindings.findChildViewById(mainPageView, R.id.blank_card_array_view) as BlankCardArrayView?
            ?: missingView(mainPageView, R.id.blank_card_array_view)
        // Checked for presence only; cl_card_group is not passed to MainPageBinding.
        ViewBindings.findChildViewById(mainPageView, R.id.cl_card_group) as ConstraintLayout?
            ?: missingView(mainPageView, R.id.cl_card_group)
        val llBottomStart = ViewBindings.findChildViewById(mainPageView, R.id.ll_bottom_start) as LinearLayoutCompat?
            ?: missingView(mainPageView, R.id.ll_bottom_start)
        val llCardArray = ViewBindings.findChildViewById(mainPageView, R.id.ll_card_array) as LinearLayoutCompat?
            ?: missingView(mainPageView, R.id.ll_card_array)
        val turnCardFirst = ViewBindings.findChildViewById(mainPageView, R.id.turn_card_first) as TurnCardView?
            ?: missingView(mainPageView, R.id.turn_card_first)
        val turnCardSecond = ViewBindings.findChildViewById(mainPageView, R.id.turn_card_second) as TurnCardView?
            ?: missingView(mainPageView, R.id.turn_card_second)
        val turnCardThird = ViewBindings.findChildViewById(mainPageView, R.id.turn_card_third) as TurnCardView?
            ?: missingView(mainPageView, R.id.turn_card_third)
        val tvCardGroupTip = ViewBindings.findChildViewById(mainPageView, R.id.tv_card_group_tip) as SHanTextView?
            ?: missingView(mainPageView, R.id.tv_card_group_tip)
        val tvUnderstood = ViewBindings.findChildViewById(mainPageView, R.id.tv_understood) as SHanTextView?
            ?: missingView(mainPageView, R.id.tv_understood)
        val mainPage = MainPageBinding(
            mainPageView as ConstraintLayout,
            blankCardArrayView,
            llBottomStart,
            llCardArray,
            turnCardFirst,
            turnCardSecond,
            turnCardThird,
            tvCardGroupTip,
            tvUnderstood
        )

        // The cast result is kept because the same layout fills two binding slots below.
        val resultPageView: View = ViewBindings.findChildViewById(rootView, R.id.result_page) ?: missingView(rootView, R.id.result_page)
        val resultPageLayout = resultPageView as ConstraintLayout
        // The guideline is verified and then dropped, like the other presence-only checks.
        ViewBindings.findChildViewById(resultPageView, R.id.guideline6) as Guideline?
            ?: missingView(resultPageView, R.id.guideline6)
        val llCardFirst = ViewBindings.findChildViewById(resultPageView, R.id.ll_card_first) as LinearLayoutCompat?
            ?: missingView(resultPageView, R.id.ll_card_first)
        val llCardSecond = ViewBindings.findChildViewById(resultPageView, R.id.ll_card_second) as LinearLayoutCompat?
            ?: missingView(resultPageView, R.id.ll_card_second)
        val llCardThird = ViewBindings.findChildViewById(resultPageView, R.id.ll_card_third) as LinearLayoutCompat?
            ?: missingView(resultPageView, R.id.ll_card_third)
        val tvCardFirstContent = ViewBindings.findChildViewById(resultPageView, R.id.tv_card_first_content) as SHanTextView?
            ?: missingView(resultPageView, R.id.tv_card_first_content)
        val tvCardFirstTitle = ViewBindings.findChildViewById(resultPageView, R.id.tv_card_first_title) as SHanTextView?
            ?: missingView(resultPageView, R.id.tv_card_first_title)
        val tvCardSecondContent = ViewBindings.findChildViewById(resultPageView, R.id.tv_card_second_content) as SHanTextView?
            ?: missingView(resultPageView, R.id.tv_card_second_content)
        val tvCardSecondTitle = ViewBindings.findChildViewById(resultPageView, R.id.tv_card_second_title) as SHanTextView?
            ?: missingView(resultPageView, R.id.tv_card_second_title)
        val tvCardThirdContent = ViewBindings.findChildViewById(resultPageView, R.id.tv_card_third_content) as SHanTextView?
            ?: missingView(resultPageView, R.id.tv_card_third_content)
        val tvCardThirdTitle = ViewBindings.findChildViewById(resultPageView, R.id.tv_card_third_title) as SHanTextView?
            ?: missingView(resultPageView, R.id.tv_card_third_title)
        val tvResultAgain = ViewBindings.findChildViewById(resultPageView, R.id.tv_result_again) as SHanTextView?
            ?: missingView(resultPageView, R.id.tv_result_again)
        // resultPageLayout is passed as both the root and clContainer, so the enter animations in
        // initDataObserve use the whole result page as their container.
        val resultPage = ResultPageBinding(
            resultPageLayout,
            resultPageLayout,
            llCardFirst,
            llCardSecond,
            llCardThird,
            tvCardFirstContent,
            tvCardFirstTitle,
            tvCardSecondContent,
            tvCardSecondTitle,
            tvCardThirdContent,
            tvCardThirdTitle,
            tvResultAgain
        )

        // Checked so the layout must still contain it, though the binding does not keep it.
        ViewBindings.findChildViewById(rootView, R.id.shadowLayout2) as ShadowLayout?
            ?: missingView(rootView, R.id.shadowLayout2)

        return ActivityCardArrayBinding(rootView as ConstraintLayout, inputPage, llBack, mainPage, resultPage)
    }

    override fun initDataObserve() {
        (viewModel as CardArrayViewModel).apply {
            // The observer is bound to the activity's lifecycle, so updates are delivered only
            // while the activity is at least started.
            cardNames.observe(this@CardArrayActivity) {
                if (it != null) {
                    // Each slot is filled only if the list is long enough; for example, a list of
                    // size 2 sets the first two texts and leaves the third with its previous
                    // value.
                    if (it.size >= 1) {
                        binding.resultPage.tvCardFirstContent.text = it[0]
                    }
                    if (it.size >= 2) {
                        binding.resultPage.tvCardSecondContent.text = it[1]
                    }
                    if (it.size >= 3) {
                        binding.resultPage.tvCardThirdContent.text = it[2]
                    }

                    // Every analytics event in this screen is skipped when AnalyticsConfig
                    // disables analytics.
                    if (!AnalyticsConfig.isAnalyticsDisabled) {
                        MobclickAgent.onEvent(
                            this@CardArrayActivity,
                            "card_array_result_page"
                        )
                    }

                    // The three cards and the again button are hidden before the page switch, so
                    // their enter animations start from an invisible state instead of flashing.
                    binding.resultPage.llCardFirst.visibility = View.INVISIBLE
                    binding.resultPage.llCardSecond.visibility = View.INVISIBLE
                    binding.resultPage.llCardThird.visibility = View.INVISIBLE
                    binding.resultPage.tvResultAgain.visibility = View.INVISIBLE

                    // Switches from the main page to the result page over 500 ms, and the card
                    // reveals begin only once that switch ends.
                    PageAnimator.switchPage(
                        binding.resultPage.root,
                        binding.mainPage.root,
                        500
                    ) {
                        PageAnimator.playEnterAnimation(
                            binding.resultPage.llCardFirst, binding.resultPage.clContainer
                        )
                        PageAnimator.playEnterAnimation(
                            binding.resultPage.llCardSecond, binding.resultPage.clContainer
                        )
                        PageAnimator.playEnterAnimation(
                            binding.resultPage.llCardThird, binding.resultPage.clContainer
                        )

                        // Alpha is set to 0 before the view is made visible, so the button fades
                        // in over 1000 ms rather than popping in.
                        binding.resultPage.tvResultAgain.apply {
                            alpha = 0f
                            animate().alpha(1f).setDuration(1000).setListener(AnimationEndListener(null))
                            visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    override fun createViewModel(): BaseViewModel {
        // The view model gets the application instance rather than the activity, so it does not
        // hold a reference to this screen.
        return CardArrayViewModel(BaseApplication.sInstance)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {

        // The dialog needs loginResultListener, so login outcomes are sent to
        // LoginResultListener.onResult.
        loginDialog = LoginDialog(this, this, loginResultListener)

        binding.llBack.root.setThrottledClickListener {
            this@CardArrayActivity.finish()
        }

        binding.inputPage.tvInputConfirm.setThrottledClickListener {
            if (!AnalyticsConfig.isAnalyticsDisabled) {
                MobclickAgent.onEvent(this@CardArrayActivity, "card_array_confirm")
            }

            // A missing key returns the empty default, so both "never logged in" and "no token
            // stored" take the login branch.
            val token = MMkvSPUtils.getString("user_token", "")
            if (token.isEmpty()) {
                val title = getString(R.string.text_login_more_fun)
                // The app config is loaded from MMKV into the shared holder only on first need,
                // with a blank AppConfigBean as the default.
                if (AppConfigHolder.appConfig == null) {
                    AppConfigHolder.appConfig =
                        MMkvSPUtils.getObject("app_config", AppConfigBean::class.java, AppConfigBean())
                }
                // A second fallback keeps loginDesc non-null even if the holder is cleared
                // elsewhere between these lines.
                val loginDesc =
                    (AppConfigHolder.appConfig ?: AppConfigBean()).loginText

                // Repeated taps do not show the dialog again; the title and subtitle are set right
                // after show.
                if (loginDialog?.isShowing != true) {
                    loginDialog?.show()
                    loginDialog?.setTitle(title)
                    loginDialog?.setSubTitle(loginDesc)
                }
            } else {
                (viewModel as CardArrayViewModel).let {
                    // hasLoaded is set before the request is sent and is never reset in this file,
                    // so authCardArray runs at most once per view model and later taps do nothing.
                    if (!it.hasLoaded) {
                        it.hasLoaded = true

                        // MobileSuccess is given two actions and the view model: one switches from
                        // the input page to the main page over 1000 ms, the other opens
                        // MemberActivity tagged with the card-array source.
                        HttpEngine
                            .authCardArray(
                                MobileSuccess(
                                    {
                                        PageAnimator.switchPage(
                                            binding.mainPage.root,
                                            binding.inputPage.root,
                                            1000
                                        )
                                    },
                                    {
                                        val intent = Intent(
                                            this@CardArrayActivity, MemberActivity::class.java
                                        )
                                        intent.putExtra(
                                            "umengFrom", MemberSource.SOURCE_CARD_ARRAY_PAGE
                                        )
                                        startActivity(intent)
                                    },
                                    it
                                )
                            )
                    }
                }
            }
        }

        // getSpanTitle styles the tip text, and LinkMovementMethod makes any link spans in it
        // respond to taps.
        binding.mainPage.tvCardGroupTip.text = MaterialUtils.getSpanTitle(
            getString(R.string.text_card_group_tips)
        )
        binding.mainPage.tvCardGroupTip.movementMethod = LinkMovementMethod.getInstance()

        binding.mainPage.tvUnderstood.setThrottledClickListener {
            if (!AnalyticsConfig.isAnalyticsDisabled) {
                MobclickAgent.onEvent(this@CardArrayActivity, "card_array_understood")
            }

            // Uses the default mode, so the start transition plays before the cards are dealt.
            startTurnCards(binding)
        }

        // The deck reports the index of the selected card; 0, 1 and 2 flip the matching turn card,
        // and any other value is ignored.
        binding.mainPage.blankCardArrayView.setSelectCallback {
            when (it) {
                0 -> {
                    binding.mainPage.turnCardFirst.flipToFront(null)
                }

                1 -> {
                    binding.mainPage.turnCardSecond.flipToFront(null)
                }

                2 -> {
                    // Only the third flip has a completion action, so the result is requested
                    // after all three cards are face up, and cardNames then drives the result
                    // page.
                    binding.mainPage.turnCardThird.flipToFront {
                        val model = viewModel as CardArrayViewModel
                        HttpEngine.getCardResult(CardResultCallback(model))
                    }
                }
            }
        }

        // The three result titles are fixed strings styled once at setup; only the content texts
        // change each round.
        binding.resultPage.tvCardFirstTitle.text =
            MaterialUtils.getSpanTitle(getString(R.string.text_card_result_first_title))

        binding.resultPage.tvCardSecondTitle.text =
            MaterialUtils.getSpanTitle(getString(R.string.text_card_result_second_title))

        binding.resultPage.tvCardThirdTitle.text =
            MaterialUtils.getSpanTitle(getString(R.string.text_card_result_third_title))

        binding.resultPage.tvResultAgain.setThrottledClickListener {
            if (!AnalyticsConfig.isAnalyticsDisabled) {
                MobclickAgent.onEvent(
                    this@CardArrayActivity, "card_array_once_again"
                )
            }

            // Users who are not members are sent to the membership page, tagged with the no-times
            // source rather than the card-array page source.
            if (!ResponseUtils.isMember()) {
                val intent = Intent(this, MemberActivity::class.java)
                intent.putExtra("umengFrom", MemberSource.SOURCE_NO_TIMES_DIALOG)
                startActivity(intent)
            } else {
                // The deck is reset and refilled only when it is not animating, but the page
                // switch below runs either way.
                if (!binding.mainPage.blankCardArrayView.animating) {
                    binding.mainPage.blankCardArrayView.selectedIndex = 0
                    binding.mainPage.blankCardArrayView.addCards()
                }

                PageAnimator.switchPage(
                    binding.mainPage.root,
                    binding.resultPage.root,
                    1000
                ) {
                    // Mode 1 deals straight away, because the start bar was already dismissed in
                    // an earlier round.
                    startTurnCards(binding, 1)
                }
            }
        }

        // User info is requested once at setup and again after a successful login in
        // LoginResultListener.
        HttpEngine.getCardUserInfo(CardUserInfoCallback(viewModel as CardArrayViewModel))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded to LoginUtils so that a login flow started from this activity
        // can finish and report back through LoginResultListener.
        LoginUtils.onActivityResult(requestCode, resultCode, data)
    }

    // ---------------------------Internal code--------------------------------------------------------

    private inner class LoginResultListener : LoginUtils.LoginCallback {
        /**
         * State 1 is handled as success and state 2 as failure; every other state is ignored.
         */
        override fun onResult(state: Int) {
            when (state) {
                1 -> {
                    ToastUtils.showShort(R.string.text_login_success)

                    // The dialog is closed only on success, and user info is fetched again so the
                    // view model reflects the newly logged-in account.
                    loginDialog?.cancel()

                    HttpEngine.getCardUserInfo(CardUserInfoCallback(viewModel as CardArrayViewModel))
                }

                2 -> {
                    ToastUtils.showShort(R.string.text_login_fail)

                    // On failure only the dialog's loading dialog is cancelled. The dialog itself
                    // stays open.
                    loginDialog?.loadingDialog?.cancel()
                }

                else -> {
                    // no-op
                }
            }
        }
    }
}
