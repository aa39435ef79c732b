package listener

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.drasavel.answer.view.BlankCardArrayView

/** Marks the fan as no longer dealing when a card's animation ends. */
class BlankCardAnimatorListener(private val view: BlankCardArrayView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.animating = false
    }
}
