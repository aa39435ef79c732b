package app.widget

import android.app.Activity
import android.text.style.ClickableSpan
import android.view.View
import app.viewext.LocaleUtils
import dialog.WebViewDialog

/**
 * The "user agreement" phrase: opens the agreement page in the app's language.
 */
class UserAgreementClickableSpan(private val activity: Activity) : ClickableSpan() {
    override fun onClick(widget: View) {
        WebViewDialog(activity, "http://203.0.113.10:1011/solve-server" + LocaleUtils.getLanguageSuffix() + ".html").show()
    }
}
