package com.drasavel.answer.activity

import android.os.Looper
import android.view.View
import com.drasavel.answer.TestServer
import com.drasavel.answer.awaitMain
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
class MainActivityTest {
    @Before
    fun setUp() {
        TestServer.start()
    }

    @Test
    fun homeShowsDateAndSwitchesTabs() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val b = activity.binding
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DATE).toString(), b.tvDateDay.text.toString())
        assertEquals(0, b.viewpager.currentItem)
        activity.findViewById<View>(com.drasavel.answer.R.id.ll_tab_message).performClick()
        assertEquals(2, b.viewpager.currentItem)
        assertEquals(2, MMkvSPUtils.getInt(0, "home_tab_check"))
        controller.pause().stop().destroy()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, again.binding.viewpager.currentItem)
    }
}
