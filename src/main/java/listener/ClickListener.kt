package listener

import android.app.Activity
import android.view.View
import com.drasavel.answer.fragment.LuckPanFragment

/**
 * One click listener shared by several owners; [kind] says what [owner] is and what a click does.
 */
class ClickListener(private val owner: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // ShareActivity's back button.
            1 -> (owner as Activity).finish()
            // LuckPanFragment's more button: the pan manager.
            8 -> (owner as LuckPanFragment).showRotatePanManager()
        }
    }
}
