package com.drasavel.answer.animation

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import ui.luckpan.HideOnEndListener

/** Page and panel transitions of the card screen. */
object PageAnimator {

    /** Fades [hide] out over [duration], hides it, then fades [show] in; [after] runs when [show] is in. */
    fun switchView(show: ViewGroup, hide: View, duration: Long, after: (() -> Unit)? = null) {
        hide.animate()
            .alpha(0f)
            .setDuration(duration)
            .setListener(HideOnEndListener(hide, SwitchVisibleWithFadeAnimationAction(null, show, duration, after)))
    }

    /** As [switchView], but [show] also rises into place. */
    fun switchPage(show: ConstraintLayout, hide: View, duration: Long, after: (() -> Unit)? = null) {
        hide.animate()
            .alpha(0f)
            .setDuration(duration)
            .setListener(HideOnEndListener(hide, SwitchVisibleWithFadeTransYAnimationAction(null, show, duration, after)))
    }

    /** Brings a result card into view: it fades in and rises from a quarter of [container]'s height. */
    fun playEnterAnimation(view: View, container: ViewGroup) {
        view.alpha = 0f
        view.translationY = container.height / 4f
        view.visibility = View.VISIBLE
        view.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(500)
            .setListener(null)
    }
}
