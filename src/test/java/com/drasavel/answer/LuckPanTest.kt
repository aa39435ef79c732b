/*
 * Robolectric tests of the luck-pan feature: the wheel in TestActivity, the pan manager dialog
 * with its edit and delete dialogs, and MainActivity's luck-pan tab. Each test starts TestServer,
 * builds a fresh activity, and drives the UI with clicks and touch events. It then advances the
 * main looper with idleFor so that posted work and animations finish before the assertions. Pan
 * state is shared through RotatePanData.rotatePanList and the index stored under
 * sp_cur_rotate_pan_index, which the tests set up or read directly.
 */
package com.drasavel.answer

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.listener.RotatePanManager
import com.drasavel.answer.activity.MainActivity
import com.drasavel.answer.activity.TestActivity
import com.drasavel.answer.bean.RotatePanBean
import com.drasavel.answer.data.RotatePanData
import com.drasavel.answer.dialog.RotatePanEditDialog
import com.drasavel.answer.fragment.LuckPanFragment
import com.drasavel.answer.view.LuckPanView
import com.drasavel.lib_utils.MMkvSPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LuckPanTest {

    /**
     * The six labels the TestActivity wheel is expected to show, in sector order; the assertions
     * index this list by getCurPosition.
     */
    private val labels = listOf("滑板", "登山", "骑车", "游泳", "跑步", "跳绳")
    /**
     * Storage key of the chosen pan's index, read and written through MMkvSPUtils with 0 as the
     * default.
     */
    private val key = "sp_cur_rotate_pan_index"

    @Before
    fun setUp() {
        TestServer.start()
    }

    /**
     * Runs everything due on the main looper within ms of fake time; with 0 it runs only what is
     * already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** TestActivity's wheel, with a listener that keeps the passed labels and the result. */
    private class Recorder : LuckPanView.TurntableListener {
        // A set, so a label counts once however many turns pass it; the first test compares it
        // with all six labels.
        val passed = linkedSetOf<String>()
        var result: String? = null
        override fun onSpinStart() {}
        override fun onResult(item: String) { result = item }
        override fun onItemPassed(item: String) { passed.add(item) }
    }

    /**
     * Builds a fresh TestActivity, idles once so the wheel is set up, then attaches a new Recorder
     * as its listener.
     */
    private fun wheel(): Pair<LuckPanView, Recorder> {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val view = activity.findViewById<LuckPanView>(R.id.turntable)
        idle()
        return view to Recorder().also { view.setTurntableListener(it) }
    }

    // The wheel shows its six labels, and a spin stops on one of them;
    // new items during a spin stop it, and the next spin runs on them.
    @Test
    fun testActivitySpinPassesSixLabelsAndStopsOnThePointedSector() {
        val (view, rec) = wheel()
        view.spin()
        // 16 s of fake time is given so that a whole spin runs out and its result is reported.
        idle(16_000)
        assertEquals(labels.toSet(), rec.passed)
        assertEquals(labels[view.getCurPosition()], rec.result)

        view.spin()
        // Replacing the data mid-spin must stop the running spin, so the following spin runs on
        // the two new items and its result indexes them.
        view.setData(arrayListOf("x", "y"))
        view.spin()
        idle(16_000)
        assertEquals(listOf("x", "y")[view.getCurPosition()], rec.result)
    }

    private fun fling(view: LuckPanView) {
        val c = view.width / 2f
        val t = SystemClock.uptimeMillis()
        // Four touch points right of the centre, moving down by 20 px per step, so the release
        // carries speed.
        val points = listOf(c + 100 to c, c + 98 to c + 20, c + 92 to c + 40, c + 84 to c + 60)
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // Every event shares the down time t and is stamped 10 ms after the one before, which
            // gives the gesture its velocity.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x, y, 0))
        }
        val (x, y) = points.last()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0))
        // 20 s of fake time lets the fling slow down fully and report its result.
        idle(20_000)
    }

    // A fling keeps turning the wheel from where it is and ends on the sector it stops on.
    @Test
    fun theSameFlingFromTwoPlacesEndsTwoSectorsApart() {
        val (view, rec) = wheel()
        // The first fling starts at 27 degrees; the second starts 120 degrees earlier with the
        // same gesture.
        view.applyRotation(27f)
        fling(view)
        val first = view.getCurPosition()
        assertEquals(labels[first], rec.result)

        view.applyRotation(27f - 120f)
        fling(view)
        assertEquals(labels[view.getCurPosition()], rec.result)
        // With six sectors of 60 degrees, starting 120 degrees back ends two sectors further on;
        // for example, first = 5 gives (5 + 2) % 6 = 1.
        assertEquals((first + 2) % 6, view.getCurPosition())
    }

    private class Refresh : RotatePanManager.DataCallback {
        var calls = 0
        override fun onCallback() { calls++ }
    }

    private fun manager(vararg titles: String): Pair<RotatePanManager, Refresh> {
        // Replaces the shared pan list with one pan per title, each holding the items a and b,
        // before the activity and manager read it.
        RotatePanData.rotatePanList = ArrayList(titles.map { RotatePanBean(it, arrayListOf("a", "b")) })
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val refresh = Refresh()
        val manager = RotatePanManager(activity, RotatePanData.rotatePanList, refresh)
        manager.show()
        idle()
        return manager to refresh
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the !!
     * throws; the rows used here are shown after idle.
     */
    private fun row(manager: RotatePanManager, position: Int): View =
        manager.binding.listRotatePan.findViewHolderForAdapterPosition(position)!!.itemView

    private fun rowName(manager: RotatePanManager, position: Int) =
        row(manager, position).findViewById<TextView>(R.id.tv_pan_name).text.toString()

    private fun click(view: View) {
        view.performClick()
        // Each click is followed by 1.1 s of fake looper time, so any work it posts has run before
        // the next step.
        idle(1100)
    }

    // Choosing a pan stores it, tells the tab and closes the manager.
    @Test
    fun choosingAPanStoresItsIndex() {
        val (manager, refresh) = manager("One", "Two")
        // Before any choice, row 0 carries the current-pan marker.
        assertEquals(View.VISIBLE, row(manager, 0).findViewById<View>(R.id.sl_current).visibility)
        click(row(manager, 1).findViewById(R.id.cl_container))
        // Choosing row 1 stores index 1, calls the refresh callback once and dismisses the
        // manager.
        assertEquals(1, MMkvSPUtils.getInt(0, key))
        assertEquals(1, refresh.calls)
        assertFalse(manager.isShowing)
    }

    // An empty name or item is refused; a filled pan is added to the store and the list.
    @Test
    fun addingAPanRefusesEmptyTextsThenAppends() {
        val (manager, _) = manager("One")
        click(manager.binding.tvRotatePanAdd)
        val dialog = ShadowDialog.getLatestDialog() as RotatePanEditDialog
        // Confirming with an empty title shows the not-empty toast and keeps the dialog open.
        click(dialog.binding.tvPanEditConfirm)
        assertEquals(string(R.string.text_title_content_not_empty), latestToast())
        assertTrue(dialog.isShowing)

        dialog.binding.editPanTitle.setText("Dinner")
        click(dialog.binding.tvPanItemAdd)
        click(dialog.binding.tvPanEditConfirm)
        assertTrue(dialog.isShowing) // the new item is still empty

        // The item row just added sits at adapter position 0 of the dialog's list.
        val item = dialog.binding.listPanItems.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<EditText>(R.id.edit_pan)
        item.setText("x".repeat(40)) // capped at 29 outside Chinese
        click(dialog.binding.tvPanEditConfirm)
        assertFalse(dialog.isShowing)
        val stored = RotatePanData.rotatePanList
        assertEquals(listOf("One", "Dinner"), stored.map { it.title })
        assertEquals(listOf("x".repeat(29)), stored[1].list)
        assertEquals("Dinner", rowName(manager, 1))
    }

    // An edit is saved and the row shows it; a cancelled edit leaves the pan as it was.
    @Test
    fun editingAPanUpdatesStoreAndRowButCancelKeepsIt() {
        val (manager, refresh) = manager("One", "Two")
        click(row(manager, 1).findViewById(R.id.iv_edit))
        var dialog = ShadowDialog.getLatestDialog() as RotatePanEditDialog
        click(dialog.binding.tvPanItemAdd)
        click(dialog.binding.tvPanEditCancel)
        // The item added before the cancel is dropped: reopening shows only the pan's two stored
        // items, a and b.
        click(row(manager, 1).findViewById(R.id.iv_edit))
        dialog = ShadowDialog.getLatestDialog() as RotatePanEditDialog
        assertEquals(2, dialog.binding.listPanItems.adapter!!.itemCount)

        dialog.binding.editPanTitle.setText("Twice")
        click(dialog.binding.tvPanEditConfirm)
        assertEquals(listOf("One", "Twice"), RotatePanData.rotatePanList.map { it.title })
        assertEquals("Twice", rowName(manager, 1))
        // Only the confirmed edit calls back; the earlier cancel made no refresh call.
        assertEquals(1, refresh.calls)
    }

    // Delete after the confirm, shifting the stored index; the last pan can't be deleted.
    @Test
    fun deletingAPanAfterConfirmButNeverTheLast() {
        val (manager, refresh) = manager("One", "Two")
        // The second pan is the chosen one, so deleting the first must shift the stored index down
        // to 0.
        MMkvSPUtils.putInt(1, key)
        click(row(manager, 0).findViewById(R.id.iv_delete))
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(string(R.string.text_rotate_pan_delete_tip),
            confirm.findViewById<TextView>(R.id.tv_content).text.toString())
        // Only the confirm button deletes; the pan, the stored index and the callback change after
        // this click.
        click(confirm.findViewById(R.id.tv_confirm))
        assertEquals(listOf("Two"), RotatePanData.rotatePanList.map { it.title })
        assertEquals(0, MMkvSPUtils.getInt(0, key))
        assertEquals(1, refresh.calls)
        assertFalse(confirm.isShowing)

        // With one pan left, delete shows the limit toast, removes nothing and opens no new
        // confirm, so the latest dialog is still the old one.
        click(row(manager, 0).findViewById(R.id.iv_delete))
        assertEquals(string(R.string.text_rotate_pan_delete_limit_tip), latestToast())
        assertEquals(1, RotatePanData.rotatePanList.size)
        assertTrue(ShadowDialog.getLatestDialog() === confirm)
    }
    /** MainActivity from the start, on the luck-pan tab (index 3). */
    private fun luckPanTab(): LuckPanFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(activity.findViewById(R.id.ll_tab_rotate_pan))
        // single() fails the test unless clicking the tab has attached exactly one
        // LuckPanFragment.
        return activity.supportFragmentManager.fragments.filterIsInstance<LuckPanFragment>().single()
    }

    // The tab opens on the default pan; Start spins and the result is the sector it stops on.
    @Test
    fun luckPanTabOpensOnDefaultPanAndStartShowsTheResult() {
        val fragment = luckPanTab()
        val b = fragment.binding
        // The default pan's items from resources; before any spin, the item name shows the first
        // one.
        val items = RuntimeEnvironment.getApplication().resources.getStringArray(R.array.rotate_pan_default_items)
        assertEquals(string(R.string.rotate_pan_default_title), b.tvRotatePanTitle.text.toString())
        assertEquals(items[0], b.tvItemName.text.toString())
        click(b.ivStart)
        idle(16_000)
        // The result text is the item of the sector the wheel stopped on.
        assertEquals(items[b.turntableView.getCurPosition()], b.tvResult.text.toString())
    }

    // From the tab: the manager's choice rebinds the tab; the title row edits the current pan.
    @Test
    fun managerChoiceRebindsTheTabAndTitleRowEditsIt() {
        // Set before MainActivity starts, so the tab and its manager show these two pans.
        RotatePanData.rotatePanList = arrayListOf(RotatePanBean("One", arrayListOf("a", "b")), RotatePanBean("Two", arrayListOf("c", "d")))
        val b = luckPanTab().binding
        click(b.slMore)
        val manager = ShadowDialog.getLatestDialog() as RotatePanManager
        click(row(manager, 1).findViewById(R.id.cl_container))
        assertEquals("Two", b.tvRotatePanTitle.text.toString())
        // Choosing pan Two rebinds the tab to its title and its first item, c.
        assertEquals("c", b.tvItemName.text.toString())

        // Tapping the title row opens the edit dialog on the current pan; confirming renames it in
        // both the tab and the store.
        click(b.llTop)
        val dialog = ShadowDialog.getLatestDialog() as RotatePanEditDialog
        assertEquals("Two", dialog.binding.editPanTitle.text.toString())
        dialog.binding.editPanTitle.setText("Second")
        click(dialog.binding.tvPanEditConfirm)
        assertEquals("Second", b.tvRotatePanTitle.text.toString())
        assertEquals(listOf("One", "Second"), RotatePanData.rotatePanList.map { it.title })
    }
}
