/*
 * Builds a reading status panel in code: seven skeleton bars, a message line and a retry button.
 * The panel starts GONE. showState maps a ReadingState onto visibility: the panel shows for
 * Loading or Error, the bars only for a Loading that is not an update, and the retry button only
 * for Error. All dimensions are in dp and pass through toPx.
 */
package com.drasavel.answer.reading

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drasavel.answer.R

class ReadingLoadingView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs) {
    private val container = LinearLayout(context).apply { orientation = VERTICAL }
    private val messageView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.rgb(166, 132, 77))
        textSize = 14f
        // A polite live region lets screen readers announce message changes without interrupting.
        accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
    }
    private val retryButton = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.rgb(166, 132, 77))
        textSize = 16f
        setText(R.string.reading_retry)
        isFocusable = true
        // Gives the button a 48dp minimum touch height.
        minimumHeight = toPx(48)
    }

    init {
        orientation = VERTICAL
        setPadding(toPx(20), toPx(12), toPx(20), toPx(12))
        addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Rows 3 and 6 are shortened by a blank spacer. Row 3 has weights 0.82 and 0.18, so its
        // bar fills 82% of the width; row 6 has 0.56 and 0.44, so its bar fills 56%.
        repeat(7) { index ->
            container.addView(
                LinearLayout(context).apply {
                    addView(
                        View(context).apply {
                            // The bars are purely decorative, so they are hidden from
                            // accessibility services.
                            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                            background = GradientDrawable().apply {
                                cornerRadius = toPx(5).toFloat()
                                setColor(Color.argb(23, 184, 148, 87))
                            }
                        },
                        LayoutParams(0, toPx(9), when (index) {
                            3 -> 0.82f
                            6 -> 0.56f
                            else -> 1f
                        }),
                    )
                    if (index == 3 || index == 6) {
                        addView(View(context), LayoutParams(0, toPx(9), if (index == 6) 0.44f else 0.18f))
                    }
                },
                LayoutParams(LayoutParams.MATCH_PARENT, toPx(9)).apply { bottomMargin = toPx(13) },
            )
        }
        addView(messageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(retryButton, LayoutParams(LayoutParams.MATCH_PARENT, toPx(48)))
        visibility = GONE
    }

    fun showState(state: ReadingState, onRetry: () -> Unit) {
        val loading = state is ReadingState.Loading
        val error = state is ReadingState.Error
        visibility = if (loading || error) VISIBLE else GONE
        // The updating flag is read from both Loading and Error; any other state counts as false.
        val updating = when (state) {
            is ReadingState.Loading -> state.updating
            is ReadingState.Error -> state.updating
            else -> false
        }
        container.visibility = if (loading && !updating) VISIBLE else GONE
        // Error text takes priority. A non-error state that is not an updating Loading falls
        // through to the loading text, even while the panel is GONE.
        messageView.setText(
            when {
                error -> R.string.reading_error
                loading && updating -> R.string.reading_updating
                else -> R.string.reading_loading
            }
        )
        retryButton.visibility = if (error) VISIBLE else GONE
        // The listener is replaced on every call, so only the most recent onRetry runs.
        retryButton.setOnClickListener { onRetry() }
    }

    /**
     * Truncates toward zero; for example, 9dp at density 2.75 gives 24.75, which becomes 24px.
     */
    private fun toPx(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
