/*
 * Collects the member screen's views as JvmField properties, which Java reads as plain fields
 * without getters. They cover the member card, four lists for benefits, functions, pay types and
 * products, and the bottom pay area with its submit layout.
 */
package databinding

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView
import com.hjq.shape.layout.ShapeRecyclerView

/** The views of activity_member that MemberActivity uses; built by MemberActivity.createBinding. */
class ActivityMemberBinding(
    private val rootView: ConstraintLayout,
    @JvmField val clMemberCard: ConstraintLayout,
    @JvmField val listBenefits: ShapeRecyclerView,
    @JvmField val listFunction: RecyclerView,
    @JvmField val listPayType: RecyclerView,
    @JvmField val listProduct: RecyclerView,
    @JvmField val llBack: LinearLayoutCompat,
    @JvmField val llBottom: LinearLayoutCompat,
    @JvmField val llPayContainer: LinearLayoutCompat,
    @JvmField val slSubmitPay: ConstraintLayout,
    @JvmField val tvBenefitsTip: SHanTextView,
    @JvmField val tvMemberClause: SHanTextView,
    @JvmField val tvMemberDeadline: SHanTextView,
    @JvmField val tvMemberType: SHanTextView,
) : ViewBinding {
    /**
     * Narrows ViewBinding's View return type to the screen's ConstraintLayout.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
