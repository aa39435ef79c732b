/*
 * Holds the About page's views as typed references, so callers reach them without findViewById;
 * the root is the page's top ConstraintLayout.
 */
package databinding

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView

/** The About page of the account menu (layout account_about). */
class AccountAboutBinding(
    private val rootView: ConstraintLayout,
    val flAgreementPrivacy: FrameLayout,
    val flAgreementUser: FrameLayout,
    val tvAboutEMail: SHanTextView,
    val tvVersion: SHanTextView
) : ViewBinding {
    /**
     * Narrows ViewBinding's View return type to the ConstraintLayout root.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
