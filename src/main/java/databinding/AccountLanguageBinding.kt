package databinding

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** The language page of the account menu (layout account_language). */
class AccountLanguageBinding(
    private val rootView: FrameLayout,
    val rvLanguage: RecyclerView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
