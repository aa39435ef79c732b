package listener

import android.view.View
import android.view.animation.Animation
import anim.AnimationEndListener
import com.drasavel.answer.view.TurnCardView

/** End of the first half of a turn to the back: swap the faces and run the second half on the back face. */
class FlipStartListener(private val view: TurnCardView, private val next: Animation) : AnimationEndListener() {
    override fun onAnimationEnd(animation: Animation?) {
        view.binding.fcCardFront.visibility = View.GONE
        view.binding.fcCardBack.visibility = View.VISIBLE
        view.binding.fcCardBack.startAnimation(next)
    }
}
