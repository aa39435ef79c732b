/*
 * Robolectric tests that drive the home screen against TestServer. They cover the launch from
 * splash to home, the date header and the remembered tab, and the offline page with its retry.
 * They also cover the login prompt that follows the config, the login and membership gates in
 * front of the answer analysis, and the member and menu buttons. Tests build activities through
 * Robolectric and move the main looper's clock forward so that delayed work fires. home() is the
 * shared entry: it runs the splash, then builds MainActivity from the intent the splash started.
 */
package com.drasavel.answer.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.awaitMain
import com.drasavel.answer.databinding.ActivityAnalysisBinding
import com.drasavel.answer.dialog.AccountDialog
import com.drasavel.answer.dialog.LoginDialog
import com.drasavel.answer.fragment.AnswerFragment
import com.drasavel.answer.quickLogin
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import config.AppConfigHolder
import net.melsatia.SyncDataObserver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import util.ResponseUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        TestServer.start()
        // These static holders outlive any one activity, so each is reset to null here; otherwise
        // one test's login, config or login callback would be seen by the next.
        ResponseUtils.loginInfo = null
        AppConfigHolder.appConfig = null
        LoginUtils.callback = null
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that span, so
     * posted delays elapse without real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** From the start: the splash (agreement given before) counts down to the home screen it opens. */
    private fun home(): MainActivity {
        MMkvSPUtils.getMmkv().encodeBool("is_agree_privacy", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 2500 ms of looper time lets the splash countdown finish and start the next screen.
        idle(2500)
        // nextStartedActivity removes the intent from the shadow's queue, so MainActivity is built
        // with exactly the extras the splash passed.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /**
     * The safe cast yields null when no dialog exists or the latest one is another type, so
     * polling conditions can call this without throwing.
     */
    private fun loginDialog() = ShadowDialog.getLatestDialog() as? LoginDialog

    /**
     * Each call consumes one started intent; a second call returns the next one, or null when
     * there is none.
     */
    private fun started(activity: MainActivity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun homeShowsDateAndSwitchesTabs() {
        // Built directly, without the splash, so no intent extras reach the screen.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val b = activity.binding
        // Expects today's day of the month with no padding, e.g. "7" on the seventh.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DATE).toString(), b.tvDateDay.text.toString())
        assertEquals(0, b.viewpager.currentItem)
        // The message tab maps to page index 2 of the view pager.
        activity.findViewById<View>(com.drasavel.answer.R.id.ll_tab_message).performClick()
        assertEquals(2, b.viewpager.currentItem)
        // The chosen tab index is stored under "home_tab_check"; getInt takes the default value
        // first.
        assertEquals(2, MMkvSPUtils.getInt(0, "home_tab_check"))
        controller.pause().stop().destroy()
        // A fresh instance after destroy must open on the stored index 2, not the default 0.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, again.binding.viewpager.currentItem)
    }

    @Test
    fun noNetworkShowsErrorPageAndRetryBringsContentBack() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so that connectivity can be restored before the retry.
        val network = connectivity.activeNetworkInfo
        // A null active network makes the device look offline while home() starts.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val b = home().binding
        idle(1000)
        assertEquals(View.VISIBLE, b.clNetError.visibility)
        assertEquals(View.GONE, b.clMainContent.visibility)

        // Connectivity is restored before the tap, so the retry can bring the content back and
        // hide the error page.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        b.tvNetRetry.performClick()
        idle(100)
        assertEquals(View.GONE, b.clNetError.visibility)
        assertEquals(View.VISIBLE, b.clMainContent.visibility)
    }

    @Test
    fun withoutTokenTheLoginPromptOpensAfterTheConfig() {
        home()
        awaitMain { loginDialog()?.isShowing == true }
        val dialog = loginDialog()!!
        assertEquals(dialog.context.getString(R.string.text_login_more_fun), dialog.findViewById<TextView>(R.id.tv_login_title).text.toString())
        // The subtitle comes from the fetched app config; the next line rules out both sides being
        // empty.
        assertEquals(AppConfigHolder.appConfig!!.loginText, dialog.findViewById<TextView>(R.id.tv_login_sub_title).text.toString())
        assertTrue(AppConfigHolder.appConfig!!.loginText.isNotEmpty())
    }

    @Test
    fun hiddenTapToAnalysisAsksLoginThenMembershipThenShowsIt() {
        val activity = home()
        // single() fails unless exactly one AnswerFragment is attached.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<AnswerFragment>().single()
        fragment.binding.tvOpen.performClick()
        // Opening an answer loads answerBean and, with nobody logged in, also raises the login
        // dialog; both must hold before the test goes on.
        awaitMain { fragment.answerBean != null && loginDialog()?.isShowing == true }
        loginDialog()!!.cancel()
        val toAnalysis = fragment.binding.llToAnalysis

        // Still logged out, the analysis link asks for login again instead of opening anything.
        toAnalysis.performClick()
        assertTrue(loginDialog()!!.isShowing)
        loginDialog()!!.cancel()

        // quickLogin returns the user id that the server route below needs.
        val userId = quickLogin("Home tester")
        // Logged in without a membership, the link sends the user to MemberActivity, tagged under
        // "umengFrom".
        toAnalysis.performClick()
        val member = started(activity)
        assertEquals(MemberActivity::class.java.name, member.component?.className)
        assertEquals("答案解析", member.getStringExtra("umengFrom"))

        val token = MMkvSPUtils.decodeString("user_token", "")
        // Grants a privilege through the server's test-only route; the app sees it only after the
        // fetch below.
        TestServer.call("PUT", "/__test/users/$userId/privileges", """[{"type":0,"privilege":1}]""")
        var synced: Boolean? = null
        HttpEngine.getPrivilegeList(SyncDataObserver { synced = it })
        // synced becomes non-null once the observer reports, whether or not the sync succeeded.
        awaitMain { synced != null }
        toAnalysis.performClick()
        val intent = started(activity)
        assertEquals(AnalysisActivity::class.java.name, intent.component?.className)

        // The expected analysis is fetched straight from the server for the same answerId with the
        // user's token, to compare with what the screen shows.
        val expected = JSONObject(TestServer.call("POST", "/solve/analysis",
            """{"answerId":"${fragment.answerBean!!.answerId}"}""", token)).getJSONObject("data")
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it; this registers the music URL with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(expected.getString("music")), ShadowMediaPlayer.MediaInfo(1000, 0))
        val analysis = Robolectric.buildActivity(AnalysisActivity::class.java, intent).setup().get()
        val b = analysis.binding as ActivityAnalysisBinding
        // Waits for all three asynchronous loads: the text, the image as a bitmap, and the
        // prepared music.
        awaitMain { b.tvContent.text.isNotEmpty() && b.ivAnalysis.drawable is BitmapDrawable && analysis.isMusicReady }
        assertEquals(expected.getString("analysis"), b.tvContent.text.toString())
        b.ivMusicPlay.performClick()
        assertTrue(analysis.mediaPlayer!!.isPlaying)
        assertEquals(R.drawable.ic_music_pause, shadowOf(b.ivMusicPlay.background).createdFromResId)
        // 1100 ms of looper time runs past the registered 1000 ms length of the track before the
        // second tap.
        idle(1100)
        b.ivMusicPlay.performClick()
        assertEquals(R.drawable.ic_music_play, shadowOf(b.ivMusicPlay.background).createdFromResId)
    }

    @Test
    fun memberAndMenuButtonsOpenMemberCentreAndAccountMenu() {
        val activity = home()
        activity.binding.btnMember.performClick()
        val member = started(activity)
        assertEquals(MemberActivity::class.java.name, member.component?.className)
        assertEquals("会员中心", member.getStringExtra("umengFrom"))

        idle(1100)
        activity.binding.btnMenu.performClick()
        assertTrue((ShadowDialog.getLatestDialog() as AccountDialog).isShowing)
    }
}
