package task

import com.drasavel.answer.activity.MemberActivity
import com.drasavel.answer.vm.MemberViewModel

/**
 * Posted work of the member screen; kind 2 reloads the products and then runs the action.
 */
class PostActionRunnable(
    private val kind: Int,
    private val activity: MemberActivity,
    private val action: (() -> Unit)?
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> (activity.viewModel as MemberViewModel).fetchProducts(action)
        }
    }
}
