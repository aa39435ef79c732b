/*
 * Counts down 5 seconds in 1-second ticks, then swaps the key panel for the opening view, stops
 * the key hint animation and posts an "answer_show" title event on the default EventBus. onTick
 * does nothing, so only onFinish has an effect.
 */
package answer.listener

import android.os.CountDownTimer
import app.pager.ViewPagerTitle
import com.drasavel.answer.fragment.AnswerFragment
import com.drasavel.answer.view.VisibleAnimationUtils
import org.greenrobot.eventbus.EventBus

class KeyHintTimer(private val fragment: AnswerFragment) : CountDownTimer(5 * 1000L, 1000) {
    override fun onFinish() {
        VisibleAnimationUtils.switchVisibleAnimation(fragment.binding.clAnswerKey, fragment.binding.llOpening)
        fragment.binding.ivKeyHint.clearAnimation()
        EventBus.getDefault().post(ViewPagerTitle("answer_show"))
    }

    override fun onTick(millisUntilFinished: Long) {
    }
}
