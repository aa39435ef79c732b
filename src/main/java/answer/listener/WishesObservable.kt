/*
 * Handles the daily wishes response. Once the status check passes, it stores the bean on the
 * fragment, sets the wish text and loads the wish image with Glide.
 */
package answer.listener

import com.bumptech.glide.Glide
import com.drasavel.answer.fragment.WishesFragment
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.WishesBean
import com.drasavel.lib_http.exception.NetworkError
import util.ResponseUtils

class WishesObservable(private val fragment: WishesFragment) : SimpleObservable() {
    override fun onNext(value: Any?) {
        (value as? ResponseObject<*>)?.run {
            if (ResponseUtils.handleStatus(status)) {
                return
            }
            (data as? WishesBean?)?.apply {
                // Once this is set, WishesTabListener skips fetching wishes again.
                fragment.wishesBean = this
                fragment.binding.includeWishes.tvWishes.text = this.context
                // Glide.with(fragment) ties the image load to the fragment's lifecycle.
                Glide.with(fragment).load(this.url).into(fragment.binding.includeWishes.ivWishes)
            }
        }
    }

    override fun onError(e: Throwable) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }
}
