/*
 * Builds a stack of twenty blank cards and fans them out with animations, reporting each tap
 * through a callback. addCards runs on inflate and replaces any existing children.
 * playCardAnimations then rotates and shifts every child's outer view along a curve. The animating
 * flag blocks a second run, and selectedIndex is one counter shared by all card taps.
 */
package com.drasavel.answer.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import com.drasavel.answer.R
import listener.BlankCardAnimatorListener
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.tan

class BlankCardArrayView(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {

    /**
     * Stays null until setSelectCallback is called. While it is null, the safe call skips its
     * argument, so a tap neither reports nor advances selectedIndex.
     */
    private var selectCallback: ((index: Int) -> Unit)? = null

    /**
     * Not reset by addCards, so a rebuilt stack keeps counting picks from where the last one
     * stopped.
     */
    var selectedIndex = initialValue

    var animating = false

    fun addCards() {
        // Clearing first keeps repeated calls from piling up more than twenty cards.
        removeAllViews()
        for (i in 0 until 20) {
            val item = BlankCardView(context)
            item.layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The index is the pick's order in this round (0, 1, 2), whichever card was tapped.
            item.cardView.setOnClickListener { selectCallback?.invoke(selectedIndex++) }
            addView(item)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addCards()
    }

    fun playCardAnimations() {
        // Returns early while animating is true, so repeated calls do not start overlapping
        // animator sets.
        if (animating) return
        animating = true

        val xOffReal = context.resources.getDimension(R.dimen.hw_dp70)
        val xOffSet = context.resources.getDimension(R.dimen.hw_dp7)
        val yOffSet = context.resources.getDimension(R.dimen.hw_dp18)
        // Fan the cards out: each card gets its own angle and offsets along a curve
        for (i in 0 until childCount) {
            val blankCardView = getChildAt(i) as BlankCardView
            val cardView = blankCardView.outerCardView
            // Angles step by 5 degrees, from -45 for the first card to 50 for the twentieth. The
            // tenth card (i = 9) stays at 0.
            val angle = (i + 1) * 5 - 50

            // Cards further from upright drop lower. At -45 degrees tan is -1, so the first card
            // moves down by the full yOffSet, while the tenth card does not move.
            val deltaYOffset =
                (abs(yOffSet * tan(angle * PI / 180))).toInt()

            cardView.visibility = View.VISIBLE
            blankCardView.visibility = View.VISIBLE

            val rotateAnim = ObjectAnimator.ofFloat(cardView, "rotation", 0f, angle.toFloat())
            // Each card shifts xOffSet further right than the one before it. The whole row is
            // pulled left by xOffReal.
            val translateXAnim = ObjectAnimator.ofFloat(
                cardView,
                "translationX",
                (xOffSet * (i + 1) - xOffReal).toInt().toFloat()
            )
            val translateYAnim =
                ObjectAnimator.ofFloat(cardView, "translationY", deltaYOffset.toFloat())

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(rotateAnim, translateXAnim, translateYAnim)
            animatorSet.duration = 1000
            animatorSet.startDelay = 1000
            animatorSet.interpolator = LinearInterpolator()
            animatorSet.addListener(BlankCardAnimatorListener(this))
            animatorSet.start()
        }
    }

    fun setSelectCallback(callback: (index: Int) -> Unit) {
        selectCallback = callback
    }

    companion object {
        const val initialValue = 0
    }
}
