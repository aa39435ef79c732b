/*
 * Drives the wishes tab of MainActivity under Robolectric against the local test server, checking
 * what the screen shows against what the same endpoints return. Each test first fetches its
 * expected data with TestServer.call, then opens the activity and switches to the tab. It then
 * clicks views and idles the main looper, so throttled clicks, delays and posted replies all run.
 * Signing in only writes a server-issued token under "user_token", which the app's later requests
 * read. Playback is checked through ShadowMediaPlayer, and the media-info provider set in setUp
 * answers for every data source.
 */
package com.drasavel.answer

import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.dialog.LoginDialog
import com.drasavel.answer.fragment.WishesFragment
import com.drasavel.lib_utils.MMkvSPUtils
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import ui.login.LoginOutTrigger
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WishesTest {

    @Before
    fun setUp() {
        TestServer.start()
        // Answers for every data source the fragment's player is given: 60000 ms long, prepared
        // with no delay, so any music URL counts as known media.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /**
     * idleFor moves the main looper's clock forward by ms and runs every task due by then; with 0
     * it runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(view: View) {
        view.performClick()
        // After the click, 1.1 s runs any work the click delayed by up to that long. It also puts
        // the next click outside a 1 s throttle window.
        idle(1100)
    }

    /**
     * Unwraps the server's reply envelope and returns its "data" object; the call throws if the
     * key is missing or is not an object.
     */
    private fun data(path: String, token: String? = null) =
        JsonParser.parseString(TestServer.call("GET", path, token = token)).asJsonObject["data"].asJsonObject

    /**
     * Signs in by calling the server directly rather than through the app's login flow; only the
     * stored token makes the app's requests authenticated.
     */
    private fun signIn(): String {
        val reply = TestServer.call("POST", "/member/quick-login", """{"deviceId":"wishes-test","type":0}""")
        val token = JsonParser.parseString(reply).asJsonObject["data"].asJsonObject["authToken"].asString
        // The app reads this key on each request, which is why the refused-page test can swap in
        // an unknown token later.
        MMkvSPUtils.encodeString("user_token", token)
        return token
    }

    /**
     * Kept so a test can drive the activity through pause, stop and destroy and then check the
     * player's release.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** MainActivity from the start, on the wishes tab (index 2). */
    private fun wishesTab(): WishesFragment {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        click(activity.findViewById(R.id.ll_tab_message))
        // single() fails the test unless exactly one WishesFragment is attached.
        return activity.supportFragmentManager.fragments.filterIsInstance<WishesFragment>().single()
    }

    // The daily wish comes from the server; sharing it asks for WeChat, which is not installed.
    @Test
    fun dailyWishShowsAndItsShareAsksForWechat() {
        val wish = data("/solve/wishes")
        val fragment = wishesTab()
        val text = fragment.binding.includeWishes.tvWishes
        // The wish text is filled only when the server's reply is posted to the main looper, so
        // the test waits for it.
        awaitMain { text.text.isNotEmpty() }
        assertEquals(wish["context"].asString, text.text.toString())

        click(fragment.binding.tvDailyShare)
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)
        // The test assumes the emulated package manager has no WeChat installed, so the share ends
        // in this toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_install_wechat_tip), toast.text.toString())
    }

    // Signed out: the emotion tab asks to sign in and stays on the daily panel.
    @Test
    fun emotionTabSignedOutAsksToSignIn() {
        val fragment = wishesTab()
        // llRightItem is the emotion tab. Signed out, the click only raises the login dialog, so
        // the index stays at 0, the daily panel.
        click(fragment.binding.tabView.binding.llRightItem)
        assertTrue(ShadowDialog.getLatestDialog() is LoginDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, fragment.binding.tabView.currentIndex)
        assertEquals(View.GONE, fragment.binding.clWishesEmotion.visibility)
    }

    /**
     * Reads the fragment's private mediaPlayer field by reflection; renaming that field breaks
     * this helper.
     */
    private fun WishesFragment.player() = WishesFragment::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(this) as MediaPlayer

    // Signed in: card 1 with its music; play/pause; next reaches the second page (and its music), last goes back.
    // Signing out then returns the tab to the daily panel; closing the screen releases the player.
    @Test
    fun emotionCardsPageAndPlayThenLogoutReturnsToDaily() {
        val token = signIn()
        // Both pages are read with the same token the app will use. The test later shows cards[9],
        // so page 1 holds at least ten cards.
        val cards = data("/solve/emotion?page=1", token)["emotionInfoList"].asJsonArray
        val page2 = data("/solve/emotion?page=2", token)["emotionInfoList"].asJsonArray
        val fragment = wishesTab()
        val b = fragment.binding
        click(b.tabView.binding.llRightItem)
        awaitMain { b.tvEmotionContent.text.isNotEmpty() }
        assertEquals(View.VISIBLE, b.clWishesEmotion.visibility)
        assertEquals(cards[0].asJsonObject["context"].asString, b.tvEmotionContent.text.toString())
        // isLoaded is expected to be true once the first page has been shown.
        assertTrue(fragment.isLoaded)

        click(b.ivEmotionMusicPlay)
        // createdFromResId tells which drawable resource the button's background was built from:
        // pause while playing, play after the second click.
        assertEquals(R.drawable.ic_music_pause, shadowOf(b.ivEmotionMusicPlay.background).createdFromResId)
        click(b.ivEmotionMusicPlay)
        assertEquals(R.drawable.ic_music_play, shadowOf(b.ivEmotionMusicPlay.background).createdFromResId)

        // Trace: the screen starts on card 0 of page 1. Nine clicks reach card 9, and the tenth
        // asks for page 2 and shows its first card.
        repeat(10) { click(b.ivPageNext) }
        awaitMain { b.tvEmotionContent.text.toString() == page2[0].asJsonObject["context"].asString }
        // The fragment's player must now hold page 2's first music URL as its source.
        assertEquals(DataSource.toDataSource(page2[0].asJsonObject["music"].asString), shadowOf(fragment.player()).dataSource)
        click(b.ivPageLast)
        // Going back from page 2's first card shows page 1's tenth card again.
        assertEquals(cards[9].asJsonObject["context"].asString, b.tvEmotionContent.text.toString())

        // Posts the same event the app uses for sign-out; the idle() after it runs the fragment's
        // main-thread handling.
        EventBus.getDefault().post(LoginOutTrigger())
        idle()
        assertEquals(0, b.tabView.currentIndex)
        assertEquals(View.VISIBLE, b.clWishesDaily.visibility)
        assertEquals(View.GONE, b.clWishesEmotion.visibility)

        val player = fragment.player()
        // State.END is the state a MediaPlayer enters on release(), so destroying the screen must
        // release the player.
        controller.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    // A page request that the server refuses (an unknown token) still closes the loading dialog.
    @Test
    fun refusedEmotionPageClosesTheLoadingDialog() {
        signIn()
        val fragment = wishesTab()
        val b = fragment.binding
        click(b.tabView.binding.llRightItem)
        awaitMain { b.tvEmotionContent.text.isNotEmpty() }
        // From here the app sends an unknown token, so the next page request is refused.
        MMkvSPUtils.encodeString("user_token", "stale-token")
        repeat(10) { click(b.ivPageNext) }
        // getShownDialogs lists every dialog shown so far, so this checks that the loading dialog
        // appeared for the request.
        assertTrue(fragment.loadingDialog in ShadowDialog.getShownDialogs())
        // Waits until the refusal has been handled, which returns the tab to index 0.
        awaitMain { b.tabView.currentIndex == 0 }
        assertFalse(fragment.loadingDialog.isShowing)
    }
}
