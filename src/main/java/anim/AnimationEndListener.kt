package anim

import android.view.animation.Animation

/** A view-Animation listener that only needs the end. */
abstract class AnimationEndListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
    }

    abstract override fun onAnimationEnd(animation: Animation?)

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
