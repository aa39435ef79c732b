/*
 * Gives typed references to the user info page's views; callers reach the page through
 * AccountDialogBinding.includeAccountInfo. Its root is a NestedScrollView, so the page scrolls as
 * a whole.
 */
package databinding

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.drasavel.answer.view.SHanTextView

/** The user info page of the account menu (layout account_info). */
class AccountInfoBinding(
    private val rootView: NestedScrollView,
    val flCancelAccount: FrameLayout,
    val flLogout: FrameLayout,
    val ivInfoAvatar: AppCompatImageView,
    val linearLayoutCompat: LinearLayoutCompat,
    val llUserIdCopy: SHanTextView,
    val tvInfoNickname: SHanTextView,
    val tvInfoUserId: SHanTextView
) : ViewBinding {
    /**
     * Typed as NestedScrollView, so callers can scroll the page without a cast.
     */
    override fun getRoot(): NestedScrollView = rootView
}
