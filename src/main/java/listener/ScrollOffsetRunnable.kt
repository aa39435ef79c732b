package listener

import com.drasavel.answer.activity.MemberActivity
import databinding.ActivityMemberBinding

/** Scrolls the member screen's feature strip sideways by px once it is laid out. */
class ScrollOffsetRunnable(private val activity: MemberActivity, private val px: Int) : Runnable {
    override fun run() {
        (activity.binding as ActivityMemberBinding).listFunction.scrollBy(px, 0)
    }
}
