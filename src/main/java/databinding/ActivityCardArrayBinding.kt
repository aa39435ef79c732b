package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The card screen's binding, put together by CardArrayActivity.createBinding from its three pages and the back bar. */
class ActivityCardArrayBinding(
    private val rootView: ConstraintLayout,
    @JvmField val inputPage: InputPageBinding,
    @JvmField val llBack: BackBarBinding,
    @JvmField val mainPage: MainPageBinding,
    @JvmField val resultPage: ResultPageBinding
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
