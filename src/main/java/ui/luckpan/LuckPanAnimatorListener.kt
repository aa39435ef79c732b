/*
 * Spins LuckPanView by adding each frame's animated value to rotateAngle and applying the sum, so
 * the values act as per-frame increments: frames yielding 0, 5 and 10 turn the wheel 15 in total.
 * The animator must produce Float values, or the cast throws.
 */
package ui.luckpan

import android.animation.ValueAnimator
import com.drasavel.answer.view.LuckPanView

class LuckPanAnimatorListener(private val luckPanView: LuckPanView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        luckPanView.rotateAngle += animation.animatedValue as Float
        luckPanView.applyRotation(luckPanView.rotateAngle)
    }
}
