/*
 * Drives the splash screen under Robolectric through the first-launch agreement layer, the agree
 * and disagree buttons, the clickable agreement phrases and the later-launch path. Each test
 * builds the activity with launch and reaches the layer through the activity's binding. countdown
 * moves the main looper two simulated seconds so the splash timer can fire, and assertOpensMain
 * then checks that one MainActivity start was queued and the splash is finishing. The
 * "is_agree_privacy" boolean in MMKV is the state the app writes and these tests read.
 */
package com.drasavel.answer.activity

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.RobolectricTestRunner
import app.widget.PrivacyClickableSpan
import app.widget.UserAgreementClickableSpan
import com.drasavel.answer.R
import com.drasavel.answer.databinding.ActivitySplashBinding
import com.drasavel.lib_utils.MMkvSPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * setup() takes the activity through creation and resume, so the splash's start-up logic has
     * already run when it is returned.
     */
    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Casts the activity's binding to ActivitySplashBinding to reach the included agreement layer.
     */
    private fun layer(activity: SplashActivity) = (activity.binding as ActivitySplashBinding).includeAgreement

    /**
     * Work posted with a delay of up to two seconds runs here, which covers the splash countdown
     * in these tests.
     */
    private fun countdown() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun assertOpensMain(activity: SplashActivity) {
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        // nextStartedActivity removes the intent it returns, so a second null read proves exactly
        // one activity was started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * Spans are looked up over the phrase's first occurrence, and single() throws unless exactly
     * one span of cls covers it, so a call is itself an assertion.
     */
    private fun <T : ClickableSpan> span(text: Spanned, phrase: String, cls: Class<T>): T {
        val start = text.toString().indexOf(phrase)
        return text.getSpans(start, start + phrase.length, cls).single()
    }

    @Test
    fun firstLaunchAgreeStoresFlagAndCountsDownToMain() {
        val activity = launch()
        val layer = layer(activity)
        assertEquals(View.VISIBLE, layer.root.visibility)
        val text = layer.tvAgreementContent.text as Spanned
        // The returned spans are discarded: each call only asserts that its phrase carries exactly
        // one span of the expected type.
        span(text, activity.getString(R.string.text_agreement_user), UserAgreementClickableSpan::class.java)
        span(text, activity.getString(R.string.text_agreement_privacy), PrivacyClickableSpan::class.java)
        val colours = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        assertEquals(2, colours.size)
        colours.forEach { assertEquals(activity.getColor(R.color.col_ffb3965a), it.foregroundColor) }

        layer.tvAgree.performClick()

        assertTrue(MMkvSPUtils.decodeBool("is_agree_privacy", false))
        assertEquals(View.GONE, layer.root.visibility)
        // Agreeing hides the layer at once, but navigation still waits for the timer rather than
        // following the tap.
        assertNull(shadowOf(activity).nextStartedActivity)
        countdown()
        assertOpensMain(activity)
    }

    @Test
    fun disagreeClosesSplashAndStoresNothing() {
        val activity = launch()
        layer(activity).tvDisAgree.performClick()

        assertTrue(activity.isFinishing)
        assertFalse(MMkvSPUtils.decodeBool("is_agree_privacy", false))
        // Advancing the clock after disagreeing shows no countdown was left running to open the
        // home screen.
        countdown()
        assertNull(shadowOf(activity).nextStartedActivity)
        // A fresh launch shows the layer again because nothing was stored.
        assertEquals(View.VISIBLE, layer(launch()).root.visibility)
    }

    @Test
    fun laterLaunchSkipsLayer() {
        // Setting the flag before launch makes the app behave as if the user had agreed on an
        // earlier run.
        MMkvSPUtils.getMmkv().encodeBool("is_agree_privacy", true)
        val activity = launch()

        assertEquals(View.GONE, layer(activity).root.visibility)
        countdown()
        assertOpensMain(activity)
    }

    @Test
    fun agreementPhrasesOpenTheirPagesAndBackKeepsLayer() {
        val activity = launch()
        val layer = layer(activity)
        val text = layer.tvAgreementContent.text as Spanned
        val pages = mapOf(
            R.string.text_agreement_user to "http://203.0.113.10:1011/solve-server-en.html",
            R.string.text_agreement_privacy to "http://203.0.113.10:1011/solve-en-google.html"
        )
        for ((phrase, url) in pages) {
            // onClick is called directly on the span, with the text view as the clicked widget,
            // instead of simulating a touch on the text.
            span(text, activity.getString(phrase), ClickableSpan::class.java).onClick(layer.tvAgreementContent)

            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // The page's WebView is the first child of the dialog's content frame.
            val webView = (dialog.window!!.decorView.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as WebView
            assertEquals(url, shadowOf(webView).lastLoadedUrl)
            // Back closes only the page dialog; the agreement layer below it must stay up.
            dialog.onBackPressed()
            assertFalse(dialog.isShowing)
        }
        assertEquals(View.VISIBLE, layer.root.visibility)
        assertFalse(MMkvSPUtils.decodeBool("is_agree_privacy", false))
    }

    @Test
    fun doubleTapOnAgreeIsOneTap() {
        val activity = launch()
        val agree = layer(activity).tvAgree
        agree.performClick()
        // Clearing the flag means a second tap that was not ignored would store it again and show
        // up in the check below.
        MMkvSPUtils.remove("is_agree_privacy")
        agree.performClick()

        // The second tap within 1 s did nothing: it stored no flag and started no second countdown.
        assertFalse(MMkvSPUtils.decodeBool("is_agree_privacy", false))
        countdown()
        assertOpensMain(activity)
    }
}
