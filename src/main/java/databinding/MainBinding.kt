/*
 * Bundles the main screen's views as JvmField properties. They include the top bar buttons and
 * date texts, the ViewPager2, the tab widget inside a shadowed nav, and a network error layout
 * with its retry text beside the main content.
 */
package databinding

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.drasavel.answer.view.HomeTabWidget
import com.drasavel.answer.view.SHanTextView
import com.lihang.ShadowLayout

/**
 * Views of activity_main, looked up by MainActivity.createBinding.
 */
class MainBinding(
    private val rootView: ConstraintLayout,
    @JvmField val btnMember: AppCompatImageView,
    @JvmField val btnMenu: AppCompatImageView,
    @JvmField val clMainContent: ConstraintLayout,
    @JvmField val clNetError: ConstraintLayout,
    @JvmField val slNav: ShadowLayout,
    @JvmField val tabWidget: HomeTabWidget,
    @JvmField val tvDateDay: SHanTextView,
    @JvmField val tvDateMonthYear: SHanTextView,
    @JvmField val tvNetRetry: SHanTextView,
    @JvmField val tvShare: SHanTextView,
    @JvmField val viewpager: ViewPager2
) : ViewBinding {
    /**
     * Returns the screen's outer ConstraintLayout in place of a plain View.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
