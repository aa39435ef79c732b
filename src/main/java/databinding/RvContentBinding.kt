/*
 * Holds one benefits row's name, its centre icon and text, and its register text with the line
 * View, all as Java-visible fields.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView

/** A content row of the member benefits table (item_benefits_content). */
class RvContentBinding(
    private val rootView: ConstraintLayout,
    @JvmField val ivCenter: AppCompatImageView,
    @JvmField val lineRegister: View,
    @JvmField val tvCenter: SHanTextView,
    @JvmField val tvName: SHanTextView,
    @JvmField val tvRegister: SHanTextView,
) : ViewBinding {
    /**
     * Returns the row's ConstraintLayout root.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
