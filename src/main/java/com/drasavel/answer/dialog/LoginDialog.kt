/*
 * Login dialog that offers login buttons and a tappable agreement line before calling
 * LoginUtils.login with a numeric login type. onCreate builds the view, decides which login rows
 * show from AppConfigHolder.appConfig, wires each row to startLogin and makes the agreement text's
 * two link phrases clickable. startLogin passes the login type on to launchLogin only once the
 * agreement box is ticked; otherwise it first shows a PopupDialog whose confirm action ticks the
 * box and then logs in. launchLogin shows loadingDialog, and cancel() closes it together with this
 * dialog.
 */
package com.drasavel.answer.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import com.drasavel.answer.R
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import config.AppConfigHolder
import com.drasavel.answer.databinding.DialogLoginBinding
import app.ui.listener.AgreementCheckListener
import app.ui.listener.LoadingDialog
import app.ui.listener.PopupDialog
import app.widget.PrivacyClickableSpan
import app.widget.UserAgreementClickableSpan
import app.viewext.setThrottledClickListener

class LoginDialog(
    context: Context,
    private val activity: Activity,
    private val loginCallback: LoginUtils.LoginCallback?
) :
    Dialog(context, R.style.CommonDialogStyle) {

    private lateinit var binding: DialogLoginBinding

    /**
     * Null until onCreate creates it; launchLogin and cancel use ?. so they skip it while it is
     * still null.
     */
    var loadingDialog: LoadingDialog? = null

    private var agreementDialog: PopupDialog? = null

    /**
     * binding is set in onCreate, so this and setTitle throw UninitializedPropertyAccessException
     * if called before the dialog is first shown.
     */
    fun setSubTitle(subTitle: String) {
        binding.tvLoginSubTitle.text = subTitle
    }

    fun setTitle(titleStr: String) {
        binding.tvLoginTitle.text = titleStr
    }

    /**
     * Closes the loading dialog as well, so a spinner started by launchLogin is not left on screen
     * when the dialog is cancelled.
     */
    override fun cancel() {
        loadingDialog?.cancel()
        super.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        loadingDialog = LoadingDialog(activity)

        // 华为登录只在华为渠道显示，当前渠道为 "other"
        if ("other" != "huawei") {
            binding.llLoginHuawei.visibility = View.GONE
        }

        // When the holder is empty, it is filled from the MMKV "app_config" entry, with a default
        // bean as the fallback.
        if (AppConfigHolder.appConfig == null) {
            AppConfigHolder.appConfig =
                MMkvSPUtils.getObject("app_config", AppConfigBean::class.java, AppConfigBean())
        }
        val appConfig = AppConfigHolder.appConfig ?: AppConfigBean()
        // Only otherShow == 1 makes the WeChat (type 1) and QQ (type 2) rows visible; any other
        // value leaves them as the layout defines them.
        if (appConfig.otherShow == 1) {
            binding.llLoginWechat.visibility = View.VISIBLE
            binding.llLoginQq.visibility = View.VISIBLE
        }

        binding.ivClose.setOnClickListener {
            cancel()
        }
        binding.llLoginHuawei.setThrottledClickListener {
            startLogin(DEFAULT_LOGIN_TYPE)
        }
        binding.llLoginWechat.setThrottledClickListener {
            startLogin(1)
        }
        binding.llLoginQq.setThrottledClickListener {
            startLogin(2)
        }

        // 准备要显示的文本
        val fullText: String = binding.tvLoginAgreement.text.toString()
        val userAgreementText: String = context.getString(R.string.text_agreement_user)
        val privacyAgreementText: String = context.getString(R.string.text_agreement_privacy)
        // Both phrases must occur in the layout's agreement text: indexOf returns -1 otherwise,
        // and the span would then start before the text.
        val userAgreementStart: Int = fullText.indexOf(userAgreementText)
        val privacyAgreementStart: Int = fullText.indexOf(privacyAgreementText)
        // Ends are exclusive, so a phrase found at 5 with length 6 gets the span 5 until 11.
        val userAgreementEnd: Int = userAgreementStart + userAgreementText.length
        val privacyEnd: Int = privacyAgreementStart + privacyAgreementText.length
        val spannableText: SpannableStringBuilder =
            SpannableStringBuilder(fullText).apply {
                val userAgreementSpan: UserAgreementClickableSpan = UserAgreementClickableSpan(activity)
                setSpan(userAgreementSpan, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // 设置隐私协议的可点击范围
                val privacySpan: PrivacyClickableSpan = PrivacyClickableSpan(activity)
                setSpan(privacySpan, privacyAgreementStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        // 将 SpannableStringBuilder 设置给 TextView
        binding.tvLoginAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.tvLoginAgreement.text = spannableText
        // A transparent highlight keeps a tapped link from being tinted.
        binding.tvLoginAgreement.highlightColor = Color.TRANSPARENT
        // Restores the box state from MMKV key "login_check_agreement", which is unticked when
        // nothing is stored.
        binding.cbLoginAgreement.isChecked = MMkvSPUtils.getMmkv().getBoolean("login_check_agreement", false)
        binding.cbLoginAgreement.setOnCheckedChangeListener(AgreementCheckListener())
    }


    private fun startLogin(loginType: Int) {
        if (!binding.cbLoginAgreement.isChecked) {
            // Closes any earlier prompt before making a new one, so repeated taps do not stack
            // popups.
            agreementDialog?.cancel()
            agreementDialog = PopupDialog(
                context, activity,
                {
                    // The box is ticked before login starts, so the check listener sees the change
                    // and a later tap skips the prompt.
                    binding.cbLoginAgreement.isChecked = true
                    launchLogin(loginType)
                }
            )
            agreementDialog?.show()
        } else {
            launchLogin(loginType)
        }
    }

    /**
     * Types other than 0, 1 and 2 do nothing. The loading dialog is shown before login starts.
     */
    private fun launchLogin(loginType: Int) {
        // loginCallback is passed on as given, even when it is null.
        when (loginType) {
            DEFAULT_LOGIN_TYPE -> {
                loadingDialog?.show()
                LoginUtils.login(
                    activity, DEFAULT_LOGIN_TYPE,
                    loginCallback
                )
            }

            1 -> {
                loadingDialog?.show()
                LoginUtils.login(
                    activity, 1,
                    loginCallback
                )
            }

            2 -> {
                loadingDialog?.show()
                LoginUtils.login(
                    activity, 2,
                    loginCallback
                )
            }
        }
    }

    companion object {
        const val DEFAULT_LOGIN_TYPE = 0
    }
}
