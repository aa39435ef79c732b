package answer.listener

import android.os.CountDownTimer
import app.pager.ViewPagerTitle
import com.drasavel.answer.fragment.AnswerFragment
import com.drasavel.answer.view.VisibleAnimationUtils

/**
 * Runs for five seconds in one-second ticks; the ticks are ignored and all the work happens on
 * finish.
 */
class KeyHintTimer(private val fragment: AnswerFragment) : CountDownTimer(5 * 1000L, 1000) {
    override fun onFinish() {
        VisibleAnimationUtils.switchVisible(fragment.binding.clAnswerKey, fragment.binding.llOpening)
        fragment.binding.ivKeyHint.clearAnimation()
        p8.c.b().e(ViewPagerTitle("answer_show"))
    }

    override fun onTick(millisUntilFinished: Long) {
    }
}
