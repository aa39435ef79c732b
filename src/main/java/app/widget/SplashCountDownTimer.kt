package app.widget

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import com.drasavel.answer.activity.MainActivity

/**
 * The splash screen's 2 s countdown: then the home screen opens and the splash closes.
 */
class SplashCountDownTimer(private val activity: Activity) : CountDownTimer(2000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        // The user may have left the splash meanwhile.
        if (!activity.isFinishing) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }
}
