/*
 * Covers FourElementsActivity's loading, intro and reading, its chapter extra and recreation, the
 * contents dialog, error and retry, and ElementShareActivity's save and share. open passes an
 * "element" and an optional "chapter" extra; setUp starts TestServer and clears ElementsCache and
 * the file provider cache so each test loads the catalog anew. serverReplies hooks RxJava's
 * observable assembly to delay, fail or replace only observables whose class is in the retrofit2
 * package, and tearDown removes that hook. Views are found by walking the whole decor view tree
 * for a TextView showing a given text, so no ids are needed.
 */
package com.drasavel.answer.elements

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drasavel.answer.R
import com.drasavel.answer.TestServer
import com.drasavel.answer.clearFileProviderCache
import com.drasavel.answer.awaitMain
import com.drasavel.lib_http.ResponseObject
import cache.ElementsCache
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import ui.AnimatedElementView
import java.io.ByteArrayOutputStream
import java.net.ConnectException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FourElementsActivityTest {
    /**
     * A getter, so every use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.start()
        ElementsCache.clear()
        clearFileProviderCache()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun str(id: Int) = app.getString(id)

    /**
     * Depth-first and pre-order: the root comes first, then each child's subtree in child order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Returns the first TextView whose text matches exactly, or null when none does.
     */
    private fun text(root: View, text: String) = views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }

    private fun Activity.text(text: String) = text(window.decorView, text)

    /**
     * Null until the activity has added its reading view.
     */
    private fun Activity.reading() = views(window.decorView).filterIsInstance<ElementReadingView>().firstOrNull()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(element: String, chapter: String? = null) = Robolectric.buildActivity(
        FourElementsActivity::class.java,
        Intent(app, FourElementsActivity::class.java).putExtra("element", element).putExtra("chapter", chapter)
    ).setup()

    /** Replaces the server's reply (retrofit's observable) by [reply] of it; RxJavaPlugins.reset() undoes it. */
    @Suppress("UNCHECKED_CAST")
    private fun serverReplies(reply: (Observable<Any>) -> Observable<*>) = RxJavaPlugins.setOnObservableAssembly { o ->
        if (o.javaClass.name.startsWith("retrofit2")) reply(o as Observable<Any>) else o
    }

    @Test
    fun loadsThenPlaysTheIntroThenShowsTheReading() {
        // Frames (the intro's clock) then run only as the test moves the clock on.
        ShadowChoreographer.setPaused(true)
        val reply = PublishSubject.create<Unit>()
        // delaySubscription holds the request until reply emits, so the loading text can be
        // checked first.
        serverReplies { it.delaySubscription(reply) }
        val activity = open("water").get()
        assertNotNull(activity.text(str(R.string.reading_loading)))
        reply.onNext(Unit)
        // Paused frames also hold the main queue behind the layout barrier: step one frame while waiting.
        awaitMain { idle(16); activity.text("Water") != null }
        assertNotNull(activity.text("WATER / Flowing"))
        assertNotNull(activity.text("Four Elements Notes"))
        // The orb keeps its margins and about half the height, also after the scroll view's layout.
        repeat(3) { idle(16) }
        val orb = views(activity.window.decorView).filterIsInstance<AnimatedElementView>().single()
        val scroll = orb.parent.parent.parent as View
        val dp = activity.resources.displayMetrics.density
        // The expected side is the width less 48 dp of margins, capped, but at least 220 dp or 48%
        // of the height; with density 1 and a 320×480 scroll view that is min(272, max(220, 230))
        // = 230.
        val side = minOf(scroll.width - (48 * dp + 0.5f).toInt(), maxOf((220 * dp + 0.5f).toInt(), (scroll.height * 0.48f).toInt()))
        assertEquals(side to side, orb.width to orb.height)
        // 12_500 / 16 is 781 frames of 16 ms, 12 496 ms of frames, which lets the intro finish and
        // the reading view appear.
        repeat(12_500 / 16) { idle(16) }
        assertNotNull(activity.reading())

        val other = open("earth").get()
        // The "×" button finishes the activity.
        other.text("×")!!.performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun chapterExtraOpensTheReadingThereAndRecreationKeepsThePlace() {
        val controller = open("fire", "work")
        awaitMain { controller.get().reading() != null }
        // 100 ms lets the reading view scroll to the chapter from the extra.
        idle(100)
        val scrollY = controller.get().reading()!!.scrollView.scrollY
        assertTrue(scrollY > 0)
        // The scroll position equals the top of the row holding the chapter heading, shown as
        // number, two spaces and title.
        assertEquals((controller.get().text("07  Work")!!.parent as View).top, scrollY)

        // recreate() destroys and rebuilds the activity, so this checks the scroll position is
        // restored.
        controller.recreate()
        idle(100)
        assertEquals(scrollY, controller.get().reading()!!.scrollView.scrollY)
    }

    @Test
    fun contentsDialogPicksAChapterAndTheReadingScrollsToIt() {
        val activity = open("air", "nature").get()
        awaitMain { activity.reading() != null }
        // The contents label shows the chapter count, here eight.
        activity.text("Contents · 8 chapters")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ChapterPathDialog
        val panel = dialog.window!!.decorView
        assertNotNull(text(panel, "01 / 08"))

        (text(panel, "Love")!!.parent as View).performClick()
        assertNotNull(text(panel, "03 / 08"))
        (text(panel, "03 · Love")!!.parent as View).performClick()
        // 500 ms lets the dialog close and the reading scroll to the chosen chapter.
        idle(500)
        assertFalse(dialog.isShowing)
        assertEquals((activity.text("03  Love")!!.parent as View).top, activity.reading()!!.scrollView.scrollY)
    }

    @Test
    fun failedOrInvalidCatalogShowsErrorAndRetryReloads() {
        // Every Retrofit reply fails with a ConnectException, so loading ends in the error text.
        serverReplies { _ -> Observable.error<Any>(ConnectException("offline")) }
        val activity = open("metal").get()
        awaitMain { activity.text(str(R.string.reading_error)) != null }
        // The hook is removed first so the retry reaches TestServer.
        RxJavaPlugins.reset()
        activity.text(str(R.string.reading_retry))!!.performClick()
        // An unknown element falls back to fire.
        awaitMain { activity.text("Fire") != null }

        // A catalog with schemaVersion 2 counts as invalid and gives the error text even under a
        // reply with status 200.
        val invalid = ElementsCache.cachedCatalog!!.copy(schemaVersion = 2)
        ElementsCache.clear()
        serverReplies { _ -> Observable.just(ResponseObject<Any>().apply { status = 200; data = invalid }) }
        val second = open("fire").get()
        awaitMain { second.text(str(R.string.reading_error)) != null }
    }

    @Test
    fun shareScreenSavesTheCardToTheAlbumAndSharesItThroughTheFileProvider() {
        val activity = Robolectric.buildActivity(
            ElementShareActivity::class.java,
            Intent(app, ElementShareActivity::class.java).putExtra("element", "earth")
        ).setup().get()
        awaitMain { activity.text("Save image") != null }
        assertNotNull(activity.text("My element card"))
        assertNotNull(activity.text("Roots first, then the harvest."))

        val resolver = shadowOf(activity.contentResolver)
        // Robolectric gives each insert the next id after this counter, so the image row gets id 1
        // and its bytes are written to png.
        resolver.setNextDatabaseIdForInserts(0)
        val png = ByteArrayOutputStream()
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), png)
        activity.text("Save image")!!.performClick()
        awaitMain { activity.status.text == str(R.string.text_had_save_album) }
        val values = resolver.insertStatements.last().contentValues
        // The card is saved under Pictures/Answer with a name made of "four-elements-", digits and
        // ".png".
        assertEquals("Pictures/Answer", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(Regex("four-elements-\\d+\\.png")))
        // The saved PNG is 1008 pixels wide.
        assertEquals(1008, android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()).width)

        // The system share button is found by its content description.
        views(activity.window.decorView).first { it.contentDescription == str(R.string.elements_share_system) }.performClick()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a send intent whose PNG stream comes from the app's FileProvider with
        // read permission granted.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        assertEquals("com.drasavel.answer.fileprovider", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // A second screen binds the cached catalog before its first layout; the card still takes the screen's width.
        val again = Robolectric.buildActivity(
            ElementShareActivity::class.java,
            Intent(app, ElementShareActivity::class.java).putExtra("element", "earth")
        ).setup().get()
        idle(100)
        val body = again.text("Save image")!!.parent as ViewGroup
        // The card's width matches the width of the body's parent.
        assertEquals((body.parent as View).width, body.getChildAt(0).width)
    }
}
