/*
 * A full-screen dialog that shows chapters as a drawn trail beside a column of tappable rows,
 * keeps one chapter selected, and passes the chosen index to onChapterSelected after its exit
 * animation. onCreate sizes a card from the host window minus system bars, derives a scale factor,
 * then builds a header, a scrolled trail-and-rows area and a preview strip before animating the
 * scrim and card in. Row taps and trail touches go through selectChapter, which updates
 * selectedIndex and calls refreshPanel to restyle every dependent view. animateOut is the shared
 * exit path, guarded by dismissing. On API 31+ the host's content is blurred in onStart and handed
 * back in dismiss.
 */
package com.drasavel.answer.elements

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.drasavel.answer.R
import com.drasavel.lib_http.bean.FourElementsCatalog
import outlines.ShadowHelper
import ui.SvgImageView
import ui.ThemeUtils.cardColor
import ui.ThemeUtils.createLayout
import ui.ThemeUtils.createText
import ui.ThemeUtils.isDarkMode
import ui.ThemeUtils.roundedBackground
import ui.ThemeUtils.textColorPrimary
import ui.ThemeUtils.textColorSecondary
import ui.ThemeUtils.toPx
import viewhelpers.RenderEffectHelper
import viewhelpers.SpotShadowHelper
import kotlin.math.sqrt

/**
 * chapters must not be empty: the coerceIn on an empty indices range throws during construction,
 * and later layout code divides by chapters.size.
 */
class ChapterPathDialog(
    context: Context,
    private val chapters: List<FourElementsCatalog.Chapter>,
    initialIndex: Int,
    private val onChapterSelected: (Int) -> Unit
) : Dialog(context, android.R.style.Theme_Material_Light_NoActionBar) {
    /**
     * Walks the ContextWrapper baseContext chain until an Activity turns up. When there is none,
     * it is null, so the blur is skipped and onCreate sizes the card from display metrics.
     */
    private val hostActivity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()
    /**
     * Clamped into range, so an initialIndex of 9 with 5 chapters becomes 4 and -1 becomes 0.
     */
    private var selectedIndex = initialIndex.coerceIn(chapters.indices)
    /**
     * Stays 1f until onCreate computes it, and it must be set before any view is sized, because
     * dpToPx and the text sizes all multiply by it.
     */
    private var scale = 1f
    /**
     * The scrim's target colour. Fade-in animates toward it, and animateOut animates back from it
     * to transparent.
     */
    private var scrimColor = 0
    /**
     * Set once by animateOut so later back presses or taps cannot start a second exit or run the
     * callback again.
     */
    private var dismissing = false
    private lateinit var backdrop: FrameLayout
    private lateinit var cardView: LinearLayout
    private lateinit var rows: LinearLayout
    private lateinit var trail: ChapterTrailView
    private lateinit var previewTitle: TextView
    private lateinit var previewLead: TextView
    private lateinit var progress: TextView
    /**
     * titleViews and progressViews are parallel lists indexed by chapter position, filled in
     * onCreate and read by refreshPanel.
     */
    private val titleViews = ArrayList<TextView>()
    private val progressViews = ArrayList<TextView>()

    /**
     * Every close, including the end of animateOut, passes through here, so the host content view
     * blurred in onStart goes to RenderEffectHelper.clear before the dialog closes.
     */
    override fun dismiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) hostActivity?.findViewById<View>(android.R.id.content)?.let(RenderEffectHelper::clear)
        super.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // The blur radius is 9dp after scaling. For example, density 3 and scale 1.2 give 3 × 10.8
        // + 0.5 = 32.9, truncated to 32 px on both axes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) hostActivity?.findViewById<View>(android.R.id.content)?.setRenderEffect(
            RenderEffect.createBlurEffect(
                dpToPx(9f).toFloat(),
                dpToPx(9f).toFloat(),
                Shader.TileMode.CLAMP
            )
        )
    }

    // 按面板缩放比例换算 dp
    private fun dpToPx(dp: Float): Int =
        (context.resources.displayMetrics.density * (dp * scale) + 0.5f).toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val metrics = context.resources.displayMetrics
        val decor = hostActivity?.window?.decorView
        // A decor view that has not been laid out yet reports 0, so the takeIf falls back to
        // display metrics.
        val screenW = decor?.width?.takeIf { it > 0 } ?: metrics.widthPixels
        val screenH = decor?.height?.takeIf { it > 0 } ?: metrics.heightPixels
        val bars = decor?.let(ViewCompat::getRootWindowInsets)?.getInsets(WindowInsetsCompat.Type.systemBars())
        // The card takes 86% of the width left after the side bars and 88% of the height left
        // after the top and bottom bars. For example, a 1080 px width with no side insets gives a
        // 928 px card.
        val safeH = screenH - (bars?.top ?: 0) - (bars?.bottom ?: 0)
        val cardW = ((screenW - (bars?.left ?: 0) - (bars?.right ?: 0)) * .86f).toInt()
        val cardH = (safeH * .88f).toInt()

        // The scale grows only for cards wider than 390dp and is capped. For example, 928 px at
        // density 2.75 is about 337dp, and sqrt(0.865) ≈ 0.93, clamped up to 1. A 900dp card gives
        // sqrt(2.31) ≈ 1.52, clamped down to 1.35.
        scale = sqrt(cardW / metrics.density / 390f).coerceIn(1f, 1.35f)
        // The window draws behind the system bars, and the insets listener below then keeps the
        // backdrop's content clear of them with margins.
        WindowCompat.setDecorFitsSystemWindows(requireNotNull(window), false)

        backdrop = FrameLayout(context).apply {
            // The scrim animator further down restarts this colour from transparent, so this value
            // only shows until the first animation frame.
            setBackgroundColor(if (isDarkMode(context)) 0x85000000.toInt() else 0x2E000000)
            // A tap outside the card closes the dialog without calling onChapterSelected.
            setOnClickListener { animateOut(null) }
        }
        // Only the top and bottom bar insets become margins, and only when the backdrop's params
        // are margin-capable. Returning CONSUMED stops the insets reaching the children.
        ViewCompat.setOnApplyWindowInsetsListener(backdrop) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (v.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = systemBars.top
                it.bottomMargin = systemBars.bottom
                v.layoutParams = it
            }
            WindowInsetsCompat.CONSUMED
        }

        cardView = createLayout(context).apply {
            // The card consumes its own taps, so touches inside it never reach the backdrop's
            // dismiss listener.
            isClickable = true
            setPadding(dpToPx(26f), dpToPx(29f), dpToPx(26f), dpToPx(18f))
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                if (isDarkMode(context)) intArrayOf(0xFF0E0F13.toInt(), 0xFF14161B.toInt())
                else intArrayOf(0xFFFBF9F3.toInt(), 0xFFFFFEFB.toInt())
            ).apply {
                cornerRadius = dpToPx(30f).toFloat()
                setStroke(toPx(context, .8f), 0x6BB29659)
            }
            elevation = dpToPx(18f).toFloat()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ShadowHelper.setHardShadow(this)
                SpotShadowHelper.setSpotShadow(this)
            }
        }
        // The card keeps the fixed cardW × cardH size, centred in the backdrop.
        backdrop.addView(cardView, FrameLayout.LayoutParams(cardW, cardH, Gravity.CENTER))

        val header = FrameLayout(context)
        header.addView(createLayout(context).apply {
            // Text sizes are multiplied by scale so type grows in step with the dpToPx paddings
            // and margins.
            addView(createText(context, "CHAPTER CONSTELLATION", 10f * scale, textColorPrimary(context)).apply {
                letterSpacing = .14f
            })
            addView(
                createText(
                    context,
                    context.getString(R.string.elements_chapter_path),
                    25f * scale
                ).apply {
                    setTypeface(typeface, Typeface.BOLD)
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = dpToPx(6f)
                }
            )
            addView(
                createText(
                    context,
                    context.getString(R.string.elements_chapter_path_subtitle),
                    12f * scale,
                    textColorSecondary(context),
                    Gravity.CENTER_VERTICAL
                ), LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = dpToPx(4f)
                }
            )
        }, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMarginEnd(dpToPx(54f))
        })
        // Starts empty, and refreshPanel fills it with the "current / total" counter.
        progress = createText(context, "", 12f * scale, textColorPrimary(context)).apply {
            gravity = Gravity.CENTER
            background = roundedBackground(context, cardColor(context), 20f, 0x59B29659)
        }
        header.addView(
            progress,
            FrameLayout.LayoutParams(dpToPx(68f), dpToPx(40f), Gravity.END or Gravity.TOP).apply {
                topMargin = dpToPx(4f)
            })
        cardView.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(80f)))

        val scroll = ScrollView(context).apply {
            isVerticalScrollBarEnabled = false
        }
        val treeAndRows = FrameLayout(context)
        // 218dp is the fixed space used elsewhere in the card: 29 + 18 padding, 80 header, 8 + 8
        // scroll margins and 75 preview. The rest is split evenly across rows. For example, cardH
        // 2000 px at density 3 leaves 1346 px, or 134 px per row for 10 chapters.
        val idealRow = (cardH - dpToPx(218f)) / chapters.size
        // The 44dp floor means long lists no longer fit. With 40 chapters the ideal 33 px becomes
        // 132 px, and the ScrollView takes over.
        val rowHeight = idealRow.coerceAtLeast(dpToPx(44f))
        // The trail gets the same rowHeight so each node sits at the vertical centre of its row,
        // and its height matches the stacked rows.
        trail = ChapterTrailView(context, rowHeight)
        treeAndRows.addView(
            trail,
            FrameLayout.LayoutParams(dpToPx(52f), rowHeight * chapters.size)
        )
        rows = createLayout(context)
        // Each row's listener captures its own index i. The detail text under each title is shown
        // only for the selected row by refreshPanel.
        chapters.forEachIndexed { i, chapter ->
            val title = createText(context, chapter.title, 14f * scale).apply {
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }
            val detail = createText(
                context,
                context.getString(R.string.elements_reading_progress),
                10f,
                textColorSecondary(context),
                Gravity.CENTER_VERTICAL
            )
            titleViews += title
            progressViews += detail
            rows.addView(createLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener { selectChapter(i) }
                addView(title)
                addView(detail)
                contentDescription = chapter.title
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight))
        }
        treeAndRows.addView(
            rows,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Rows start 76dp in, clear of the 52dp-wide trail drawn underneath at the start
                // edge.
                setMarginStart(dpToPx(76f))
            })
        scroll.addView(treeAndRows)
        cardView.addView(
            scroll,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f).apply {
                topMargin = dpToPx(8f)
                bottomMargin = dpToPx(8f)
            })

        val preview = createLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dpToPx(14f), dpToPx(10f), dpToPx(48f), dpToPx(10f))
            background = roundedBackground(context, cardColor(context), 18f, 0x47B29659)
            // Confirming reads selectedIndex only when the exit animation ends, so the callback
            // gets whatever chapter is selected at that moment.
            setOnClickListener { animateOut { onChapterSelected(selectedIndex) } }
            addView(
                createText(
                    context,
                    "",
                    13f * scale,
                    textColorPrimary(context),
                    Gravity.CENTER_VERTICAL
                ).apply {
                    // The view is kept in a field so refreshPanel can rewrite it. The serif font
                    // is applied first so that the bold call below bolds that font.
                    previewTitle = this
                    typeface = ResourcesCompat.getFont(context, R.font.answer_reading_serif)
                    setTypeface(typeface, Typeface.BOLD)
                    maxLines = 1
                }, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            addView(
                createText(
                    context,
                    "",
                    11f * scale,
                    textColorSecondary(context),
                    Gravity.CENTER_VERTICAL
                ).apply {
                    previewLead = this
                    maxLines = 1
                }, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = dpToPx(5f)
                }
            )
        }
        cardView.addView(FrameLayout(context).apply {
            addView(
                preview,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            addView(
                SvgImageView(context, "elements/icons/chapter-arrow.svg").apply {
                    // The arrow overlays the preview's 48dp end padding and confirms the same way
                    // the preview does.
                    setOnClickListener { animateOut { onChapterSelected(selectedIndex) } }
                },
                FrameLayout.LayoutParams(dpToPx(40f), dpToPx(35f), Gravity.CENTER_VERTICAL or Gravity.END)
                    .apply {
                        marginEnd = dpToPx(8f)
                    })
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(75f)))

        scrimColor = if (isDarkMode(context)) 0x85000000.toInt() else 0x2E000000
        // ArgbEvaluator blends each colour channel from fully transparent (0) to scrimColor over
        // 360 ms, fading the dim in.
        ValueAnimator.ofObject(ArgbEvaluator(), 0, scrimColor).apply {
            duration = 360L
            addUpdateListener { backdrop.setBackgroundColor(it.animatedValue as Int) }
            start()
        }

        setContentView(backdrop)
        // The window is made transparent and full-size with no system dim, so the animated
        // backdrop is the only dimming. Transparent bars show the backdrop beneath, and the bar
        // icon shade follows the theme.
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setDimAmount(0f)
            @Suppress("DEPRECATION") clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
            val controller = WindowInsetsControllerCompat(this, decorView)
            controller.isAppearanceLightStatusBars = !isDarkMode(context)
            controller.isAppearanceLightNavigationBars = !isDarkMode(context)
        }


        // This must run once before the card appears, because the progress badge and preview texts
        // start empty.
        refreshPanel()
        // Posted because the ScrollView has no layout yet. The selected row lands third from the
        // top: index 6 with 132 px rows scrolls to 528 px, the top of row 4. ScrollView clamps
        // past the end.
        if (selectedIndex >= 4) scroll.post { scroll.scrollTo(0, rowHeight * (selectedIndex - 2)) }
        // The card starts one screen height below and slides up with a slight overshoot while
        // fading in.
        cardView.translationY = metrics.heightPixels.toFloat()
        cardView.alpha = 0f
        cardView.animate().alpha(1f).translationY(0f).setInterpolator(OvershootInterpolator(.8f))
            .setDuration(360L).start()
    }

    /**
     * Restyles every row from selectedIndex and then syncs the counter, preview and trail. Call it
     * after every change to selectedIndex.
     */
    private fun refreshPanel() {
        // The counter is zero-padded, for example "03 / 12" for the third of twelve chapters.
        progress.text = String.format("%02d / %02d", selectedIndex + 1, chapters.size)
        titleViews.forEachIndexed { i, title ->
            val selected = i == selectedIndex
            title.setTypeface(
                ResourcesCompat.getFont(context, R.font.answer_reading_serif),
                if (selected) Typeface.BOLD else Typeface.NORMAL
            )
            title.isSelected = selected
            (title.parent as? View)?.isSelected = selected
            val dark = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            title.setTextColor(
                if (selected) (if (dark) 0xFFd1b373 else 0xFFb29659).toInt() else
                    if (dark) 0xFFf0f2f7.toInt() else 0xFF101010.toInt()
            )
            // The selected title is 15 × scale against 14 × scale for the others, and its detail
            // line becomes VISIBLE while the others collapse to GONE.
            title.textSize = (if (selected) 15f else 14f) * scale
            progressViews[i].visibility = if (selected) View.VISIBLE else View.GONE
        }
        // Produces text such as "03 · Title", with the selected chapter's lead on the line below.
        previewTitle.text = "%02d · %s".format(selectedIndex + 1, chapters[selectedIndex].title)
        previewLead.text = chapters[selectedIndex].lead
        // The trail keeps its own copy of the index and needs the invalidate to redraw.
        trail.selectedIndex = selectedIndex
        trail.invalidate()
    }

    /**
     * Re-selecting the current chapter returns early, so no transition or redraw happens.
     */
    private fun selectChapter(index: Int) {
        if (selectedIndex == index) return
        // This must come before the state change so AutoTransition can capture the rows before and
        // after and animate the resize and visibility changes together over 220 ms. The trail lies
        // outside rows and redraws at once.
        TransitionManager.beginDelayedTransition(
            rows,
            AutoTransition().setOrdering(TransitionSet.ORDERING_TOGETHER).setDuration(220L)
        )
        selectedIndex = index
        refreshPanel()
    }

    /**
     * The dismissing guard makes sure action runs at most once, however many taps or back presses
     * arrive.
     */
    private fun animateOut(action: (() -> Unit)?) {
        if (dismissing) return
        dismissing = true
        ValueAnimator.ofObject(ArgbEvaluator(), scrimColor, 0).apply {
            duration = 220L
            addUpdateListener { backdrop.setBackgroundColor(it.animatedValue as Int) }
            start()
        }
        // After sliding the card one screen height down, the end action dismisses only if the
        // dialog is still showing, then runs action. Callbacks therefore fire after the dialog has
        // closed.
        cardView.animate().setInterpolator(AccelerateInterpolator()).translationY(context.resources.displayMetrics.heightPixels.toFloat())
            .alpha(0f).setDuration(220L)
            .withEndAction { if (isShowing) dismiss(); action?.invoke() }.start()
    }

    /**
     * Back uses the same animated exit as a backdrop tap and never calls onChapterSelected.
     */
    override fun onBackPressed() {
        animateOut(null)
    }

    /**
     * An inner class so it can read chapters and call dpToPx and selectChapter directly.
     */
    private inner class ChapterTrailView(context: Context, private val rowHeight: Int) :
        View(context) {
        /**
         * Written by refreshPanel. It decides which node becomes the bookmark and which curve is
         * dashed.
         */
        var selectedIndex = 0
        /**
         * This view is never added to the hierarchy. onDraw lays it out and draws it by hand.
         */
        private val bookmarkIcon =
            SvgImageView(context, "elements/icons/chapter-bookmark.svg")
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun performClick(): Boolean {
            super.performClick(); return true
        }

        /**
         * Returning true for every event keeps the gesture coming through to ACTION_UP. The touch
         * y maps to a row, so y = 300 with 132 px rows selects index 2, and touches past the last
         * row clamp to it.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                selectChapter((event.y / rowHeight).toInt().coerceIn(chapters.indices))
                super.performClick()
            }
            return true
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // The trail's centre line sits 26dp in, the middle of its 52dp width.
            val x = dpToPx(26f).toFloat()
            val color = if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) 0xFFd1b373.toInt() else 0xFFb29659.toInt()
            paint.color = color
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dpToPx(1f).toFloat()
            canvas.save()
            val centerY = rowHeight * (selectedIndex + .5f)
            // 连线避开当前书签所在区域
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The excluded box is 34dp × 40dp, the same size as the bookmark drawn later,
                // centred on the selected node.
                canvas.clipOutRect(
                    x - dpToPx(17f),
                    centerY - dpToPx(20f),
                    x + dpToPx(17f),
                    centerY + dpToPx(20f)
                )
            } else {
                // Before API 26, clipRect with DIFFERENCE gives the same cut-out.
                @Suppress("DEPRECATION")
                canvas.clipRect(
                    x - dpToPx(17f),
                    centerY - dpToPx(20f),
                    x + dpToPx(17f),
                    centerY + dpToPx(20f),
                    Region.Op.DIFFERENCE
                )
            }
            // 相邻章节节点之间的曲线，从当前章节出发的一段为虚线
            (0 until chapters.lastIndex).forEach { i ->
                val y1 = rowHeight * (i + .5f)
                val y2 = y1 + rowHeight
                // There are size − 1 segments, so a single chapter draws none. Even segments bow
                // 14dp toward the end side and odd ones toward the start side, with control points
                // at 32% and 68% of the gap, forming a zigzag.
                val dir = if (i % 2 == 0) 1 else -1
                // Set after the colour, because assigning paint.color also resets alpha.
                paint.alpha = 115
                paint.pathEffect =
                    if (i == selectedIndex) DashPathEffect(floatArrayOf(dpToPx(3f).toFloat(), dpToPx(4f).toFloat()), 0f) else null
                canvas.drawPath(Path().apply {
                    moveTo(x, y1)
                    cubicTo(
                        x + dir * dpToPx(14f),
                        y1 + rowHeight * .32f,
                        x + dir * dpToPx(14f),
                        y2 - rowHeight * .32f,
                        x,
                        y2
                    )
                }, paint)
            }
            // Removing the clip lets nodes draw in full, and clearing the dash keeps it off the
            // node outlines.
            canvas.restore()
            paint.pathEffect = null
            chapters.indices.forEach { i ->
                val y = rowHeight * (i + .5f)
                paint.alpha = 255
                paint.color = color
                // The selected node draws the bookmark with its number at 45% of the bookmark
                // height. Other nodes draw a filled disc in the card colour first, which hides the
                // curve ends meeting at the centre, then a thinner ring at alpha 165.
                if (i == selectedIndex) {
                    val w = dpToPx(34f)
                    val h = dpToPx(40f)
                    canvas.save()
                    canvas.translate(x - w / 2f, y - h / 2f)
                    bookmarkIcon.layout(0, 0, w, h)
                    bookmarkIcon.draw(canvas)
                    paint.style = Paint.Style.FILL
                    paint.color = color
                    paint.textSize = dpToPx(11f).toFloat()
                    paint.textAlign = Paint.Align.CENTER
                    // Coordinates here are relative to the bookmark's top-left corner because of
                    // the translate above.
                    canvas.drawText(String.format("%02d", i + 1), w / 2f, h * .45f, paint)
                    canvas.restore()
                } else {
                    paint.style = Paint.Style.FILL
                    paint.color =
                        if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) 0xFF1f242b.toInt() else 0xFFf9f7f0.toInt()
                    paint.alpha = 255
                    canvas.drawCircle(x, y, dpToPx(5.5f).toFloat(), paint)
                    paint.style = Paint.Style.STROKE
                    paint.color = color
                    paint.alpha = 165
                    paint.strokeWidth = dpToPx(.9f).toFloat()
                    canvas.drawCircle(x, y, dpToPx(5.5f).toFloat(), paint)
                }
            }
            paint.style = Paint.Style.STROKE
        }
    }

    companion object {
        private const val INITIAL_INDEX = 0
    }
}
