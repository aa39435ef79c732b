package app.widget

import android.app.Activity
import android.view.View

/**
 * Back button that closes its activity.
 */
class BackClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
