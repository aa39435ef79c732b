/*
 * Animator listener that reacts only to the end and runs an optional callback.
 */
package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Runs [callback] when the animation ends.
 */
class AnimationEndListener(private val callback: (() -> Unit)?) : AnimatorListenerAdapter() {
    /**
     * A null callback makes the end a no-op.
     */
    override fun onAnimationEnd(animation: Animator) {
        callback?.invoke()
    }
}
