/*
 * Builds the login-agreement prompt when the dialog is created: the sentence from the layout gets
 * two tappable phrases that open the agreement pages, and the agree and cancel buttons are wired.
 * The agree button's behaviour comes from MultiClickListener with type 1.
 */
package app.ui.listener

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import app.widget.PrivacyClickableSpan
import app.widget.UserAgreementClickableSpan
import com.drasavel.answer.R
import com.drasavel.answer.databinding.DialogLoginAgreementBinding

/**
 * Asks to agree to the login agreement before a login starts. Agree closes the prompt and runs
 * [callback]; cancel only closes it.
 */
class PopupDialog(
    context: Context,
    private val activity: Activity,
    @JvmField val callback: () -> Unit
) : Dialog(context, R.style.CommonDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DialogLoginAgreementBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The agreement sentence holds both agreement names; each opens its page.
        val fullText = binding.tvPopupAgreement.text.toString()
        val userText = context.getString(R.string.text_agreement_user)
        val privacyText = context.getString(R.string.text_agreement_privacy)
        // Each phrase is located by its first occurrence in the layout's sentence, so that
        // sentence must contain both resource strings for the spans to land on them.
        val userStart = fullText.indexOf(userText)
        val privacyStart = fullText.indexOf(privacyText)
        binding.tvPopupAgreement.text = SpannableStringBuilder(fullText).apply {
            setSpan(UserAgreementClickableSpan(activity), userStart, userStart + userText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(PrivacyClickableSpan(activity), privacyStart, privacyStart + privacyText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans; the
        // transparent highlight keeps a tapped phrase from being tinted.
        binding.tvPopupAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.tvPopupAgreement.highlightColor = Color.TRANSPARENT

        binding.tvPopupAgree.setOnClickListener(MultiClickListener(this, 1))
        binding.tvPopupCancel.setOnClickListener { cancel() }
    }

    companion object {
        @JvmField
        var flag = 0
    }
}
