/*
 * Opens MainActivity on the answer fragment with answer type 2 stored, then reveals an answer from
 * the test server. The test checks the share intent built from that answer and then goes back.
 * Time is moved on by idling the main looper, because the reveal and the return run on delays.
 */
package com.drasavel.answer.activity

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.awaitMain
import com.drasavel.answer.bean.ShareDataBean
import com.drasavel.answer.fragment.AnswerFragment
import com.drasavel.lib_utils.MMkvSPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AnswerFragmentTest {
    @Before
    fun setUp() {
        TestServer.start()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun openShowsAnswerThenShareAndBack() {
        // Written before the activity is created, so the fragment reads it at start. The title
        // check below expects the develop title for this value.
        MMkvSPUtils.putInt(2, "answer_type_check")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(500)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<AnswerFragment>().single()
        val b = fragment.binding
        assertEquals(activity.getString(R.string.text_answer_develop_title), b.tvAnswerTitle.text.toString())

        b.tvOpen.performClick()
        // answerBean is set only when the server's reply arrives; the 5.5 s idle that follows lets
        // the delayed reveal finish.
        awaitMain { fragment.answerBean != null }
        idle(5500)
        assertEquals(View.VISIBLE, b.clAnswerKey.visibility)
        assertEquals(fragment.answerBean!!.context, b.tvAnswerContent.text.toString())
        assertTrue(b.tvAnswerKeyPage.text.toString().contains(fragment.answerBean!!.pageSize.toString()))
        assertEquals(View.VISIBLE, activity.binding.tvShare.visibility)

        activity.binding.tvShare.performClick()
        // nextStartedActivity removes the intent it returns from the shadow's queue.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, intent.component?.className)
        assertEquals(fragment.answerBean!!.context, intent.getParcelableExtra<ShareDataBean>("extra_share")!!.content)

        activity.onBackPressed()
        idle(1000)
        assertEquals(View.VISIBLE, b.scrollMain.visibility)
        // After going back, the key panel is INVISIBLE rather than GONE, and the bottom navigation
        // shows again.
        assertEquals(View.INVISIBLE, b.clAnswerKey.visibility)
        assertEquals(View.VISIBLE, activity.binding.slNav.visibility)
    }
}
