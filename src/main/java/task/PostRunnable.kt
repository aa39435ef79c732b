package task

import com.drasavel.answer.fragment.LuckPanFragment

/**
 * Posted work of a fragment; kind 3 hands the pan's items to the luck-pan wheel.
 */
class PostRunnable(private val kind: Int, private val fragment: LuckPanFragment, private val list: ArrayList<String>) : Runnable {
    override fun run() {
        when (kind) {
            3 -> fragment.binding.turntableView.setData(list)
        }
    }
}
