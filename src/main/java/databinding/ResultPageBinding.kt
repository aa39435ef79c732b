/*
 * Gives each of the three result cards its own container, title and content fields, named First,
 * Second and Third, next to the again text. JvmField makes them plain fields for Java.
 */
package databinding

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView

/** The card screen's result page: the three card names. */
class ResultPageBinding(
    private val rootView: ConstraintLayout,
    @JvmField val clContainer: ConstraintLayout,
    @JvmField val llCardFirst: LinearLayoutCompat,
    @JvmField val llCardSecond: LinearLayoutCompat,
    @JvmField val llCardThird: LinearLayoutCompat,
    @JvmField val tvCardFirstContent: SHanTextView,
    @JvmField val tvCardFirstTitle: SHanTextView,
    @JvmField val tvCardSecondContent: SHanTextView,
    @JvmField val tvCardSecondTitle: SHanTextView,
    @JvmField val tvCardThirdContent: SHanTextView,
    @JvmField val tvCardThirdTitle: SHanTextView,
    @JvmField val tvResultAgain: SHanTextView
) : ViewBinding {
    /**
     * Returns the page's ConstraintLayout root in place of a plain View.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
