/*
 * Shows a full-screen account dialog over MainActivity in which one content card switches between
 * a menu and four sub-pages (profile info, language, settings, about), plus an in-card web page
 * for the agreements. onCreate inflates the layout, checks that each required child exists, builds
 * the binding objects by hand, fills the profile fields from the stored login record and wires the
 * clicks. After that, onClick and handleBackNavigation show and hide the sub-pages and resize the
 * card to fit each one. The hardware back key, the back row and the overlay all lead to the same
 * step-back rule: web page to about page, any sub-page to menu, menu to closing. binding is set
 * only in onCreate, so no handler may run before it.
 */
package com.drasavel.answer.dialog

import util.ResponseUtils

import databinding.AccountAboutBinding
import databinding.AccountDialogBinding
import databinding.AccountInfoBinding
import databinding.AccountLanguageBinding
import databinding.AccountMenuBinding
import databinding.AccountSettingBinding

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Switch

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.listener.PushSwitchListener
import app.viewext.LocaleUtils
import app.viewext.setThrottledClickListener
import app.ui.listener.ClickDelegate
import app.ui.listener.LogoutClickListener
import org.greenrobot.eventbus.EventBus
import ui.login.LoginOutTrigger

import answer.adapter.LanguageAdapter

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.drasavel.answer.R
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.view.SHanTextView
import com.drasavel.answer.vm.MainViewModel
import com.drasavel.lib_http.bean.LoginInfoBean
import com.drasavel.lib_utils.MMkvSPUtils
import com.lihang.ShadowLayout


/**
 * onBackListener runs when the avatar row is tapped with no stored token, and onClickMember runs
 * when the member row is tapped. viewModel is only passed on to AccountCancelDialog.
 */
class AccountDialog(
    context: MainActivity,
    private val viewModel: MainViewModel,
    private val onBackListener: () -> Unit,
    private val onClickMember: () -> Unit
) : Dialog(context, R.style.AccountDialogStyle), View.OnClickListener {
    /**
     * Built by hand in onCreate from views found with requireChild. Because it is lateinit,
     * reading it before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: AccountDialogBinding
    /**
     * Stays null until onCreate. The copy action reaches it through a safe call, so copying does
     * nothing if the system service was not returned.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * Holds the latest account-cancel dialog so that cancel() can close it together with this one.
     * Each tap on the cancel-account row replaces it.
     */
    private var cancelDialog: AccountCancelDialog? = null


    override fun cancel() {
        // The child dialog is cancelled first so it does not stay on screen after this dialog is
        // gone.
        cancelDialog?.cancel()
        super.cancel()
    }

    /**
     * The hardware back key goes through the same step-back logic as the back row instead of
     * always closing the dialog.
     */
    override fun onBackPressed() {
        handleBackNavigation()
    }

    /**
     * Steps back one level, checking the deepest state first. From the agreement page it returns
     * to the about page, with the card set to the 220 by 350 dimens. From the about page it
     * returns to the menu at height 270. From the menu it closes the dialog.
     */
    private fun handleBackNavigation() {
        when {
            // This check must come first: the about root is hidden while the web page shows, so
            // the sub-page branch below would otherwise never return to the about page.
            binding.wbAgreement.isVisible -> {
                binding.includeAccountAbout.root.isVisible = true
                binding.wbAgreement.isVisible = false
                binding.webScrollview.isVisible = false
                binding.clContent.layoutParams.width =
                    context.resources.getDimension(R.dimen.hw_dp220).toInt()
                binding.clContent.layoutParams.height =
                    context.resources.getDimension(R.dimen.hw_dp350).toInt()
                // Undoes the MATCH_PARENT widths set when an agreement opened. Both card sizes
                // come from fixed dimens, not from whatever size the card had before.
                binding.slContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            // All four sub-pages are hidden whichever one is open, so the menu is left as the only
            // visible page.
            binding.includeAccountLanguage.root.isVisible || binding.includeAccountAbout.root.isVisible
                    || binding.includeAccountInfo.root.isVisible || binding.includeAccountSetting.root.isVisible -> {
                binding.includeAccountMenu.root.isVisible = true
                binding.includeAccountLanguage.root.isVisible = false
                binding.includeAccountAbout.root.isVisible = false
                binding.includeAccountInfo.root.isVisible = false
                binding.includeAccountSetting.root.isVisible = false
                binding.llAvatar.isVisible = true
                binding.llBack.isVisible = false
                // Only the height is reset here. The width stays as the previous step left it,
                // which after leaving the web page is the 220 dimen.
                binding.clContent.layoutParams.height =
                    context.resources.getDimension(R.dimen.hw_dp270).toInt()
            }

            else -> cancel()
        }
    }

    /**
     * Dispatches by view id. Every page switch hides the avatar row and shows the back row, and
     * the menu branch of handleBackNavigation reverses both.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            // Any tap that reaches the root overlay closes the dialog outright, with no step back.
            R.id.cl_parent_view -> cancel()
            R.id.fl_about_us -> {
                binding.llAvatar.isVisible = false
                binding.llBack.isVisible = true
                binding.includeAccountMenu.root.isVisible = false
                binding.includeAccountAbout.root.isVisible = true
                binding.clContent.layoutParams.height =
                    context.resources.getDimension(R.dimen.hw_dp350).toInt()
            }

            // Both agreement rows share this branch. The card grows to full width with a taller
            // fixed height, and the scroll container goes back to the top before the page loads.
            R.id.fl_agreement_privacy, R.id.fl_agreement_user -> {
                binding.includeAccountAbout.root.isVisible = false
                binding.slContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                binding.clContent.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                binding.clContent.layoutParams.height =
                    context.resources.getDimension(R.dimen.hw_dp468).toInt()
                binding.webScrollview.isVisible = true
                binding.webScrollview.scrollTo(0, 0)
                binding.wbAgreement.isVisible = true
                // The page address includes the suffix from LocaleUtils.getLanguageSuffix, so the
                // page loaded follows the current locale.
                if (v.id == R.id.fl_agreement_privacy) {
                    binding.wbAgreement.loadUrl(
                        "http://203.0.113.10:1011/solve" + LocaleUtils.getLanguageSuffix() + "-google.html"
                    )
                } else {
                    binding.wbAgreement.loadUrl(
                        "http://203.0.113.10:1011/solve-server" + LocaleUtils.getLanguageSuffix() + ".html"
                    )
                }
            }

            // The language and settings pages keep the card at its current menu height, unlike the
            // about and info pages.
            R.id.fl_language -> {
                binding.llAvatar.isVisible = false
                binding.llBack.isVisible = true
                binding.includeAccountMenu.root.isVisible = false
                binding.includeAccountLanguage.root.isVisible = true
            }

            R.id.fl_setting -> {
                binding.llAvatar.isVisible = false
                binding.llBack.isVisible = true
                binding.includeAccountMenu.root.isVisible = false
                binding.includeAccountSetting.root.isVisible = true
            }

            // decodeString gets an empty default, so a missing token counts as logged out. In that
            // case the avatar row calls onBackListener instead of opening the profile page.
            R.id.ll_avatar -> {
                if (MMkvSPUtils.decodeString("user_token", "").isEmpty()) {
                    onBackListener()
                } else {
                    binding.llAvatar.isVisible = false
                    binding.llBack.isVisible = true
                    binding.includeAccountMenu.root.isVisible = false
                    binding.includeAccountInfo.root.isVisible = true
                    binding.clContent.layoutParams.height =
                        context.resources.getDimension(R.dimen.hw_dp283).toInt()
                }
            }

            R.id.ll_back -> handleBackNavigation()

            // Copies the user id text as shown on screen, which is the formatted
            // text_account_user_id string set in onCreate, not the bare id.
            R.id.ll_user_id_copy -> {
                val userIdLabel =
                    context.getString(R.string.text_copy_user_id_label)
                val clipData = ClipData.newPlainText(
                    userIdLabel,
                    binding.includeAccountInfo.tvInfoUserId.text.toString()
                )
                clipboardManager?.setPrimaryClip(clipData)
                ToastUtils.showShort(
                    StringUtils.getString(R.string.text_copy_text_success)
                )
            }

            // Opens a mail composer through a mailto URI. The catch keeps the dialog running if
            // startActivity throws, for example ActivityNotFoundException when no app handles
            // ACTION_SENDTO.
            R.id.tv_about_e_mail -> {
                try {
                    val mail = context.getString(R.string.text_feedback_mail)
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse("mailto:$mail")
                    context.startActivity(
                        intent
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Looks up a required child view, failing with the resource name of the first one missing.
    private fun <T : View> View.requireChild(id: Int): T =
        ResponseUtils.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

    /**
     * Each view is looked up on its own so that a missing id fails at once with its resource name.
     * Some lookups are only existence checks, and their results are thrown away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_account, null, false)
        val clContent = view.requireChild<ConstraintLayout>(R.id.cl_content)
        // The root layout is itself the overlay, so it goes into the binding twice, as root and as
        // clParentView.
        val clParentView = view as ConstraintLayout
        view.requireChild<FrameLayout>(R.id.fl_head)

        val aboutView = view.requireChild<View>(R.id.include_account_about)
        val flAgreementPrivacy = aboutView.requireChild<FrameLayout>(R.id.fl_agreement_privacy)
        val flAgreementUser = aboutView.requireChild<FrameLayout>(R.id.fl_agreement_user)
        aboutView.requireChild<ShadowLayout>(R.id.shadowLayout)
        aboutView.requireChild<SHanTextView>(R.id.textView2)
        aboutView.requireChild<SHanTextView>(R.id.textView3)
        val tvAboutEMail = aboutView.requireChild<SHanTextView>(R.id.tv_about_e_mail)
        aboutView.requireChild<SHanTextView>(R.id.tv_copyright_zh)
        aboutView.requireChild<SHanTextView>(R.id.tv_record_number)
        val tvVersion = aboutView.requireChild<SHanTextView>(R.id.tv_version)
        // Each include root is cast to the container type its binding expects. If the layout uses
        // a different root type, a ClassCastException is thrown here.
        val aboutBinding = AccountAboutBinding(
            aboutView as ConstraintLayout, flAgreementPrivacy, flAgreementUser, tvAboutEMail, tvVersion
        )

        val infoView = view.requireChild<View>(R.id.include_account_info)
        val flCancelAccount = infoView.requireChild<FrameLayout>(R.id.fl_cancel_account)
        val flLogout = infoView.requireChild<FrameLayout>(R.id.fl_logout)
        val ivInfoAvatar = infoView.requireChild<AppCompatImageView>(R.id.iv_info_avatar)
        val linearLayoutCompat = infoView.requireChild<LinearLayoutCompat>(R.id.linearLayoutCompat)
        val llUserIdCopy = infoView.requireChild<SHanTextView>(R.id.ll_user_id_copy)
        val tvInfoNickname = infoView.requireChild<SHanTextView>(R.id.tv_info_nickname)
        val tvInfoUserId = infoView.requireChild<SHanTextView>(R.id.tv_info_user_id)
        val infoBinding = AccountInfoBinding(
            infoView as NestedScrollView, flCancelAccount, flLogout, ivInfoAvatar,
            linearLayoutCompat, llUserIdCopy, tvInfoNickname, tvInfoUserId
        )

        val languageView = view.requireChild<View>(R.id.include_account_language)
        val rvLanguage = languageView.requireChild<RecyclerView>(R.id.rv_language)
        val languageBinding = AccountLanguageBinding(languageView as FrameLayout, rvLanguage)

        val menuView = view.requireChild<View>(R.id.include_account_menu)
        val flAboutUs = menuView.requireChild<FrameLayout>(R.id.fl_about_us)
        val flLanguage = menuView.requireChild<FrameLayout>(R.id.fl_language)
        val flMember = menuView.requireChild<FrameLayout>(R.id.fl_member)
        val flSetting = menuView.requireChild<FrameLayout>(R.id.fl_setting)
        val menuBinding = AccountMenuBinding(
            menuView as LinearLayoutCompat, flAboutUs, flLanguage, flMember, flSetting
        )

        val settingView = view.requireChild<View>(R.id.include_account_setting)
        settingView.requireChild<SHanTextView>(R.id.appCompatTextView3)
        val switchPushSetting = settingView.requireChild<Switch>(R.id.switch_push_setting)
        val settingBinding = AccountSettingBinding(settingView as LinearLayoutCompat, switchPushSetting)

        val ivAvatar = view.requireChild<AppCompatImageView>(R.id.iv_avatar)
        val llAvatar = view.requireChild<LinearLayoutCompat>(R.id.ll_avatar)
        val llBack = view.requireChild<LinearLayoutCompat>(R.id.ll_back)
        val slContainer = view.requireChild<ShadowLayout>(R.id.sl_container)
        val tvNickname = view.requireChild<SHanTextView>(R.id.tv_nickname)
        val wbAgreement = view.requireChild<WebView>(R.id.wb_agreement)
        val webScrollview = view.requireChild<NestedScrollView>(R.id.web_scrollview)
        binding = AccountDialogBinding(
            clParentView, clContent, clParentView, aboutBinding,
            infoBinding, languageBinding, menuBinding, settingBinding, ivAvatar, llAvatar,
            llBack, slContainer, tvNickname, wbAgreement,
            webScrollview
        )
        // Runs after setContentView. The window is stretched to full screen with transparent
        // status and navigation bars, and setWindowAnimations(0) turns off its animations.
        setContentView(binding.root)
        val window = window
        if (window != null) {
            BarUtils.transparentStatusBar(window)
            BarUtils.transparentNavBar(window)
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            window.setWindowAnimations(0)
        }
        clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        binding.includeAccountAbout.tvVersion.text = context.getString(
            R.string.text_app_version,
            "1.2.5"
        )
        // Profile fields are filled only when a token exists. If the shared loginInfo is absent it
        // is loaded once from the stored parcelable, and an empty LoginInfoBean is the fallback,
        // so the reads below never start from null.
        if (MMkvSPUtils.decodeString("user_token", "").isNotEmpty()) {
            if (ResponseUtils.loginInfo == null) {
                ResponseUtils.loginInfo = MMkvSPUtils.decodeParcelable<LoginInfoBean>(
                    "user_info",
                    LoginInfoBean::class.java,
                    LoginInfoBean()
                )
            }
            val loginInfoBean = ResponseUtils.loginInfo ?: LoginInfoBean()
            binding.tvNickname.text = loginInfoBean.nickname
            binding.includeAccountInfo.tvInfoNickname.text = loginInfoBean.nickname
            binding.includeAccountInfo.tvInfoUserId.text = context.getString(
                R.string.text_account_user_id,
                loginInfoBean.userId
            )
            // No image is loaded when the icon is null, empty or the literal text null. Otherwise
            // both avatars get the same circle-cropped image, one request each.
            if (!loginInfoBean.iconUrl.isNullOrEmpty() && loginInfoBean.iconUrl != "null") {
                Glide.with(context).load(loginInfoBean.iconUrl)
                    .apply(
                        RequestOptions().transform(CircleCrop())
                    ).into(binding.ivAvatar)
                Glide.with(context).load(loginInfoBean.iconUrl)
                    .apply(
                        RequestOptions().transform(CircleCrop())
                    ).into(binding.includeAccountInfo.ivInfoAvatar)
            }
        }
        // Only these views go through onClick. Logout, cancel account, member and the push switch
        // use their own listeners below.
        binding.clParentView.setOnClickListener(this)
        binding.llAvatar.setOnClickListener(this)
        binding.llBack.setOnClickListener(this)
        binding.includeAccountMenu.flLanguage.setOnClickListener(this)
        binding.includeAccountMenu.flAboutUs.setOnClickListener(this)
        binding.includeAccountMenu.flSetting.setOnClickListener(this)
        binding.includeAccountAbout.flAgreementPrivacy.setOnClickListener(this)
        binding.includeAccountAbout.flAgreementUser.setOnClickListener(this)
        binding.includeAccountInfo.llUserIdCopy.setOnClickListener(this)
        binding.includeAccountAbout.tvAboutEMail.setOnClickListener(this)
        binding.includeAccountLanguage.rvLanguage.layoutManager = LinearLayoutManager(context)
        // The language list is built here with a vertical LinearLayoutManager, and its item
        // handling is left to LanguageAdapter.
        binding.includeAccountLanguage.rvLanguage.adapter = LanguageAdapter(context)
        // Logout asks for confirmation first; LogoutClickListener closes this menu and posts
        // LoginOutTrigger.
        binding.includeAccountInfo.flLogout.setThrottledClickListener {
            // A new confirmation dialog is built on each throttled tap, with its title and message
            // taken from string resources.
            ClickDelegate(context).apply {
                setContent(
                    context.getString(R.string.text_use_tip_title),
                    context.getString(R.string.text_logout_confirm), null, null
                )
                onClick(LogoutClickListener(this@AccountDialog, this), null)
                show()
            }
        }
        binding.includeAccountInfo.flCancelAccount.setThrottledClickListener {
            // Each tap replaces cancelDialog with a new AccountCancelDialog. The lambda it
            // receives posts LoginOutTrigger on the default EventBus.
            cancelDialog = AccountCancelDialog(
                context, viewModel, { EventBus.getDefault().post(LoginOutTrigger()) }
            )
            cancelDialog?.show()
        }
        // The switch starts checked when the setting_is_open_push key is absent. The saved state
        // is set before the listener is attached, so restoring it does not fire
        // PushSwitchListener.
        binding.includeAccountSetting.switchPushSetting.isChecked =
            MMkvSPUtils.getMmkv().decodeBool("setting_is_open_push", true)
        binding.includeAccountSetting.switchPushSetting.setOnCheckedChangeListener(PushSwitchListener())
        // The member row is throttled and only calls back into the activity through onClickMember.
        // Unlike the other menu rows, it changes no page in this dialog.
        binding.includeAccountMenu.flMember.setThrottledClickListener {
            onClickMember()
        }

        val systemLanguage = MMkvSPUtils.decodeString(
            "sp_language_type", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales.get(0).language
            } else {
                Resources.getSystem().configuration.locale.language
            }
        );
    }
}
