/*
 * Shows each turntable value on the fragment's result text, both as items pass and at the final
 * result. Nothing happens when a spin starts.
 */
package answer.listener

import com.drasavel.answer.fragment.LuckPanFragment
import com.drasavel.answer.view.LuckPanView

class LuckPanListener(private val fragment: LuckPanFragment) : LuckPanView.TurntableListener {

    override fun onSpinStart() {
    }

    override fun onResult(result: String) {
        fragment.binding.tvResult.text = result
    }

    /**
     * Each passed item overwrites the text, so the last value shown is whichever callback fires
     * last.
     */
    override fun onItemPassed(result: String) {
        fragment.binding.tvResult.text = result
    }
}
