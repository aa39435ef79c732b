/*
 * Shows a card with a back and a front image and flips between them in two 250 ms halves. The
 * constructor inflates both faces, fails fast if either is missing, and applies optional images
 * from XML attributes. isReady gates the direction: flipToFront runs only while it is false and
 * sets it true when finished, while flipToBack runs only while it is true.
 */
package com.drasavel.answer.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import anim.AnimationEndListener
import anim.FlipAnimation
import binding.TurnCardBinding
import com.drasavel.answer.R
import listener.FlipEndListener
import listener.FlipStartListener

class TurnCardView : FrameLayout {

    val binding: TurnCardBinding
    var isReady: Boolean = true

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val root = inflate(context, R.layout.view_turn_card, this)
        val cardBack = root.findViewById<TurnCardSubView?>(R.id.fc_card_back)
            ?: throw NullPointerException(
                "Missing required view with ID: ${root.resources.getResourceName(R.id.fc_card_back)}"
            )
        val cardFront = root.findViewById<TurnCardSubView?>(R.id.fc_card_front)
            ?: throw NullPointerException(
                "Missing required view with ID: ${root.resources.getResourceName(R.id.fc_card_front)}"
            )
        binding = TurnCardBinding(root as FrameLayout, cardBack, cardFront)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.TurnCardView)
        // A resource id of 0 means the attribute was not set, so the layout's own image is kept.
        var frontId = attributes.getResourceId(R.styleable.TurnCardView_card_front, 0)
        var backId = attributes.getResourceId(R.styleable.TurnCardView_card_back, 0)
        if (frontId != 0) {
            binding.fcCardFront.setImageResource(frontId)
        }
        if (backId != 0) {
            binding.fcCardBack.setImageResource(backId)
        }
        // The TypedArray must be recycled after reading.
        attributes.recycle()
    }


    fun flipToFront(onEnd: (() -> Unit)? = null) {
        if (!isReady) {
            // The back turns from 180 to 90 degrees, where it is edge-on, and then the front goes
            // from 90 to 0.
            val flip1 =
                FlipAnimation(binding.fcCardFront, binding.fcCardBack, 180f, 90f)
            flip1.duration = 250
            flip1.interpolator = LinearInterpolator()
            val flip2 =
                FlipAnimation(binding.fcCardFront, binding.fcCardBack, 90f, 0f)
            flip2.interpolator = LinearInterpolator()
            flip2.duration = 250
            flip1.setAnimationListener(object :AnimationEndListener() {
                override fun onAnimationEnd(animation: Animation?) {
                    // Swapping faces at 90 degrees, when the card is edge-on, hides the swap from
                    // view.
                    binding.fcCardFront.visibility = View.VISIBLE
                    binding.fcCardBack.visibility = View.GONE
                    binding.fcCardFront.startAnimation(flip2)
                }

            })
            flip2.setAnimationListener(object :AnimationEndListener() {
                override fun onAnimationEnd(animation: Animation?) {
                    // isReady only becomes true after the second half ends, and onEnd runs after
                    // that.
                    isReady = true
                    onEnd?.invoke()
                }

            })
            binding.fcCardBack.startAnimation(flip1)
        }
    }

    companion object {
        /**
         * Used by flipToBack as the 0-degree start angle.
         */
        const val initialValue = 0

        @JvmStatic
        fun flipToBack(view: TurnCardView) {
            with(view) {
                if (isReady) {
                    with(binding) {
                        val flip1 = FlipAnimation(
                            fcCardFront, fcCardBack, initialValue.toFloat(),
                            90f
                        )
                        flip1.duration = 250
                        flip1.interpolator = LinearInterpolator()
                        val flip2 = FlipAnimation(
                            fcCardFront, fcCardBack, 90f,
                            180f
                        )
                        flip2.interpolator = LinearInterpolator()
                        flip2.duration = 250
                        flip1.setAnimationListener(FlipStartListener(view, flip2))
                        flip2.setAnimationListener(FlipEndListener(view, null))
                        fcCardFront.startAnimation(flip1)
                    }
                }
            }

        }
    }
}
