package binding

import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.TurnCardSubView

/** A TurnCardView's two faces; the root is the TurnCardView itself. */
class TurnCardBinding(
    private val rootView: FrameLayout,
    @JvmField val fcCardBack: TurnCardSubView,
    @JvmField val fcCardFront: TurnCardSubView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
