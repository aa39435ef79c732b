package ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.drasavel.lib_http.bean.AstrologyElement

/**
 * The element's colour: fire red, earth ochre, air sky blue, water deep blue.
 */
internal fun elementColor(element: AstrologyElement): Int = when (element) {
    AstrologyElement.FIRE -> 0xFFD9573B.toInt()
    AstrologyElement.EARTH -> 0xFFA88A4E.toInt()
    AstrologyElement.AIR -> 0xFF7FB2D6.toInt()
    AstrologyElement.WATER -> 0xFF3C6FA8.toInt()
}

/**
 * Placeholder icon of an element: one solid circle in its colour.
 */
class ElementIconView(context: Context, element: AstrologyElement) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = elementColor(element) }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
