/*
 * Builds a full-screen reading page for one element in code: a vertical column inside a
 * ScrollView, with a back button laid over the top-left corner. Each section of
 * catalog.article(element) becomes a numbered chapter block, kept in chapterViews in section
 * order, so a section index is also a chapterViews index. Directory links and the contents dialog
 * both end in scrollToChapter.
 */
package com.drasavel.answer.elements

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.content.res.ResourcesCompat
import com.drasavel.answer.R
import com.drasavel.lib_http.bean.AstrologyElement
import com.drasavel.lib_http.bean.FourElementsCatalog
import ui.ThemeUtils

/**
 * The element's article: heading, quote, signs, keywords and hook, three directory links, a
 * contents row that opens ChapterPathDialog, the chapters, then disclaimer and sources.
 */
class ElementReadingView(
    context: Context,
    catalog: FourElementsCatalog,
    element: AstrologyElement,
    onBack: () -> Unit
) : FrameLayout(context) {
    val article = catalog.article(element)
    val scrollView = ScrollView(context)
    var chapterDialog: ChapterPathDialog? = null
    private val chapterViews = ArrayList<View>()

    init {
        // The hex literal does not fit in an Int, so Kotlin types it as a Long; toInt keeps the
        // same ARGB bits as an Int colour.
        val gold = 0xFFB29659.toInt()
        val secondary = ThemeUtils.textColorSecondary(context)
        val serif = ResourcesCompat.getFont(context, R.font.answer_reading_serif)
        val column = ThemeUtils.createLayout(context).apply {
            setPadding(dp(24f), dp(56f), dp(24f), dp(32f))
        }
        // Every direct child of the column is full width and wraps its height, and its top margin
        // is topDp converted to pixels, so each call sets its own spacing.
        fun add(view: View, topDp: Float) =
            column.addView(view, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(topDp) })

        add(ThemeUtils.createText(context, catalog.ui.title, 12f, gold), 0f)
        add(ThemeUtils.createText(context, article.name, 32f).apply { typeface = serif }, 8f)
        add(ThemeUtils.createText(context, article.en, 12f, secondary), 4f)
        add(ThemeUtils.createText(context, article.quote, 18f).apply { typeface = serif }, 20f)
        add(ThemeUtils.createText(context, article.signs.joinToString(" · "), 13f, secondary), 12f)
        add(ThemeUtils.createText(context, article.keywords.joinToString(" · "), 13f, gold), 6f)
        article.hook.forEach { add(ThemeUtils.createText(context, it, 15f), 10f) }
        catalog.directory.forEach { entry ->
            val index = article.sections.indexOfFirst { it.id == entry.sectionId }
            add(ThemeUtils.createText(context, "→ " + entry.title, 15f, gold).apply {
                setPadding(0, dp(6f), 0, dp(6f))
                setOnClickListener { scrollToChapter(index) }
            }, 6f)
        }
        add(ThemeUtils.createText(context, catalog.ui.contents + " · " + catalog.ui.chapterCount, 14f, gold, Gravity.CENTER).apply {
            setPadding(0, dp(12f), 0, dp(12f))
            background = ThemeUtils.roundedBackground(context, ThemeUtils.cardColor(context), 12f, 0x59B29659)
            setOnClickListener { openContents() }
        }, 20f)
        article.sections.forEachIndexed { i, chapter ->
            val block = ThemeUtils.createLayout(context)
            // Numbers are one-based and zero-padded, so the first section, titled X, reads as "01
            // X".
            block.addView(ThemeUtils.createText(context, "%02d  %s".format(i + 1, chapter.title), 20f).apply {
                setTypeface(serif, Typeface.BOLD)
            })
            block.addView(ThemeUtils.createText(context, chapter.lead, 15f, gold).apply { setPadding(0, dp(8f), 0, 0) })
            block.addView(ThemeUtils.createText(context, chapter.body, 15f).apply { setPadding(0, dp(8f), 0, 0) })
            block.addView(ThemeUtils.createText(context, chapter.scene, 14f, secondary).apply { setPadding(0, dp(8f), 0, 0) })
            chapterViews += block
            add(block, 32f)
        }
        add(ThemeUtils.createText(context, catalog.disclaimer, 11f, secondary), 32f)
        catalog.sources.forEach { add(ThemeUtils.createText(context, it, 11f, secondary), 4f) }
        scrollView.addView(column)
        addView(scrollView, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Added after the ScrollView so it draws on top; its background colour keeps scrolled text
        // from showing through it.
        addView(ThemeUtils.createText(context, "‹", 32f, ThemeUtils.textColorPrimary(context), Gravity.CENTER).apply {
            setBackgroundColor(ThemeUtils.backgroundColor(context))
            setOnClickListener { onBack() }
        }, LayoutParams(dp(44f), dp(48f), Gravity.START or Gravity.TOP))
    }

    /** Scrolls to a chapter once laid out; an index outside the chapters (e.g. -1) is ignored. */
    fun scrollToChapter(index: Int) {
        if (index !in article.sections.indices) return
        // post waits for the pending layout pass, so top then holds the block's offset in the
        // column; ScrollView clamps offsets past the end.
        scrollView.post { scrollView.scrollTo(0, chapterViews[index].top) }
    }

    private fun openContents() {
        // The current chapter is the last block whose top is at or above scrollY. Tops of 400, 900
        // and 1500 with a scrollY of 1000 give 1, and above the first block, or with no chapters,
        // the result is 0.
        val current = chapterViews.indices.lastOrNull { chapterViews[it].top <= scrollView.scrollY } ?: 0
        chapterDialog = ChapterPathDialog(context, article.sections, current) { scrollToChapter(it) }.apply { show() }
    }

    private fun dp(value: Float) = ThemeUtils.toPx(context, value)
}
