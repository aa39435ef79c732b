package app.viewext

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

/**
 * Paints a TextView's text with a horizontal gradient.
 */
object GradientTextHelper {
    fun setGradient(textView: TextView, colors: IntArray, positions: FloatArray) {
        // The view may not be laid out yet, so the gradient spans the measured text.
        val width = textView.paint.measureText(textView.text.toString())
        textView.paint.shader = LinearGradient(0f, 0f, width, 0f, colors, positions, Shader.TileMode.CLAMP)
        textView.invalidate()
    }
}
