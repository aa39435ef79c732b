/*
 * Covers the diary list and detail screens against the test server: paging, refresh, adding,
 * editing, undo and redo, pinning, deleting and the offline page. Each test logs in a new user, so
 * the server holds no diaries until the test writes them with the stored token. The list asks for
 * the detail screen for a result. The test builds the detail screen from that same intent and
 * hands its result back by hand. List progress is counted through the version of the view model's
 * diaryList LiveData.
 */
package com.drasavel.answer.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.NetworkUtils
import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.adapter.DiaryAdapter
import com.drasavel.answer.awaitMain
import com.drasavel.answer.databinding.ActivityDiaryDetailBinding
import com.drasavel.answer.databinding.ActivityDiaryListBinding
import com.drasavel.answer.databinding.ItemDiaryBinding
import com.drasavel.answer.latestToast
import com.drasavel.answer.quickLogin
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import com.google.gson.JsonParser
import config.AppConfigHolder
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
import org.robolectric.shadows.ShadowNetworkInfo
import util.ResponseUtils
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DiaryTest {

    /**
     * Set by login(); write and serverTitles send it, so every test that uses them logs in first.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        TestServer.start()
        ResponseUtils.loginInfo = null
        AppConfigHolder.appConfig = null
        LoginUtils.callback = null
    }

    /** A real quick-login (a new user per test), stored by LoginUtils as the app stores it. */
    private fun login(bind: String) {
        // The nanoTime suffix makes each bind unique, so a new user is created. The empty server
        // list in the add test depends on that.
        quickLogin("Writer", bind + System.nanoTime())
        token = MMkvSPUtils.decodeString("user_token", "")
    }

    /**
     * The JSON is built by interpolation, so titles and contents used here contain no quotes.
     */
    private fun write(title: String, content: String = "About $title") =
        TestServer.call("POST", "/diary/create", """{"title":"$title","content":"$content"}""", token)

    /**
     * Reads up to 100 diaries in one page, in the server's list order.
     */
    private fun serverTitles(): List<String> =
        JsonParser.parseString(TestServer.call("GET", "/diary/list?page=1&size=100", null, token)).asJsonObject
            .getAsJsonObject("data").getAsJsonArray("records").map { it.asJsonObject.get("title").asString }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(view: View) {
        advance(1100) // past the throttled click's 1 s window
        view.performClick()
        // idle() runs the work the click posted before the test checks the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private lateinit var listController: ActivityController<DiaryListActivity>
    /**
     * Only valid after openList() has built the controller.
     */
    private val list get() = listController.get()

    private fun openList() {
        listController = Robolectric.buildActivity(DiaryListActivity::class.java).setup()
    }

    private val listBinding get() = list.binding as ActivityDiaryListBinding
    private val adapter get() = listBinding.listDiary.adapter as DiaryAdapter
    private fun titles() = adapter.dataList.map { it.title }
    private fun row(i: Int): ItemDiaryBinding {
        // Lets the RecyclerView lay out. findViewHolderForAdapterPosition returns null for a row
        // that is not laid out, and the !! then throws.
        advance(100)
        return ItemDiaryBinding.bind(listBinding.listDiary.findViewHolderForAdapterPosition(i)!!.itemView)
    }

    /** The detail screen the list asked for, started with the list's own intent. */
    private fun openRequestedDetail(): Pair<Intent, DiaryDetailActivity> {
        // Taking the request removes it from the shadow's queue. Building the detail screen from
        // it gives the screen the same extras the list sent.
        val request = shadowOf(list).nextStartedActivityForResult.intent
        return request to Robolectric.buildActivity(DiaryDetailActivity::class.java, request).setup().get()
    }

    private fun DiaryDetailActivity.views() = binding as ActivityDiaryDetailBinding

    /** Hands the detail screen's result back to the list, as the system does when it closes. */
    private fun returnResult(request: Intent, detail: DiaryDetailActivity) {
        // The detail screen finishes only after its save reply, so the test waits for that and
        // requires RESULT_OK.
        awaitMain { detail.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // receiveResult delivers the result to the list's onActivityResult with the request code
        // of the matching request.
        shadowOf(list).receiveResult(request, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
    }

    /** How many replies the list has had (LiveData counts its values from -1). */
    private fun replies(): Int = LiveData::class.java.getDeclaredMethod("getVersion")
        .apply { isAccessible = true }.invoke(list.viewModel.diaryList) as Int + 1

    /** A pull-up past the list's end, through the refresh layout, until the page it asks for is answered. */
    private fun pullUp() {
        advance(1000) // past the last finish animation
        val before = replies()
        // autoLoadMore asks for the next page as a pull-up would. The wait ends when the diary
        // list gets another value, even if that page is empty.
        listBinding.smartRefresh.autoLoadMore()
        advance(1000)
        awaitMain { replies() > before }
    }

    @Test
    fun listShowsPageOnePinnedFirstRefreshesAndPagesOn() {
        login("diary-list")
        // Forty-two diaries, so the newest, Day 42, lists first when nothing is pinned.
        for (i in 1..42) write("Day $i")
        val day3 = JsonParser.parseString(TestServer.call("GET", "/diary/list?page=1&size=100", null, token))
            .asJsonObject.getAsJsonObject("data").getAsJsonArray("records")
            .first { it.asJsonObject.get("title").asString == "Day 3" }.asJsonObject.get("id").asLong
        // Pins Day 3 on the server before the list opens, so the first page shows it on top.
        TestServer.call("PUT", "/diary/stick/$day3", null, token)
        openList()

        // Page 1 is loaded twice on opening (its own load, then the network check's): a refresh pulled before the
        // second reply would be finished by it.
        awaitMain { replies() == 2 }
        // A page holds 20 rows: the pinned Day 3 first, then the newest.
        assertEquals(20, adapter.itemCount)
        assertEquals(listOf("Day 3", "Day 42", "Day 41"), titles().take(3))
        assertEquals(View.VISIBLE, row(0).ivDiaryPinned.visibility)
        assertEquals(View.GONE, row(1).ivDiaryPinned.visibility)

        write("Day 43")
        listBinding.smartRefresh.autoRefresh()
        // A refresh reloads page 1, so Day 43 sits right under the pinned row and the count drops
        // back to 20.
        awaitMain { titles().getOrNull(1) == "Day 43" }
        assertEquals(20, adapter.itemCount)

        pullUp()
        // The 43 diaries page as 20, 20 and 3, giving 40 rows and then 43, with the oldest last.
        assertEquals(40, adapter.itemCount)
        pullUp()
        assertEquals(43, adapter.itemCount)
        assertEquals(listOf("Day 2", "Day 1"), titles().takeLast(2))
        pullUp() // page 4 is empty: nothing more
        assertEquals(43, adapter.itemCount)
        // 43 distinct titles show that no page was added twice.
        assertEquals(43, titles().toSet().size)

        write("Day 44") // pull-to-refresh still works after paging
        // Waits past the last load's finish before pulling to refresh again.
        advance(1000)
        listBinding.smartRefresh.autoRefresh()
        awaitMain { titles().getOrNull(1) == "Day 44" }
        assertEquals(20, adapter.itemCount)
    }

    @Test
    fun addOpensTodaysPageAndCreatesTheDiaryButNotAnEmptyOne() {
        login("diary-add")
        openList()
        click(listBinding.llAdd)
        val (request, detail) = openRequestedDetail()
        // A new diary's title is today's date in this format.
        val today = SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(Date())
        assertEquals(today, detail.views().edtTitle.text.toString())
        assertEquals(View.VISIBLE, detail.views().clOption.visibility)

        click(detail.views().ivConfirm) // no content yet
        // Confirming with no content shows the toast, keeps the screen open and sends nothing to
        // the server.
        assertEquals(detail.getString(R.string.text_title_content_not_empty), latestToast())
        assertFalse(detail.isFinishing)
        assertEquals(emptyList<String>(), serverTitles())

        detail.views().edtContent.setText("A quiet day by the sea")
        click(detail.views().ivConfirm)
        returnResult(request, detail)
        awaitMain { adapter.itemCount == 1 }
        // The saved diary keeps the date as its title.
        assertEquals(listOf(today), titles())
        assertEquals("A quiet day by the sea", row(0).tvDiaryContent.text.toString())
    }

    @Test
    fun openedRowIsReadOnlyUntilEditAndTheChangeReachesTheList() {
        login("diary-edit")
        write("Morning", "Woke up early")
        openList()
        awaitMain { adapter.itemCount == 1 }

        click(row(0).root)
        val (request, detail) = openRequestedDetail()
        // An opened row shows its content read-only, with the edit button shown and the save
        // options hidden until edit is tapped.
        assertEquals("Woke up early", detail.views().edtContent.text.toString())
        assertEquals(View.VISIBLE, detail.views().llEdit.visibility)
        assertEquals(View.GONE, detail.views().clOption.visibility)
        assertFalse(detail.views().edtContent.isFocusable)

        click(detail.views().llEdit)
        assertEquals(View.VISIBLE, detail.views().clOption.visibility)
        detail.views().edtContent.setText("Woke up late")
        click(detail.views().ivConfirm)
        returnResult(request, detail)

        awaitMain { adapter.dataList.firstOrNull()?.content == "Woke up late" }
        assertEquals("Woke up late", row(0).tvDiaryContent.text.toString())
    }

    @Test
    fun undoAndRedoStepThroughTheContent() {
        // Built directly with the adding extra and no login, because undo and redo only touch the
        // text field.
        val detail = Robolectric.buildActivity(DiaryDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DiaryDetailActivity::class.java)
                .putExtra("intent_param_diary_edit_type", "param_diary_adding")).setup().get()
        val content = detail.views().edtContent
        content.setText("Hello")
        content.append(" world")
        // delete(6, 11) removes "world" and leaves "Hello ".
        content.text.delete(6, 11) // a deletion starts a burst ...
        content.append("there") // ... that typing ends: the state before it is one step
        assertEquals("Hello there", content.text.toString())

        // Trace: the steps are "Hello", "Hello world" and "Hello there". Two undos go back to
        // "Hello", and two redos return to "Hello there".
        click(detail.views().ivUndo)
        assertEquals("Hello world", content.text.toString())
        click(detail.views().ivUndo)
        assertEquals("Hello", content.text.toString())
        click(detail.views().ivRedo)
        assertEquals("Hello world", content.text.toString())
        click(detail.views().ivRedo)
        assertEquals("Hello there", content.text.toString())
    }

    @Test
    fun pinMovesARowFirstAndDeleteRemovesOneAfterTheConfirm() {
        login("diary-pin")
        write("First")
        write("Second")
        write("Third")
        openList()
        awaitMain { replies() == 2 } // both opening loads: the second reply would collapse an expanded row
        // Newest first while nothing is pinned.
        assertEquals(listOf("Third", "Second", "First"), titles())

        for ((pinned, order) in listOf("First" to listOf("First", "Third", "Second"),
                "Second" to listOf("Second", "Third", "First"))) {
            // A long click opens the row's options and shows its pin control.
            row(2).root.performLongClick()
            assertEquals(View.VISIBLE, row(2).flStick.visibility)
            click(row(2).flStick)
            // The pinned diary moves to the top and the others keep newest-first order. Only row 0
            // shows the pin icon, so pinning Second also leaves First unpinned.
            awaitMain { titles() == order }
            assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map { row(it).ivDiaryPinned.visibility })
            assertEquals(pinned, titles()[0])
        }

        row(1).root.performLongClick()
        // Row 1 is Third; the delete control only raises a confirm dialog.
        click(row(1).flDelete)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(list.getString(R.string.text_delete_diary),
            dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        // Before the confirm, the server still holds all three diaries.
        assertEquals(listOf("Second", "Third", "First"), serverTitles())
        click(dialog.findViewById(R.id.tv_confirm))
        awaitMain { adapter.itemCount == 2 }
        assertEquals(listOf("Second", "First"), titles())
        // After the confirm, both the list and the server have lost Third.
        assertEquals(listOf("Second", "First"), serverTitles())
    }

    @Test
    fun offlineShowsTheErrorPageAndRetryBringsTheListBack() {
        login("diary-offline")
        write("Offline note")
        val cm = shadowOf(RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // With no active network, ShadowNetworkUtils reports the app as offline, so the list opens
        // on its error page.
        cm.setActiveNetworkInfo(null)
        openList()
        advance(100)
        assertEquals(View.VISIBLE, listBinding.clNetError.visibility)
        assertEquals(View.GONE, listBinding.clMainContent.visibility)

        // A connected Wi-Fi network makes the availability check pass again before the retry.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        click(listBinding.tvNetRetry)
        assertEquals(View.GONE, listBinding.clNetError.visibility)
        assertEquals(View.VISIBLE, listBinding.clMainContent.visibility)
        awaitMain { titles() == listOf("Offline note") }
        assertTrue(adapter.itemCount == 1)

        // Closing the list stops its network listening.
        val listener = DiaryListActivity::class.java.getDeclaredField("networkListener").apply { isAccessible = true }
            .get(list) as NetworkUtils.OnNetworkStatusChangedListener
        assertTrue(NetworkUtils.isRegisteredNetworkStatusChangedListener(listener))
        // Destroying the screen must unregister that listener.
        listController.pause().stop().destroy()
        advance(100)
        assertFalse(NetworkUtils.isRegisteredNetworkStatusChangedListener(listener))
    }
}
