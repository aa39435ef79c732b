/*
 * Holds the benefits header's two Guidelines and three texts. Its root is a ShapeConstraintLayout
 * from the shape library, not a plain ConstraintLayout.
 */
package databinding

import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView
import com.hjq.shape.layout.ShapeConstraintLayout

/** The header row of the member benefits table (item_benefits_head). */
class RvHeadBinding(
    private val rootView: ShapeConstraintLayout,
    @JvmField val guideline1: Guideline,
    @JvmField val guideline2: Guideline,
    @JvmField val textView1: SHanTextView,
    @JvmField val textView2: SHanTextView,
    @JvmField val tvCenter: SHanTextView,
) : ViewBinding {
    /**
     * Returns the ShapeConstraintLayout root with its own type.
     */
    override fun getRoot(): ShapeConstraintLayout = rootView
}
