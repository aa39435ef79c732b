/*
 * Wraps the input page's root and its confirm text, exposed to Java as fields.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView

/** The card screen's input page. */
class InputPageBinding(
    private val rootView: ConstraintLayout,
    @JvmField val tvInputConfirm: SHanTextView
) : ViewBinding {
    /**
     * Returns the page's ConstraintLayout root.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
