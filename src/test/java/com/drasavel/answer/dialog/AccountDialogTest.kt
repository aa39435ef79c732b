/*
 * Exercises the account menu opened from MainActivity: the avatar when logged out and in, the push
 * switch and language setting, the about page, the member row, logout and account cancellation.
 * setUp starts the shared TestServer, clears the static config, login info and login callback,
 * then builds MainActivity and drains its start-up work. Every click on a debounced view goes
 * through tap, which first moves the clock two seconds so the one-second window has closed. logIn
 * hands a successful WeChat result to WXEntryActivity and waits for the token to reach MMKV; most
 * assertions read the user fields stored there.
 */
package com.drasavel.answer.dialog

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.listener.PopupDialog
import app.viewext.LocaleUtils
import com.blankj.utilcode.util.ActivityUtils
import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.activity.MemberActivity
import com.drasavel.answer.awaitMain
import com.drasavel.answer.latestToast
import com.drasavel.answer.wxapi.WXEntryActivity
import com.drasavel.lib_http.bean.LoginInfoBean
import com.drasavel.lib_http.interceptor.ParamInterceptor
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import config.AppConfigHolder
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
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

/** The account menu, opened from the home screen's menu button. */
@RunWith(RobolectricTestRunner::class)
class AccountDialogTest {
    /**
     * The home screen under test, rebuilt in each setUp.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        TestServer.start()
        // These static holders outlive a single test, so they are reset to start with no cached
        // config, no logged-in user and no pending login callback.
        AppConfigHolder.appConfig = null
        ResponseUtils.loginInfo = null
        LoginUtils.callback = null
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains work the activity posted to the main looper while starting, such as dialogs it
        // shows.
        idle()
    }

    /**
     * Runs only tasks that are already due; unlike tap, it does not move the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks a debounced view (one 1 s debounce shared by all views). */
    private fun tap(view: View) {
        // Two seconds is more than the one-second debounce, so a click just before does not
        // swallow this one; the idle afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
        idle()
    }

    /** A WeChat login handed back to the app (see LoginDialogTest). */
    private fun logIn(): LoginInfoBean {
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            .onResp(SendAuth.Resp().apply { errCode = 0; code = "code-account-menu" })
        // The login call to the server is asynchronous, so this polls until the token has been
        // stored.
        awaitMain { MMkvSPUtils.decodeString("user_token", "").isNotEmpty() }
        // Returns an empty LoginInfoBean when no user was stored.
        return MMkvSPUtils.getObject("user_info", LoginInfoBean::class.java, LoginInfoBean())
    }

    private fun openMenu(): AccountDialog {
        tap(main.findViewById(R.id.btn_menu))
        // The shown-dialog list keeps earlier menus too, so the last AccountDialog is the one this
        // tap just opened.
        return ShadowDialog.getShownDialogs().last { it is AccountDialog } as AccountDialog
    }

    private fun loginDialog() = ShadowDialog.getShownDialogs().last { it is LoginDialog } as LoginDialog

    private fun AccountDialog.click(id: Int) {
        tap(findViewById(id))
    }

    @Test
    fun avatarOpensLoginWhenLoggedOutAndTheInfoPageWhenLoggedIn() {
        val loggedOut = openMenu()
        loggedOut.click(R.id.ll_avatar)
        assertTrue(ShadowDialog.getShownDialogs().any { it is LoginDialog && it.isShowing })
        // The logged-out menu is closed first so the later openMenu finds a fresh menu built for
        // the logged-in user.
        loggedOut.cancel()

        val user = logIn()
        val menu = openMenu()
        assertEquals(user.nickname, menu.findViewById<TextView>(R.id.tv_nickname).text.toString())
        menu.click(R.id.ll_avatar)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.include_account_info).visibility)
        assertEquals(user.nickname, menu.findViewById<TextView>(R.id.tv_info_nickname).text.toString())
        val idText = menu.findViewById<TextView>(R.id.tv_info_user_id).text.toString()
        assertEquals("ID: " + user.userId, idText)

        menu.click(R.id.ll_user_id_copy)
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy row copies the text exactly as displayed, "ID: " prefix included.
        assertEquals(idText, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(main.getString(R.string.text_copy_text_success), latestToast())
    }

    @Test
    fun pushSwitchAndLanguageAreStoredAndApplied() {
        val menu = openMenu()
        menu.click(R.id.fl_setting)
        val push = menu.findViewById<Switch>(R.id.switch_push_setting)
        assertTrue(push.isChecked)
        push.performClick()
        // Reading with a default of true means a false here can only come from the stored value
        // after the switch was turned off.
        assertFalse(MMkvSPUtils.getBoolean("setting_is_open_push", true))

        menu.click(R.id.ll_back)
        menu.click(R.id.fl_language)
        val list = menu.findViewById<RecyclerView>(R.id.rv_language)
        // A RecyclerView that has not been measured and laid out has no child rows, so it is given
        // fixed bounds to create the rows inspected below.
        list.measure(0, 0)
        list.layout(0, 0, 600, 2000)
        // English is the current language here: its row (index 2) is ticked.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById<View>(R.id.iv_language_check).visibility)
        // Row 1 is the entry the assertions below tie to Chinese with the TW country.
        list.getChildAt(1).performClick()
        // Two seconds lets the language change's posted and delayed work run, including the
        // restart that puts a new activity on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals("zh", MMkvSPUtils.decodeString("sp_language_type", ""))
        assertEquals("TW", MMkvSPUtils.decodeString("sp_country_type", ""))
        assertEquals("zh" to "TW", LocaleUtils.getLanguage() to LocaleUtils.getCountry())
        val top = ActivityUtils.getTopActivity()
        // A different top activity shows the home screen was replaced so the new locale takes
        // effect.
        assertNotSame(main, top)
        assertEquals("zh", top.resources.configuration.locales[0].language)

        // Requests carry the stored language (ParamInterceptor, as the app's client adds it).
        var sent: Request? = null
        // ParamInterceptor runs as an application interceptor; the network interceptor after it
        // records the final request, headers included, before it goes to TestServer.
        OkHttpClient.Builder().addInterceptor(ParamInterceptor())
            .addNetworkInterceptor { chain -> chain.request().also { sent = it }.let(chain::proceed) }
            .build().newCall(Request.Builder().url("http://127.0.0.1:${TestServer.port}/activity/config").build())
            .execute().close()
        assertEquals("zh" to "TW", sent!!.header("language") to sent!!.header("country"))
    }

    @Test
    fun aboutShowsVersionMailAndAgreementPages() {
        val menu = openMenu()
        menu.click(R.id.fl_about_us)
        // The version line is formatted from the text_app_version string with "1.2.5".
        assertEquals(main.getString(R.string.text_app_version, "1.2.5"),
            menu.findViewById<TextView>(R.id.tv_version).text.toString())

        menu.click(R.id.tv_about_e_mail)
        // The mail intent is read from the application's shadow, not the activity's.
        val mail = shadowOf(main.application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + main.getString(R.string.text_feedback_mail), mail.dataString)

        val web = menu.findViewById<WebView>(R.id.wb_agreement)
        menu.click(R.id.fl_agreement_user)
        assertEquals("http://203.0.113.10:1011/solve-server-en.html", shadowOf(web).lastLoadedUrl)
        // Back on the open agreement page returns to the about page instead of closing the menu.
        menu.onBackPressed()
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.include_account_about).visibility)
        menu.click(R.id.fl_agreement_privacy)
        assertEquals("http://203.0.113.10:1011/solve-en-google.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun memberRowLogoutAndAccountCancel() {
        val loggedOut = openMenu()
        loggedOut.click(R.id.fl_member)
        // The member row opens MemberActivity even while logged out.
        assertEquals(MemberActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The home screen's login dialog, its agreement ticked, then the login.
        loggedOut.click(R.id.ll_avatar)
        // Ticking the box and cancelling leaves the "login_check_agreement" flag that the check
        // after logIn expects to find set.
        loginDialog().findViewById<CheckBox>(R.id.cb_login_agreement).isChecked = true
        loginDialog().cancel()
        loggedOut.cancel()
        logIn()
        assertTrue(MMkvSPUtils.getBoolean("login_check_agreement", false))
        val pager = main.findViewById<ViewPager2>(R.id.viewpager)
        // Moving to the message tab, index 2, lets the logout below be seen resetting the pager to
        // tab 0.
        tap(main.findViewById(R.id.ll_tab_message))
        assertEquals(2, pager.currentItem)
        var menu = openMenu()
        menu.click(R.id.ll_avatar)
        menu.click(R.id.fl_logout)
        // The confirmation dialog is the newest shown dialog after the logout row.
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        assertFalse(menu.isShowing)
        assertEquals(main.getString(R.string.text_logout_tip), latestToast())
        for (key in listOf("user_info", "user_token", "user_account_id")) {
            assertEquals("", MMkvSPUtils.decodeString(key, ""))
        }
        // Logout also clears the stored agreement tick, which is why the next login dialog starts
        // unticked.
        assertFalse(MMkvSPUtils.getBoolean("login_check_agreement", false))
        assertEquals(0, pager.currentItem)
        // The next login asks to agree first.
        menu = openMenu()
        menu.click(R.id.ll_avatar)
        assertFalse(loginDialog().findViewById<CheckBox>(R.id.cb_login_agreement).isChecked)
        tap(loginDialog().findViewById(R.id.ll_login_qq))
        // With the box unticked, the QQ row opens a PopupDialog asking for agreement instead of
        // starting a login.
        assertTrue(ShadowDialog.getLatestDialog() is PopupDialog)
        ShadowDialog.getLatestDialog().cancel()
        loginDialog().cancel()
        menu.cancel()

        // Cancel account: two confirmations, then the server deletes the user and the app logs out.
        logIn()
        val token = MMkvSPUtils.decodeString("user_token", "")
        menu = openMenu()
        menu.click(R.id.ll_avatar)
        menu.click(R.id.fl_cancel_account)
        val first = ShadowDialog.getLatestDialog() as AccountCancelDialog
        // The first confirmation is the cancel dialog's own button; the second is a generic
        // confirm dialog tapped after the debounce.
        first.findViewById<View>(R.id.tv_account_cancel_confirm).performClick()
        idle()
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        // Deleting the account is a server call, so this waits until the app has cleared the
        // stored token.
        awaitMain { MMkvSPUtils.decodeString("user_token", "").isEmpty() }
        assertFalse(menu.isShowing)
        assertFalse(first.isShowing)
        // The old token no longer names a user on the server.
        assertTrue(TestServer.call("GET", "/member/privilege", null, token).contains("\"status\":22"))
    }
}
