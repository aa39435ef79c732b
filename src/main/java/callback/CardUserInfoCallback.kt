/*
 * Handles the reply to the card user info request. A null reply, or a status that
 * ResponseUtils.handleStatus reports as handled, stops here; otherwise the bean is posted to
 * userInfo.
 */
package callback

import com.drasavel.answer.vm.CardArrayViewModel
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.CardUserInfoBean
import com.drasavel.lib_http.exception.NetworkError
import util.ResponseUtils

/** The card user info -> the view model's userInfo. */
class CardUserInfoCallback(private val vm: CardArrayViewModel) : SimpleObservable() {

    override fun onNext(r: Any?) {
        val response = r as ResponseObject<*>? ?: return
        if (ResponseUtils.handleStatus(response.status)) {
            return
        }
        val bean = response.data as CardUserInfoBean? ?: return
        vm.userInfo.value = bean
    }

    /**
     * The failure becomes a status so the same handling reports it; userInfo keeps its value.
     */
    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }
}
