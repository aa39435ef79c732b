package app.widget

import android.app.Activity
import android.text.style.ClickableSpan
import android.view.View
import app.viewext.LocaleUtils
import dialog.WebViewDialog

/**
 * The "privacy policy" phrase: opens the privacy page in the app's language.
 */
class PrivacyClickableSpan(private val activity: Activity) : ClickableSpan() {
    override fun onClick(widget: View) {
        WebViewDialog(activity, "http://203.0.113.10:1011/solve" + LocaleUtils.getLanguageSuffix() + "-google.html").show()
    }
}
