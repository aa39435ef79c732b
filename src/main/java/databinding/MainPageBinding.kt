/*
 * Exposes the card screen's main page views to Java as fields. The three TurnCardView slots are
 * separate properties rather than a list, so code names each slot directly.
 */
package databinding

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.BlankCardArrayView
import com.drasavel.answer.view.SHanTextView
import com.drasavel.answer.view.TurnCardView

/** The card screen's main page: the fan of face-down cards and the three slots. */
class MainPageBinding(
    private val rootView: ConstraintLayout,
    @JvmField val blankCardArrayView: BlankCardArrayView,
    @JvmField val llBottomStart: LinearLayoutCompat,
    @JvmField val llCardArray: LinearLayoutCompat,
    @JvmField val turnCardFirst: TurnCardView,
    @JvmField val turnCardSecond: TurnCardView,
    @JvmField val turnCardThird: TurnCardView,
    @JvmField val tvCardGroupTip: SHanTextView,
    @JvmField val tvUnderstood: SHanTextView
) : ViewBinding {
    /**
     * Returns the page's ConstraintLayout root.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
