package ui

import android.view.MotionEvent
import android.view.View

/**
 * Leaves every touch to the view itself, so its click still fires.
 */
class NoOpTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}
