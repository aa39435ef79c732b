package databinding

import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBinding

/** The main page of the account menu (layout account_menu). */
class AccountMenuBinding(
    private val rootView: LinearLayoutCompat,
    val flAboutUs: FrameLayout,
    val flLanguage: FrameLayout,
    val flMember: FrameLayout,
    val flSetting: FrameLayout
) : ViewBinding {
    override fun getRoot(): LinearLayoutCompat = rootView
}
