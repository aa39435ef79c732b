package listener

import android.app.Activity
import android.view.View
import app.pager.ViewPagerTitle
import org.greenrobot.eventbus.EventBus

/**
 * Back button: without an activity it tells the answer page to go back ("answer_back");
 * with one it passes the tap on as the activity's back press.
 */
class BackClickListener : View.OnClickListener {
    private val activity: Activity?
    private val kind: Int

    constructor() {
        activity = null
        kind = 0
    }

    constructor(activity: Activity, kind: Int) {
        this.activity = activity
        this.kind = kind
    }

    override fun onClick(v: View) {
        val activity = activity
        if (activity == null) {
            EventBus.getDefault().post(ViewPagerTitle("answer_back"))
        } else {
            activity.onBackPressed()
        }
    }
}
