/*
 * Makes the view invisible, keeping its layout space, when the animation ends, then runs the
 * optional callback; onAnimationEnd also runs after a cancel.
 */
package ui.luckpan

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideOnEndListener(
    private val view: View,
    private val callback: (() -> Unit)?
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.INVISIBLE
        callback?.invoke()
    }
}
