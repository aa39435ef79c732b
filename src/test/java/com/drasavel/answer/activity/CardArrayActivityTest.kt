/*
 * Drives CardArrayActivity, a three-card reading screen, through its input, main and result pages
 * against the test server. Logins are real quick-logins through LoginUtils, so the app stores them
 * as it would in use. setUp clears the static login info, app config and LoginUtils callback, so
 * no state from an earlier test in the same JVM carries over. Time moves only when a test advances
 * the main looper. The card flips are view Animations, so drawFlips also draws the faces as time
 * passes. startReading and pickThree must run in that order, because each expects the page the
 * previous step leaves.
 */
package com.drasavel.answer.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.awaitMain
import com.drasavel.answer.latestToast
import com.drasavel.answer.quickLogin
import com.drasavel.answer.view.BlankCardView
import com.drasavel.answer.view.TurnCardView
import com.drasavel.answer.vm.CardArrayViewModel
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import config.AppConfigHolder
import member.MemberSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class CardArrayActivityTest {

    /**
     * Set by open(); the page, cards and fanCard helpers all read through it, so each test calls
     * open() first.
     */
    private lateinit var activity: CardArrayActivity

    @Before
    fun setUp() {
        TestServer.start()
        // These are static singletons that outlive a test; a login left here would make a
        // signed-out test see a signed-in user.
        ResponseUtils.loginInfo = null
        AppConfigHolder.appConfig = null
        LoginUtils.callback = null
    }

    /** A quick-login; the same [bind] logs in the same user again. */
    private fun login(bind: String) = quickLogin("Reader $bind", bind)

    private fun open() {
        activity = Robolectric.buildActivity(CardArrayActivity::class.java).setup().get()
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(view: View) {
        advance(1100) // past the throttled click's 1 s window
        view.performClick()
    }

    /**
     * Getters rather than stored values, so they read the current activity's views after open().
     */
    private val page get() = activity.binding
    private val cards get() = listOf(page.mainPage.turnCardFirst, page.mainPage.turnCardSecond, page.mainPage.turnCardThird)
    /**
     * A slot counts as face up when its front face is visible.
     */
    private fun faceUp(card: TurnCardView) = card.binding.fcCardFront.visibility == View.VISIBLE

    /** The flips are view Animations: they advance only as their face is drawn, so draw the faces as time goes on. */
    private val drawChild = View::class.java.getDeclaredMethod(
        "draw", Canvas::class.java, ViewGroup::class.java, java.lang.Long.TYPE
    ).apply { isAccessible = true }

    /**
     * Thirty steps of 50 ms move the clock 1.5 s. Each step draws every face whose animation has
     * not ended through View.draw(Canvas, ViewGroup, long), with the card as parent, which
     * advances the animation's transformation. The final idle() runs the work posted when the
     * animations end.
     */
    private fun drawFlips() {
        // The bitmap only gives the canvas a target; its 100 by 160 size does not limit what the
        // views draw.
        val canvas = Canvas(Bitmap.createBitmap(100, 160, Bitmap.Config.ARGB_8888))
        repeat(30) {
            advance(50)
            for (card in cards) for (face in listOf(card.binding.fcCardFront, card.binding.fcCardBack)) {
                val a = face.animation
                if (a != null && !a.hasEnded()) drawChild.invoke(face, canvas, card, SystemClock.uptimeMillis())
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each child of the fan is a BlankCardView, and its cardView is the part that takes the pick
     * click.
     */
    private fun fanCard(i: Int) = (page.mainPage.blankCardArrayView.getChildAt(i) as BlankCardView).cardView

    /** Confirm with a card authorisation, then "Understood": the main page with the fan dealt. */
    private fun startReading() {
        click(page.inputPage.tvInputConfirm)
        // The main page shows only after the server has authorised the reading, so the test waits
        // for the reply.
        awaitMain { page.mainPage.root.visibility == View.VISIBLE }
        advance(1100)
        click(page.mainPage.tvUnderstood)
        // Three seconds covers the dealing of the fan; drawFlips then runs the slots' turn face
        // down.
        advance(3000)
        drawFlips()
    }

    private fun pickThree() {
        // Fan positions 7, 0 and 15 are three different cards. The result page appears only after
        // the third flip has been drawn.
        fanCard(7).performClick()
        drawFlips()
        fanCard(0).performClick()
        drawFlips()
        fanCard(15).performClick()
        drawFlips()
        awaitMain { page.resultPage.root.visibility == View.VISIBLE }
        advance(1500)
    }

    @Test
    fun confirmLoggedOutShowsLoginPromptAndSendsNothing() {
        open()
        click(page.inputPage.tvInputConfirm)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.text_login_more_fun),
            dialog.findViewById<TextView>(R.id.tv_login_title).text.toString())
        // hasLoaded staying false shows that no reading request was sent while logged out.
        assertFalse((activity.viewModel as CardArrayViewModel).hasLoaded)
        advance(2000)
        assertEquals(View.VISIBLE, page.inputPage.root.visibility)
        assertEquals(View.INVISIBLE, page.mainPage.root.visibility)
    }

    @Test
    fun confirmWithoutCardAuthOpensMemberPageAndWorksAgain() {
        // run returns the token the quick-login stored, for the direct server call below.
        val token = run { login("card-denied"); MMkvSPUtils.decodeString("user_token", "") }
        TestServer.call("POST", "/card/result", "", token) // today's free reading is used up
        open()

        click(page.inputPage.tvInputConfirm)
        // The member page opens only after the server's refusal arrives, so the test waits until a
        // started activity is queued. Taking it with nextStartedActivity empties the queue for the
        // second confirm.
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val member = shadowOf(activity).nextStartedActivity
        assertEquals(MemberActivity::class.java.name, member.component!!.className)
        // The "umengFrom" extra names the screen that sent the user to the member page.
        assertEquals(MemberSource.SOURCE_CARD_ARRAY_PAGE, member.getStringExtra("umengFrom"))

        // A second confirm also reaches the member page, so the button is not left disabled after
        // a refusal.
        click(page.inputPage.tvInputConfirm)
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MemberActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(View.INVISIBLE, page.mainPage.root.visibility)
    }

    @Test
    fun understoodDealsTheFanAndTurnsTheSlotsFaceDown() {
        login("card-deal")
        open()
        // The slots start face up before any reading.
        assertTrue(cards.all { faceUp(it) })

        startReading()

        assertEquals(View.INVISIBLE, page.inputPage.root.visibility)
        assertEquals(View.INVISIBLE, page.mainPage.llBottomStart.visibility)
        assertEquals(View.VISIBLE, page.mainPage.llCardArray.visibility)
        val fan = page.mainPage.blankCardArrayView
        // The fan holds 20 cards, the first tilted -45 degrees and the last 50, a spread of 95
        // degrees.
        assertEquals(20, fan.childCount)
        assertEquals(-45f, (fan.getChildAt(0) as BlankCardView).outerCardView.rotation)
        assertEquals(50f, (fan.getChildAt(19) as BlankCardView).outerCardView.rotation)
        // animating must be false once the deal is over, or picks may not be taken.
        assertFalse(fan.animating)
        assertTrue(cards.none { faceUp(it) })
    }

    @Test
    fun threePicksTurnTheSlotsInOrderAndShowTheServersNames() {
        login("card-picks")
        open()
        startReading()

        fanCard(7).performClick()
        drawFlips()
        // Slots turn in pick order, first slot first, whatever fan position was picked.
        assertEquals(listOf(true, false, false), cards.map { faceUp(it) })
        fanCard(0).performClick()
        drawFlips()
        assertEquals(listOf(true, true, false), cards.map { faceUp(it) })
        fanCard(15).performClick()
        drawFlips()
        assertEquals(listOf(true, true, true), cards.map { faceUp(it) })

        awaitMain { page.resultPage.root.visibility == View.VISIBLE }
        advance(1500)
        val names = listOf(page.resultPage.tvCardFirstContent, page.resultPage.tvCardSecondContent,
            page.resultPage.tvCardThirdContent).map { it.text.toString() }
        // The server's deck file is read from the test classpath; each name must appear in it as a
        // quoted JSON string.
        val deck = javaClass.classLoader!!.getResource("standin/server/data/cards.json")!!.readText()
        // Three distinct names show that each pick drew a different card.
        assertEquals(3, names.toSet().size)
        assertTrue(names.all { it.isNotEmpty() && deck.contains("\"$it\"") })
        assertEquals(activity.getString(R.string.text_card_result_first_title), page.resultPage.tvCardFirstTitle.text.toString())
        assertEquals(View.VISIBLE, page.resultPage.tvResultAgain.visibility)
        assertEquals(View.INVISIBLE, page.mainPage.root.visibility)
    }

    @Test
    fun readAgainNeedsMembershipThenDealsAfresh() {
        val userId = login("card-again")
        open()
        startReading()
        pickThree()

        click(page.resultPage.tvResultAgain)
        val member = shadowOf(activity).nextStartedActivity
        assertEquals(MemberActivity::class.java.name, member.component!!.className)
        // Asking for another reading without membership opens the member page with the no-times
        // source and leaves the result page in place.
        assertEquals(MemberSource.SOURCE_NO_TIMES_DIALOG, member.getStringExtra("umengFrom"))
        assertEquals(View.VISIBLE, page.resultPage.root.visibility)

        // A test-only endpoint gives this user a privilege, with type 0, privilege 1 and an empty
        // validTime.
        TestServer.call("PUT", "/__test/users/$userId/privileges", """[{"type":0,"privilege":1,"validTime":""}]""")
        // Clearing loginInfo makes quickLogin wait for the new reply. The same bind logs in the
        // same user, who now carries the privilege.
        ResponseUtils.loginInfo = null
        login("card-again")
        click(page.resultPage.tvResultAgain)
        advance(2500)
        drawFlips()

        // Null means no member page was started this time.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.VISIBLE, page.mainPage.root.visibility)
        assertEquals(View.INVISIBLE, page.resultPage.root.visibility)
        assertEquals(20, page.mainPage.blankCardArrayView.childCount)
        // A new deal resets the fan to 20 cards with selectedIndex back at 0.
        assertEquals(0, page.mainPage.blankCardArrayView.selectedIndex)
        assertTrue(cards.none { faceUp(it) })

        fanCard(3).performClick()
        drawFlips()
        // After a new deal, the first pick again turns the first slot.
        assertEquals(listOf(true, false, false), cards.map { faceUp(it) })
    }

    @Test
    fun loginFromTheScreenReportsFailureThenSuccess() {
        open()
        click(page.inputPage.tvInputConfirm)
        val dialog = ShadowDialog.getLatestDialog()
        // The agreement box must be checked before a login button acts.
        dialog.findViewById<CheckBox>(R.id.cb_login_agreement).isChecked = true

        click(dialog.findViewById(R.id.ll_login_qq)) // the QQ stand-in answers "cancelled"
        assertEquals(activity.getString(R.string.text_login_fail), latestToast())
        assertTrue(dialog.isShowing)

        login("card-login") // the sign-in ends in the quick login, which reports to the screen's listener
        assertEquals(activity.getString(R.string.text_login_success), latestToast())
        assertFalse(dialog.isShowing)
        val vm = activity.viewModel as CardArrayViewModel
        awaitMain { vm.userInfo.value != null }
        // After the login, the view model's userInfo carries the nickname the quick-login sent.
        assertEquals("Reader card-login", vm.userInfo.value!!.username)
    }

    @Test
    fun backClosesTheScreen() {
        open()
        // The back control finishes the activity.
        click(page.llBack.root)
        assertTrue(activity.isFinishing)
    }
}
