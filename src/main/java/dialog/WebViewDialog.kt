package dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.drasavel.answer.R

/**
 * Shows one web page (agreements, usage rules) over the screen; back or a tap outside closes it.
 */
class WebViewDialog(activity: Activity, url: String) : Dialog(activity, R.style.CommonDialogStyle) {
    init {
        val webView = WebView(activity)
        // Links stay inside the dialog instead of opening a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setCanceledOnTouchOutside(true)
        webView.loadUrl(url)
    }
}
