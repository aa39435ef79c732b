package ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import com.caverock.androidsvg.SVG

/**
 * Draws an SVG from the assets over its whole size; a missing or broken asset draws nothing.
 */
class SvgImageView(context: Context, assetPath: String) : View(context) {
    private val svg: SVG? = try {
        SVG.getFromAsset(context.assets, assetPath)
    } catch (error: Exception) {
        null
    }

    override fun onDraw(canvas: Canvas) {
        svg?.renderToCanvas(canvas, RectF(0f, 0f, width.toFloat(), height.toFloat()))
    }
}
