package databinding

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView

/** One row of the language list (layout item_language); the root is also the clickable row. */
class ItemLanguageBinding(
    private val rootView: FrameLayout,
    val languageItem: FrameLayout,
    val ivLanguageCheck: AppCompatImageView,
    val tvLanguageName: SHanTextView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
