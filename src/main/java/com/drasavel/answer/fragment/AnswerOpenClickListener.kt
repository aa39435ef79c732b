package com.drasavel.answer.fragment

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import app.pager.ViewPagerTitle
import com.drasavel.answer.view.VisibleAnimationUtils
import org.greenrobot.eventbus.EventBus

/**
 * The answer tab's Open button: hides the nav, shows the opening hint while the answer is
 * fetched, and starts the timer that reveals the answer card.
 */
class AnswerOpenClickListener(private val fragment: AnswerFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        EventBus.getDefault().post(ViewPagerTitle("answer_open"))
        VisibleAnimationUtils.switchVisibleAnimation(fragment.binding.llOpening, fragment.binding.scrollMain)
        // A pulsing key while waiting; KeyHintTimer clears it.
        val pulse = ScaleAnimation(
            1f, 1.2f, 1f, 1.2f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 600
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        fragment.binding.ivKeyHint.startAnimation(pulse)
        fragment.requestAnswer(fragment.answerTypeAdapter.selectedPosition)
        fragment.keyHintTimer.start()
    }
}
