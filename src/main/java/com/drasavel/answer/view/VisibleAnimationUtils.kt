/*
 * Fades the foreground out over 400 ms with a HideOnEndListener, handing it an action that fades
 * the container back in and makes it visible.
 */
package com.drasavel.answer.view

import android.view.View
import android.view.ViewGroup
import ui.luckpan.HideOnEndListener

object VisibleAnimationUtils {

    fun switchVisibleAnimation(view: ViewGroup, foreground: View) {
        val duration = 400L
        val hiddenAlpha = 0f
        // setListener(null) clears any listener left on the container's reused
        // ViewPropertyAnimator.
        val finish = {
            view.animate().alpha(1f).setDuration(duration).setListener(null)
            view.visibility = View.VISIBLE
        }
        foreground.animate().alpha(hiddenAlpha).setDuration(duration).setListener(HideOnEndListener(foreground, finish))
    }
}
