/*
 * Builds the four-elements screens' colours and simple views in code. Each colour getter checks
 * isDarkMode against the context's current configuration, so a context with a different uiMode
 * gets the other palette. Sizes given in dp become pixels through toPx, which roundedBackground
 * also uses.
 */
package ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Colours and small view builders of the four-elements screens, light or dark by the night bit.
 */
object ThemeUtils {
    /**
     * Masks uiMode down to its night bits, so both UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
     * count as light.
     */
    fun isDarkMode(ctx: Context): Boolean =
        (ctx.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    fun backgroundColor(ctx: Context): Int = Color.parseColor(if (isDarkMode(ctx)) "#111216" else "#F7F5EF")

    fun textColorPrimary(ctx: Context): Int = Color.parseColor(if (isDarkMode(ctx)) "#F0F2F7" else "#101010")

    fun textColorSecondary(ctx: Context): Int = Color.parseColor(if (isDarkMode(ctx)) "#9CA3AB" else "#6E7680")

    fun cardColor(ctx: Context): Int = Color.parseColor(if (isDarkMode(ctx)) "#1A1C22" else "#FFFFFF")

    /**
     * Rounds to the nearest pixel: 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, which becomes 3
     * px.
     */
    fun toPx(ctx: Context, dp: Float): Int = (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()

    fun createLayout(ctx: Context): LinearLayout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }

    fun createText(
        ctx: Context,
        text: String,
        sizeSp: Float,
        color: Int = textColorPrimary(ctx),
        gravity: Int = Gravity.NO_GRAVITY
    ): TextView = TextView(ctx).apply {
        this.text = text
        // The one-argument setter takes the size in sp, so the text follows the user's font scale.
        textSize = sizeSp
        setTextColor(color)
        this.gravity = gravity
    }

    fun roundedBackground(ctx: Context, fill: Int, radiusDp: Float, strokeColor: Int): Drawable =
        GradientDrawable().apply {
            setColor(fill)
            cornerRadius = toPx(ctx, radiusDp).toFloat()
            // A stroke colour of 0 means no border; any other colour gets a 1 dp border, rounded
            // by toPx.
            if (strokeColor != 0) setStroke(toPx(ctx, 1f), strokeColor)
        }
}
