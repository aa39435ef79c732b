/*
 * Joins the menu's own shell views with the bindings of its five included pages, so one object
 * reaches the whole menu. A page's views are read through its include field, for example
 * includeAccountInfo.flLogout, while the avatar row, back row and agreement WebView are direct
 * fields.
 */
package databinding

import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView
import com.lihang.ShadowLayout

/** The account menu (layout dialog_account), bound by hand in AccountDialog. */
class AccountDialogBinding(
    private val rootView: ConstraintLayout,
    val clContent: ConstraintLayout,
    val clParentView: ConstraintLayout,
    val includeAccountAbout: AccountAboutBinding,
    val includeAccountInfo: AccountInfoBinding,
    val includeAccountLanguage: AccountLanguageBinding,
    val includeAccountMenu: AccountMenuBinding,
    val includeAccountSetting: AccountSettingBinding,
    val ivAvatar: AppCompatImageView,
    val llAvatar: LinearLayoutCompat,
    val llBack: LinearLayoutCompat,
    val slContainer: ShadowLayout,
    val tvNickname: SHanTextView,
    val wbAgreement: WebView,
    val webScrollview: NestedScrollView
) : ViewBinding {
    /**
     * The outer ConstraintLayout of the dialog layout, distinct from clContent and clParentView.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
