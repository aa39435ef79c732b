package listener

import android.view.animation.Animation
import anim.AnimationEndListener
import com.drasavel.answer.view.TurnCardView

/** End of a turn to the back: the card lies face down (not ready), so the next flipToFront may run. */
class FlipEndListener(private val view: TurnCardView, private val onEnd: (() -> Unit)?) : AnimationEndListener() {
    override fun onAnimationEnd(animation: Animation?) {
        view.isReady = false
        onEnd?.invoke()
    }
}
