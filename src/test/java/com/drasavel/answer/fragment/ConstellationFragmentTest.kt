/*
 * Robolectric tests open the home screen's constellation tab against a local test server and check
 * what a user sees and which screen or dialog each tap leads to. setUp clears the static login
 * state so that each test starts logged out in memory. A test then either stays logged out and
 * dismisses the start-up login dialog, or logs in through quickLogin and may replace the user's
 * privileges on the server. Helpers walk view trees to find texts, wait on the main looper with
 * awaitMain until the sign list is bound, and sample the logo bitmap. The tests cover the daily
 * sign list (free, gated, trial and sharing cases) and the match tab's pair result and sign
 * picker.
 */
package com.drasavel.answer.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.activity.MemberActivity
import com.drasavel.answer.activity.ShareActivity
import com.drasavel.answer.awaitMain
import com.drasavel.answer.bean.ShareDataBean
import com.drasavel.answer.dialog.LoginDialog
import com.drasavel.answer.latestToast
import com.drasavel.answer.quickLogin
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import util.ResponseUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConstellationFragmentTest {
    /**
     * A getter, not a stored value, so each access returns the application Robolectric created for
     * the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun str(id: Int) = app.getString(id)

    @Before
    fun setUp() {
        // ResponseUtils.loginInfo and LoginUtils.callback are static state that would otherwise
        // carry a login or a callback over from an earlier test.
        TestServer.start()
        ResponseUtils.loginInfo = null
        LoginUtils.callback = null
    }

    /**
     * The !! calls make a missing resource fail at once with a NullPointerException instead of
     * later in an assertion.
     */
    private fun data(name: String) = JsonParser.parseReader(
        javaClass.classLoader!!.getResourceAsStream("standin/server/data/$name.json")!!.reader()
    )

    /** Today's summary of each sign is one of its entries in the server's data. */
    private fun summaries(sign: Int) = data("constellation").asJsonArray[sign].asJsonObject["summaries"].asJsonArray.map { it.asString }

    /**
     * Depth-first with each parent before its children, so a ViewGroup holding two TextViews gives
     * a list of three views.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * True only while the dialog is showing and at least one TextView in its window has exactly
     * this text.
     */
    private fun Dialog.shows(text: String) =
        isShowing && views(window!!.decorView).filterIsInstance<TextView>().any { it.text.toString() == text }

    /** Logs in through the app's own login step; [privileges] (JSON) are then set on the server for this user. */
    private fun logIn(privileges: String? = null) {
        // quickLogin returns the server-side user id, which addresses the test endpoint for
        // privileges.
        val id = quickLogin("Star")
        // With null, no PUT is sent and the user keeps the privileges the server gave at login.
        privileges?.let {
            TestServer.call("PUT", "/__test/users/$id/privileges", it)
        }
    }

    /** Starts the home screen, closes the start-up login prompt of a logged-out user and opens tab 1. */
    private fun openTab(loggedIn: Boolean): Pair<MainActivity, ConstellationFragment> {
        // setup() takes the activity through create, start and resume, so the tab views exist
        // before the click.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (!loggedIn) {
            // The login dialog may appear only after posted main-thread work, so the test waits
            // for it; dismissing it means later getLatestDialog checks see only dialogs that the
            // test's own taps cause.
            awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog().dismiss()
        }
        activity.findViewById<View>(R.id.ll_tab_constellation).performClick()
        // single() fails the test unless the tab added exactly one ConstellationFragment.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ConstellationFragment>().single()
        return activity to fragment
    }

    /**
     * The signs come from a server reply, so the test waits both for the logo to become visible
     * and for all 12 rows to be bound before it taps or reads any row.
     */
    private fun ConstellationFragment.awaitSigns() =
        awaitMain { binding.ivConstellationLogo.visibility == View.VISIBLE && binding.listType.childCount == 12 }

    private fun ConstellationFragment.row(position: Int) = binding.listType.getChildAt(position)

    /**
     * Reads the centre pixel of the logo's background; for a 100x100 bitmap that is (50, 50). The
     * cast fails if the background is not a BitmapDrawable.
     */
    private fun ConstellationFragment.logoColor() =
        (binding.ivConstellationLogo.background as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun theFreeFirstSignIsShown() {
        val (_, fragment) = openTab(loggedIn = false)
        fragment.awaitSigns()
        val first = fragment.row(0)
        assertEquals(str(R.string.text_constellation_baiyang), first.findViewById<TextView>(R.id.tv_type_name).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.iv_type_check).visibility)
        // The check mark of an unselected row is INVISIBLE, not GONE, and the test pins that.
        assertEquals(View.INVISIBLE, fragment.row(1).findViewById<View>(R.id.iv_type_check).visibility)
        assertEquals(str(R.string.text_constellation_baiyang_full), fragment.binding.tvConstellationName.text.toString())
        // The detail may be any one of the sign's summaries, so membership is checked, not
        // equality.
        assertTrue(fragment.binding.tvConstellationDetail.text.toString() in summaries(0))
        assertEquals(Color.rgb(0xE5, 0x39, 0x35), fragment.logoColor())
    }

    @Test
    fun aGatedSignAsksLoggedOutUsersToLogIn() {
        val (activity, fragment) = openTab(loggedIn = false)
        fragment.awaitSigns()
        // Row 3 is gated: a logged-out tap only opens the LoginDialog with the free-use text, and
        // the selection, the header name and the started activities all stay unchanged.
        fragment.row(3).performClick()
        assertTrue(ShadowDialog.getLatestDialog().let { it is LoginDialog && it.shows(str(R.string.text_constellation_free_use)) })
        assertEquals(0, fragment.adapter.selectedPosition)
        assertEquals(str(R.string.text_constellation_baiyang_full), fragment.binding.tvConstellationName.text.toString())
        // nextStartedActivity takes the next started intent from the queue; null means none was
        // started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aGatedSignSendsUsersWhoseTrialEndedToTheMemberPage() {
        logIn()
        // The first start grants the constellation trial; the server then lets it run out.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Building MainActivity once after login grants the trial; the test waits until
        // ResponseUtils reports it active before expiring it.
        awaitMain { ResponseUtils.isTrialActive() }
        // Replaces the user's privileges with one type 1 entry whose validTime lies long in the
        // past, so the trial has ended on the server.
        TestServer.call(
            "PUT", "/__test/users/" + MMkvSPUtils.decodeString("user_account_id", "") + "/privileges",
            """[{"type":1,"privilege":0,"validTime":"2000-01-01 00:00:00"}]"""
        )
        val (activity, fragment) = openTab(loggedIn = true)
        // The second start must bring the ended trial into the app's state; tapping earlier could
        // still find an active trial.
        awaitMain { !ResponseUtils.isTrialActive() }
        fragment.awaitSigns()
        // With the trial ended, a gated sign starts MemberActivity instead of showing a dialog,
        // and row 0 stays selected.
        fragment.row(5).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MemberActivity::class.java.name, started.component!!.className)
        assertEquals("白羊", started.getStringExtra("umengFrom"))
        assertEquals(0, fragment.adapter.selectedPosition)
    }

    @Test
    fun trialUsersReadAnotherSignAndShareIt() {
        logIn()
        val (activity, fragment) = openTab(loggedIn = true)
        // A tap before the list has loaded does nothing.
        fragment.binding.tvShare.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // The default of true means this waits until the flag is stored as false; the tap on row 1
        // then shows the experience toast and stores true.
        awaitMain { ResponseUtils.isTrialActive() && !MMkvSPUtils.decodeBool("show_experience_toast", true) }
        fragment.awaitSigns()

        // A trial user can select row 1: the header switches to that sign's full name, one of its
        // summaries and its own logo colour.
        fragment.row(1).performClick()
        assertEquals(str(R.string.text_had_receive_experience), latestToast())
        assertTrue(MMkvSPUtils.decodeBool("show_experience_toast", false))
        assertEquals(1, fragment.adapter.selectedPosition)
        assertEquals(str(R.string.text_constellation_jinniu_full), fragment.binding.tvConstellationName.text.toString())
        assertTrue(fragment.binding.tvConstellationDetail.text.toString() in summaries(1))
        assertEquals(Color.rgb(0x8D, 0x6E, 0x63), fragment.logoColor())

        // Advances the paused main looper by two seconds, so work posted with a delay up to then
        // runs before the share tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        fragment.binding.tvShare.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, started.component!!.className)
        // The share bean carries type 1, the full sign name and exactly the detail text shown on
        // screen.
        val bean = started.getParcelableExtra("extra_share", ShareDataBean::class.java)!!
        assertEquals(1, bean.type)
        assertEquals(str(R.string.text_constellation_jinniu_full), bean.constellationName)
        assertEquals(fragment.binding.tvConstellationDetail.text.toString(), bean.content)
    }

    @Test
    fun theMatchTabShowsThePairAndAnotherSignCanBePicked() {
        logIn()
        val (_, fragment) = openTab(loggedIn = true)
        val b = fragment.binding
        // The right item of the tab view switches to the match view: the daily part becomes GONE
        // and the mate part VISIBLE.
        fragment.binding.tabView.binding.llRightItem.performClick()
        assertEquals(View.GONE, b.clConstellationDaily.visibility)
        assertEquals(View.VISIBLE, b.clConstellationMate.visibility)
        awaitMain { b.tvMatePercent.text.isNotEmpty() }
        // The expected texts for the default pair come from the "air-air" entry of the pair data.
        val airAir = data("pair").asJsonObject["air-air"].asJsonObject
        assertTrue(b.tvMatePercent.text.matches(Regex("\\d+%")))
        val title = b.tvMateResultTitle.text as Spanned
        assertEquals("“" + airAir["describe"].asString + "”", title.toString())
        val grey = title.getSpans(0, title.length, ForegroundColorSpan::class.java)
        // Exactly the first and last characters, the two quote marks, are grey: a describe of 4
        // characters gives a title of 6 with spans starting at 0 and 5.
        assertEquals(listOf(0, title.length - 1), grey.map { title.getSpanStart(it) }.sorted())
        assertTrue(grey.all { it.foregroundColor == app.getColor(R.color.col_ff828282) })
        // The content joins suggest and notice with one blank line.
        assertEquals(airAir["suggest"].asString + "\n\n" + airAir["notice"].asString, b.tvMateResultContent.text.toString())

        // Tapping the left name opens a popup list; the arrow turns to 180 while it shows and back
        // to 0 when it closes.
        b.tvMateLeftName.performClick()
        val popup = shadowOf(app).latestPopupWindow
        assertNotNull(popup)
        awaitMain { popup.isShowing && b.ivMateLeftArrow.rotation == 180f }
        val list = views(popup.contentView).filterIsInstance<RecyclerView>().single()
        awaitMain { list.childCount > 5 }
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_mate_list_item_name) }
        assertEquals(str(R.string.text_constellation_shuiping), names[0].text.toString())
        // The list starts at this sign and marks the current choice with a visible check.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.tv_mate_list_item_check).visibility)
        val before = b.tvMatePercent.text.toString()
        names.first { it.text.toString() == str(R.string.text_constellation_shizi) }.performClick()
        awaitMain { b.tvMateLeftName.text.toString() == str(R.string.text_constellation_shizi) }
        // Picking this sign stores index 4 as the left sign in mateBody.
        assertEquals(4, fragment.mateBody.men)
        // The assertion passes when the percent, the title or both changed after the new pair
        // loaded.
        assertFalse(b.tvMatePercent.text.toString() == before && b.tvMateResultTitle.text.toString() == title.toString())
        awaitMain { !popup.isShowing && b.ivMateLeftArrow.rotation == 0f }
    }

    @Test
    fun loggedOutUsersPickingAMateSignAreAskedToLogIn() {
        val (_, fragment) = openTab(loggedIn = false)
        fragment.binding.tabView.binding.llRightItem.performClick()
        fragment.binding.ivMateRightArrow.performClick()
        val popup = shadowOf(app).latestPopupWindow
        awaitMain { popup.isShowing }
        val list = views(popup.contentView).filterIsInstance<RecyclerView>().single()
        awaitMain { list.childCount > 3 }
        assertEquals(str(R.string.text_constellation_shuangzi), list.getChildAt(0).findViewById<TextView>(R.id.tv_mate_list_item_name).text.toString())
        // For a logged-out user, picking row 3 of the right list only opens the LoginDialog with
        // the mate trial text; mateBody.women stays 2 and the right name is unchanged.
        list.getChildAt(3).findViewById<View>(R.id.tv_mate_list_item_name).performClick()
        assertTrue(ShadowDialog.getLatestDialog().let { it is LoginDialog && it.shows(str(R.string.text_constellation_mate_trail)) })
        assertEquals(2, fragment.mateBody.women)
        assertEquals(str(R.string.text_constellation_shuangzi), fragment.binding.tvMateRightName.text.toString())
    }
}
