/*
 * Tests LoginDialog on a bare AppCompatActivity and, in the last test, as MainActivity shows it at
 * start. setUp starts TestServer, sets a config with otherShow = 1 and clears the static login
 * state, so each dialog reads only the config a test chooses. opener appends every flag the dialog
 * reports to results, which tests compare against lists. A login row checks the agreement box
 * first: unticked, it opens a PopupDialog whose agree button ticks and stores the box and then
 * carries on with the same login. The final test hands a WeChat code to WXEntryActivity and
 * follows it to the stored user and the reopened account menu.
 */
package com.drasavel.answer.dialog

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.listener.PopupDialog
import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.awaitMain
import com.drasavel.answer.latestToast
import com.drasavel.answer.wxapi.WXEntryActivity
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_http.bean.LoginInfoBean
import com.drasavel.lib_member.user.LoginState
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import config.AppConfigHolder
import dialog.WebViewDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import util.ResponseUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginDialogTest {
    private lateinit var activity: AppCompatActivity
    /**
     * Flags reported through onResult, in arrival order; an empty list means no login result was
     * reported.
     */
    private val results = mutableListOf<Int>()
    private val opener = object : LoginUtils.LoginCallback {
        override fun onResult(flag: Int) {
            results += flag
        }
    }

    @Before
    fun setUp() {
        TestServer.start()
        // Most tests want the third-party rows visible; the first test overrides this.
        AppConfigHolder.appConfig = AppConfigBean().apply { otherShow = 1 }
        ResponseUtils.loginInfo = null
        LoginUtils.callback = null
        LoginState.tencent = null
        LoginState.listener = null
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Each call builds and shows a fresh dialog with opener as its callback.
     */
    private fun open() = LoginDialog(activity, activity, opener).apply { show() }

    /** Clicks a debounced row (1 s debounce, shared by all views). */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun choicesFollowTheConfigAndCloseClosesTheDialog() {
        // A default AppConfigBean leaves all three third-party rows hidden.
        AppConfigHolder.appConfig = AppConfigBean()
        val plain = open()
        assertEquals(View.GONE, plain.findViewById<View>(R.id.ll_login_huawei).visibility)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.ll_login_wechat).visibility)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.ll_login_qq).visibility)
        plain.dismiss()

        // No config from the server in this run: the stored copy decides.
        AppConfigHolder.appConfig = null
        // With no config in AppConfigHolder, the copy stored in MMKV under "app_config" is read
        // instead.
        MMkvSPUtils.encodeParcelable("app_config", AppConfigBean().apply { otherShow = 1 })
        val dialog = open()
        // The Huawei row stays hidden even with otherShow = 1; only WeChat and QQ follow it.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ll_login_huawei).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_login_wechat).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_login_qq).visibility)

        // The close icon is clicked directly, and closing needs no idle afterwards.
        dialog.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun loginAsksToAgreeFirstThenStoresTheTickAndQqCancelReportsFailure() {
        val dialog = open()
        val box = dialog.findViewById<CheckBox>(R.id.cb_login_agreement)
        assertFalse(box.isChecked)

        // Unticked: the row asks to agree; closing that prompt does nothing.
        tap(dialog.findViewById(R.id.ll_login_qq))
        val first = ShadowDialog.getLatestDialog() as PopupDialog
        first.findViewById<View>(R.id.tv_popup_cancel).performClick()
        assertFalse(first.isShowing)
        assertFalse(box.isChecked)
        // Declining the prompt neither ticks the box nor reports any result.
        assertTrue(results.isEmpty())

        // Agree ticks the box (stored) and goes on with the same row: QQ answers cancelled here.
        tap(dialog.findViewById(R.id.ll_login_qq))
        val prompt = ShadowDialog.getLatestDialog() as PopupDialog
        prompt.findViewById<View>(R.id.tv_popup_agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(box.isChecked)
        assertTrue(MMkvSPUtils.getBoolean("login_check_agreement", false))
        // The loading dialog stays up after QQ has answered; it is hidden only when the login
        // dialog is cancelled below.
        assertTrue(dialog.loadingDialog!!.isShowing)
        // The callback received exactly one flag, 2, for the cancelled QQ answer.
        assertEquals(listOf(2), results)

        // The tick is restored in the next login dialog.
        dialog.cancel()
        assertFalse(dialog.loadingDialog!!.isShowing)
        // The stored tick makes a newly built dialog start with the box checked.
        assertTrue(open().findViewById<CheckBox>(R.id.cb_login_agreement).isChecked)
    }

    @Test
    fun agreementPhrasesOpenTheirPages() {
        val text = open().findViewById<TextView>(R.id.tv_login_agreement)
        val spanned = text.text as Spanned
        val spans = spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .sortedBy { spanned.getSpanStart(it) }
        val urls = spans.map { span ->
            span.onClick(text)
            // Each span click opens its own WebViewDialog, so the newest dialog is the page this
            // span opened.
            val page = ShadowDialog.getLatestDialog() as WebViewDialog
            val web = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            shadowOf(web).lastLoadedUrl
        }
        assertEquals(
            listOf("http://203.0.113.10:1011/solve-server-en.html", "http://203.0.113.10:1011/solve-en-google.html"),
            urls
        )
    }

    @Test
    fun startPromptQqCancelFailsThenWeChatHandBackLogsInAndReopensTheMenu() {
        AppConfigHolder.appConfig = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity shows the login dialog on its own after start, so this waits for it.
        awaitMain { ShadowDialog.getShownDialogs().any { it is LoginDialog && it.isShowing } }
        val login = ShadowDialog.getShownDialogs().first { it is LoginDialog } as LoginDialog
        // Ticking the box directly lets the taps below go straight to the login without the
        // agreement prompt.
        login.findViewById<CheckBox>(R.id.cb_login_agreement).isChecked = true

        // QQ: the stand-in answers cancelled.
        tap(login.findViewById(R.id.ll_login_qq))
        assertEquals(main.getString(R.string.text_login_fail), latestToast())
        assertFalse(login.loadingDialog!!.isShowing)
        // A failed login hides the loading dialog but keeps the login dialog open for another
        // choice.
        assertTrue(login.isShowing)

        // WeChat: the WeChat app hands the code back to WXEntryActivity.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(SendAuth.Resp().apply { errCode = 0; code = "code-from-wechat" })
        // WXEntryActivity finishes as soon as it has handed the result on.
        assertTrue(entry.isFinishing)
        awaitMain { ShadowDialog.getShownDialogs().any { it is AccountDialog && it.isShowing } }
        assertFalse(login.isShowing)

        val user = MMkvSPUtils.getObject("user_info", LoginInfoBean::class.java, LoginInfoBean())
        // The server gives the new user a nickname starting with "Guest ".
        assertTrue(user.nickname.startsWith("Guest "))
        assertEquals(user.userId, MMkvSPUtils.decodeString("user_account_id", ""))
        assertEquals(user.authToken, MMkvSPUtils.decodeString("user_token", ""))
        assertTrue(user.authToken.isNotEmpty())
        // The same user id is in MMKV and in the in-memory ResponseUtils.loginInfo.
        assertEquals(user.userId, ResponseUtils.loginInfo!!.userId)
        val menu = ShadowDialog.getShownDialogs().last { it is AccountDialog }
        assertEquals(user.nickname, menu.findViewById<TextView>(R.id.tv_nickname).text.toString())
    }
}
