/*
 * Holds the constellation tab's views as JvmField properties, readable from Java as fields. They
 * fall into a daily group (clConstellationDaily with logo, name and detail text) and a match group
 * (clConstellationMate with left and right icons, arrows and names, plus percentage and result
 * texts). There are also a NestedScrollView, a type list, an InnerTabView and a share text.
 */
package databinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.InnerTabView
import com.drasavel.answer.view.SHanTextView

/**
 * Views of fragment_constellation, looked up by ConstellationFragment.
 */
class ConstellationBinding(
    private val rootView: ConstraintLayout,
    @JvmField val clConstellationDaily: ConstraintLayout,
    @JvmField val clConstellationMate: ConstraintLayout,
    @JvmField val ivConstellationLogo: AppCompatImageView,
    @JvmField val ivMateLeftArrow: AppCompatImageView,
    @JvmField val ivMateLeftIcon: AppCompatImageView,
    @JvmField val ivMateRightArrow: AppCompatImageView,
    @JvmField val ivMateRightIcon: AppCompatImageView,
    @JvmField val listType: RecyclerView,
    @JvmField val scrollMain: NestedScrollView,
    @JvmField val tabView: InnerTabView,
    @JvmField val tvConstellationDetail: SHanTextView,
    @JvmField val tvConstellationName: SHanTextView,
    @JvmField val tvMateLeftName: SHanTextView,
    @JvmField val tvMatePercent: SHanTextView,
    @JvmField val tvMateResultContent: SHanTextView,
    @JvmField val tvMateResultTitle: SHanTextView,
    @JvmField val tvMateRightName: SHanTextView,
    @JvmField val tvShare: SHanTextView
) : ViewBinding {
    /**
     * Returns the tab's outer ConstraintLayout in place of a plain View.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
