/*
 * Shows a timed, animated introduction for one astrology element, then switches the same activity
 * to a full reading of that element. A view model supplies a catalog and a load state. The
 * load-state observer draws a loading or error screen for every state except Ready. The catalog
 * observer rebuilds the screen only when the content version changes. The intro's per-frame
 * callback drives the scene text, progress bar and read button, and at twelve seconds it calls
 * fadeOutThenShow. Saved state keeps whether the reading is shown, the intro's elapsed seconds and
 * the reading's scroll offset, so a recreated activity resumes where it was.
 */
package com.drasavel.answer.elements

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider

import com.drasavel.answer.R
import com.drasavel.answer.reading.ReadingLoadingView
import com.drasavel.answer.reading.ReadingState
import com.drasavel.lib_http.bean.AstrologyElement
import com.drasavel.lib_http.bean.FourElementsCatalog

import kotlin.math.min

import ui.AnimatedElementView
import ui.ThemeUtils

class FourElementsActivity : AppCompatActivity() {
    private lateinit var model: FourElementsViewModel
    private lateinit var root: FrameLayout
    /**
     * The running intro animation; it is null while the reading or loading screen is shown, and
     * clearReading releases it before the root's children are replaced.
     */
    private var experienceView: AnimatedElementView? = null
    private var readingView: ElementReadingView? = null
    /**
     * Written by every intro frame and saved with the instance state, so a rebuilt intro seeks
     * back to this point instead of restarting from zero.
     */
    private var elapsedSeconds = 0.0
    private var readingShown = false
    /**
     * Filled only from saved state; when a reading view exists, onSaveInstanceState saves that
     * view's live scrollY instead of this value.
     */
    private var scrollPosition = 0
    /**
     * Version of the catalog last drawn. An identical version delivered again is ignored, and a
     * null catalog resets this so the next catalog always redraws.
     */
    private var contentVersion: String? = null
    /**
     * Set when the fade starts, so a second skip tap or later frames past twelve seconds start no
     * second fade; it is cleared only when a new intro is built.
     */
    private var fadingOut = false
    /**
     * Matches the intent's "element" extra against each element's id; a missing or unknown id
     * falls back to FIRE.
     */
    private val element by lazy {
        AstrologyElement.values().firstOrNull { it.id == intent.getStringExtra("element") } ?: AstrologyElement.FIRE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with the next line this draws under the system bars, and the inset listener
        // below pads the root back out of them.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Without saved state, an intent that carries a "chapter" extra skips the intro and opens
        // the reading directly.
        readingShown = savedInstanceState?.getBoolean("reading") ?: (intent.getStringExtra("chapter") != null)
        elapsedSeconds = savedInstanceState?.getDouble("elapsed") ?: 0.0
        scrollPosition = savedInstanceState?.getInt("scroll") ?: 0
        root = FrameLayout(this)
        applyWindowColors(ThemeUtils.backgroundColor(this), ThemeUtils.isDarkMode(this))
        // Pads only top and bottom by the system bar insets and returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(top = bars.top, bottom = bars.bottom)
            insets
        }
        setContentView(root)
        model = ViewModelProvider(this)[FourElementsViewModel::class.java]
        model.catalogState.observe(this) { catalog ->
            if (catalog == null) {
                clearReading()
                contentVersion = null
            } else if (contentVersion != catalog.contentVersion) {
                contentVersion = catalog.contentVersion
                if (readingShown) showReading(catalog) else {
                    clearReading()
                    root.removeAllViews()
                    fadingOut = false
                    // The intro always uses a fixed dark background with light bar icons, whatever
                    // the app theme.
                    applyWindowColors(Color.parseColor("#111216"), true)
                    val article = catalog.article(element)
                    val column = ThemeUtils.createLayout(this)
                    column.gravity = Gravity.CENTER_HORIZONTAL
                    column.setPadding(0, dpToPx(60f), 0, dpToPx(14f))
                    val scrollView = ScrollView(this).apply {
                        isFillViewport = true
                        isVerticalScrollBarEnabled = false
                    }
                    scrollView.addView(FrameLayout(this).apply {
                        addView(column, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                    }, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
                    root.addView(scrollView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

                    root.addView(ThemeUtils.createText(this, getString(R.string.elements_skip), 12f, 0xFFA3ABB5.toInt()).apply {
                        gravity = Gravity.CENTER
                        setOnClickListener { fadeOutThenShow(catalog) }
                    }, FrameLayout.LayoutParams(dpToPx(100f), dpToPx(44f), Gravity.END or Gravity.TOP).apply {
                        topMargin = dpToPx(8f)
                        marginEnd = dpToPx(16f)
                    })

                    root.addView(ThemeUtils.createText(this, "×", 27f, 0xFF959CA3.toInt()).apply {
                        gravity = Gravity.CENTER
                        contentDescription = getString(R.string.elements_back)
                        setOnClickListener { finish() }
                    }, FrameLayout.LayoutParams(dpToPx(44f), dpToPx(44f), Gravity.START or Gravity.TOP).apply {
                        topMargin = dpToPx(8f)
                        marginStart = dpToPx(24f)
                    })

                    // A Chinese locale takes its title, button text and fallback lines from this
                    // code; other locales take them from the catalog.
                    val isChinese = catalog.locale.startsWith("zh")
                    // Each element maps to a phase string paired with three scene lines, used only
                    // for a Chinese locale when the article has no usable emotion.
                    val fallback = when (element) {
                        AstrologyElement.FIRE -> "热情 → 委屈 → 重新发光" to listOf("你总是先把热情给出去。", "可没被回应时，\n心里也会有委屈。", "别急着熄灭自己。\n把光留给值得的人。")
                        AstrologyElement.EARTH -> "撑住 → 疲惫 → 放下一点" to listOf("你习惯把一切稳稳接住。", "但总是撑着，\n也会累。", "偶尔松开一点，\n世界不会因此塌下来。")
                        AstrologyElement.AIR -> "活跃 → 纷乱 → 听见自己" to listOf("你的脑海，\n总有很多声音。", "想得越多，有时\n越难听见自己。", "不用马上找到答案。\n先让心安静一下。")
                        AstrologyElement.WATER -> "感知 → 被卷入 → 温柔的边界" to listOf("你能察觉别人\n没有说出口的情绪。", "可别人的波澜，\n也会留在你心里。", "温柔也需要边界。\n此刻，先照顾自己。")
                    }
                    // Only an emotion with exactly three non-blank lines is used, because the
                    // frame callback indexes scenes 0 to 2.
                    val emotion = article.emotion?.takeIf { it.lines.size == 3 && it.lines.none(String::isBlank) }
                    // Outside Chinese, the three scenes are the first and last hook lines followed
                    // by the quote.
                    val scenes = emotion?.lines ?: if (isChinese) fallback.second else listOf(article.hook.first(), article.hook.last(), article.quote)
                    // If there is no usable emotion, the phase is the fallback phase for Chinese,
                    // otherwise the keywords joined with " · ".
                    val phase = emotion?.phase ?: if (isChinese) fallback.first else article.keywords.joinToString(" · ")
                    val gold = 0xFFB29659.toInt()
                    column.addView(ThemeUtils.createText(this, if (isChinese) "四 象 · 情 绪 手 札" else catalog.ui.title, 11f, gold).apply { gravity = Gravity.CENTER })
                    column.addView(ThemeUtils.createText(this, article.name, 39f, 0xFFE6DFCE.toInt()), LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dpToPx(10f) })
                    column.addView(ThemeUtils.createText(this, "${article.en} / $phase", 11f, 0xFF9CA3AB.toInt()), LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dpToPx(10f) })
                    // The progress fill starts with zero width inside a faint track, and each
                    // frame widens it in proportion to seconds over twelve.
                    val bar = FrameLayout(this).apply { setBackgroundColor(0x33B29659) }
                    val progress = View(this).apply { setBackgroundColor(gold) }
                    bar.addView(progress, FrameLayout.LayoutParams(0, MATCH_PARENT))
                    column.addView(bar, LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(1.5f)).apply { setMargins(dpToPx(36f), dpToPx(22f), dpToPx(36f), 0) })
                    // Before the first layout the root measures zero, so the display size is used
                    // instead.
                    val availableWidth = (root.width - root.paddingLeft - root.paddingRight).takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
                    val availableHeight = (root.height - root.paddingTop - root.paddingBottom).takeIf { it > 0 } ?: resources.displayMetrics.heightPixels
                    // At 1080 by 2000 px and density 3: width less 144 px is 936, height times
                    // 0.48 is 960 (above the 660 px floor), so the side is 936.
                    val orbSize = orbSide(availableWidth, availableHeight)
                    val orbView = AnimatedElementView(this, element, 12.0)
                    experienceView = orbView
                    column.addView(orbView, LinearLayout.LayoutParams(orbSize, orbSize).apply { topMargin = dpToPx(16f) })
                    // Resizes the orb by the same rule whenever the scroll view's size changes.
                    scrollView.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) experienceView?.let { orb ->
                            val next = orbSide(right - left, bottom - top)
                            orb.layoutParams = (orb.layoutParams as LinearLayout.LayoutParams).apply {
                                width = next
                                height = next
                            }
                            orb.requestLayout()
                        }
                    }
                    // A fixed 116 dp height keeps the button in place as scene lines of different
                    // lengths replace each other.
                    val scene = ThemeUtils.createText(this, "", 23f, 0xFFE6DFCE.toInt()).apply {
                        gravity = Gravity.CENTER
                        setLineSpacing(dpToPx(8f).toFloat(), 1f)
                        column.addView(this, LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(116f)).apply {
                            topMargin = dpToPx(12f)
                            marginStart = dpToPx(36f)
                            marginEnd = dpToPx(36f)
                        })
                    }
                    column.addView(View(this), LinearLayout.LayoutParams(1, dpToPx(20f)))
                    // The button starts invisible and disabled; the frame callback reveals it and
                    // enables it at 9.7 seconds, once its fade-in is complete.
                    val read = ThemeUtils.createText(this, if (isChinese) "带着这份感受，进入解析" else catalog.ui.read, 14f, 0xFFD1B373.toInt()).apply {
                        gravity = Gravity.CENTER
                        alpha = 0f
                        isEnabled = false
                        background = ThemeUtils.roundedBackground(this@FourElementsActivity, 0x21B29659, 24f, 0xFFB29659.toInt())
                        setOnClickListener { fadeOutThenShow(catalog) }
                    }
                    column.addView(read, LinearLayout.LayoutParams(dpToPx(250f), dpToPx(48f)))
                    column.addView(ThemeUtils.createText(this, catalog.disclaimer, 9f, 0xFF666E78.toInt()).apply { gravity = Gravity.CENTER },
                        LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { setMargins(dpToPx(36f), dpToPx(20f), dpToPx(36f), dpToPx(14f)) })
                    // Seconds are converted to milliseconds for the clock, so a restored 5.5
                    // seconds seeks to 5500.
                    val startTime = (elapsedSeconds * 1000).toLong()
                    orbView.clock.seekTo(startTime)
                    // Each line shows for four seconds; the read button fades in from nine seconds on.
                    orbView.onFrame = { seconds ->
                        elapsedSeconds = seconds
                        val lineIndex = min(2, (seconds / 4.0).toInt())
                        scene.text = scenes[lineIndex]
                        scene.alpha = when {
                            // First line: fades in over 0.65 s and out over the 0.4 s before 3.9
                            // s; at 3.8 s the alpha is 0.25.
                            seconds < 4.0 -> ((seconds / 0.65).coerceIn(0.0, 1.0) * ((3.9 - seconds) / 0.4).coerceIn(0.0, 1.0)).toFloat()
                            // Second line: fades in over 0.45 s from four seconds and out over the
                            // 0.45 s before 7.9 s. The third line then fades in over 0.6 s and
                            // stays.
                            seconds < 8.0 -> (((seconds - 4.0) / 0.45).coerceIn(0.0, 1.0) * ((7.9 - seconds) / 0.45).coerceIn(0.0, 1.0)).toFloat()
                            else -> ((seconds - 8.0) / 0.6).coerceIn(0.0, 1.0).toFloat()
                        }
                        progress.layoutParams = FrameLayout.LayoutParams((bar.width * seconds / 12.0).toInt(), -1)
                        read.alpha = ((seconds - 9.0) / 0.7).coerceIn(0.0, 1.0).toFloat()
                        read.isEnabled = seconds >= 9.7
                        if (seconds >= 12.0) fadeOutThenShow(catalog)
                    }
                    // Starts the animation at once; onResume also calls start, and onPause stops
                    // it.
                    orbView.start()
                }
            }
        }
        // For any state but Ready, the content is replaced with a loading or error view; Ready
        // draws nothing here because the catalog observer draws the screen.
        model.loadState.observe(this) { state ->
            if (state == ElementsLoadState.Ready) return@observe
            clearReading()
            root.removeAllViews()
            applyWindowColors(ThemeUtils.backgroundColor(this), ThemeUtils.isDarkMode(this))
            root.addView(ReadingLoadingView(this, null).apply {
                // Loading and Idle show a spinner; any other state shows an error, whose retry
                // calls loadCatalog(true).
                showState(if (state == ElementsLoadState.Loading || state == ElementsLoadState.Idle) ReadingState.Loading(false) else ReadingState.Error(false)) {
                    model.loadCatalog(true)
                }
            }, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            root.addView(ThemeUtils.createText(this, "‹", 32f).apply {
                gravity = Gravity.CENTER
                setOnClickListener { finish() }
            }, FrameLayout.LayoutParams(dpToPx(44f), dpToPx(56f), Gravity.START or Gravity.TOP))
        }
    }

    /**
     * Pauses the intro while the activity is not visible.
     */
    override fun onPause() {
        experienceView?.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Asks the model for the catalog on every resume, with false as the argument, not true as
        // the retry does.
        model.loadCatalog(false)
        experienceView?.start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("reading", readingShown)
        outState.putDouble("elapsed", elapsedSeconds)
        // Saves the reading's current scroll offset when a reading is shown, otherwise the value
        // restored earlier.
        outState.putInt("scroll", readingView?.let { it.scrollView.scrollY } ?: scrollPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Cancelling stops a pending fade, so its end action never calls showReading on a
        // destroyed activity.
        root.animate().cancel()
        clearReading()
        super.onDestroy()
    }

    /**
     * Paints the root and both system bars with one color, using dark bar icons only when isDark
     * is false.
     */
    private fun applyWindowColors(color: Int, isDark: Boolean) {
        root.setBackgroundColor(color)
        window.statusBarColor = color
        window.navigationBarColor = color
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.isAppearanceLightStatusBars = !isDark
        controller.isAppearanceLightNavigationBars = !isDark
    }

    /**
     * Releases the intro animation and dismisses any open chapter dialog before the views holding
     * them are dropped.
     */
    private fun clearReading() {
        experienceView?.release()
        experienceView = null
        readingView?.chapterDialog?.dismiss()
        readingView?.chapterDialog = null
        readingView = null
    }

    private fun fadeOutThenShow(catalog: FourElementsCatalog) {
        // A reading already shown or a fade in progress makes this a no-op.
        if (fadingOut || readingShown) return
        fadingOut = true
        experienceView?.stop()
        // Fades the whole root out over 350 ms, swaps in the reading, then restores full opacity
        // for the new content.
        root.animate().alpha(0f).setDuration(350).withEndAction {
            showReading(catalog)
            root.alpha = 1f
        }.start()
    }

    private fun showReading(catalog: FourElementsCatalog) {
        // Set first so fadeOutThenShow's guard blocks any later call from the old intro.
        readingShown = true
        clearReading()
        root.removeAllViews()
        applyWindowColors(ThemeUtils.backgroundColor(this), ThemeUtils.isDarkMode(this))
        val reading = ElementReadingView(this, catalog, element) { finish() }
        root.addView(reading, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // A restored scroll offset wins, and it is applied after layout via post. Otherwise the
        // "chapter" extra is matched by section id, and indexOfFirst yields -1 when no section
        // matches.
        if (scrollPosition > 0) reading.scrollView.post { reading.scrollView.scrollTo(0, scrollPosition) }
        else intent.getStringExtra("chapter")?.let { target -> reading.scrollToChapter(reading.article.sections.indexOfFirst { it.id == target }) }
        readingView = reading
    }

    /** The orb's side: the width less 48 dp of margins, but no more than 48% of the height (at least 220 dp). */
    private fun orbSide(width: Int, height: Int) = min(width - dpToPx(48f), maxOf(dpToPx(220f), (height * 0.48f).toInt()))

    /**
     * Rounds to the nearest pixel: 1.5 dp at density 2.75 gives 4.125 + 0.5, truncated to 4.
     */
    private fun dpToPx(value: Float) = (value * resources.displayMetrics.density + 0.5f).toInt()
}
