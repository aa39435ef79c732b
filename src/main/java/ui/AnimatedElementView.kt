package ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.animation.LinearInterpolator
import com.drasavel.lib_http.bean.AstrologyElement

/**
 * The intro's orb: a circle in the element's colour that grows and brightens over durationSeconds.
 * Each frame reports the elapsed seconds through onFrame; the last one reports durationSeconds.
 */
class AnimatedElementView(context: Context, element: AstrologyElement, private val durationSeconds: Double) : View(context) {
    /** The elapsed time in ms; kept across stop() and start(). */
    class Clock {
        var timeMs = 0L
        fun seekTo(ms: Long) {
            timeMs = ms
        }
    }

    val clock = Clock()
    var onFrame: ((Double) -> Unit)? = null
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = elementColor(element) }

    fun start() {
        stop()
        val total = (durationSeconds * 1000).toLong()
        val from = clock.timeMs.coerceIn(0L, total)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = total - from
            interpolator = LinearInterpolator()
            addUpdateListener {
                val seconds = if (it.animatedFraction >= 1f) durationSeconds
                else (from + (total - from) * it.animatedFraction) / 1000.0
                clock.timeMs = (seconds * 1000).toLong()
                invalidate()
                onFrame?.invoke(seconds)
            }
            start()
        }
    }

    fun stop() {
        animator?.cancel()
        animator = null
    }

    fun release() {
        stop()
        onFrame = null
    }

    override fun onDraw(canvas: Canvas) {
        val progress = (clock.timeMs / (durationSeconds * 1000)).coerceIn(0.0, 1.0).toFloat()
        paint.alpha = (140 + 115 * progress).toInt()
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f * (0.6f + 0.4f * progress), paint)
    }
}
