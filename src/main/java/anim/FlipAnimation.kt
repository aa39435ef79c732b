package anim

import android.view.animation.Animation
import android.view.animation.Transformation
import com.drasavel.answer.view.TurnCardSubView

/**
 * Turns a card about its Y axis from [fromDeg] to [toDeg]. The back face is kept 180 degrees behind the front,
 * so it rests at 0 (unmirrored) when the front is at 180.
 */
class FlipAnimation(
    private val front: TurnCardSubView,
    private val back: TurnCardSubView,
    private val fromDeg: Float,
    private val toDeg: Float
) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        val deg = fromDeg + (toDeg - fromDeg) * interpolatedTime
        front.rotateY = deg
        back.rotateY = deg - 180f
    }
}
