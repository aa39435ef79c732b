/*
 * Handles the reply to the card-drawing request. A null reply, or a status that
 * ResponseUtils.handleStatus reports as handled, stops here; otherwise the drawn cards are posted
 * to cardNames.
 */
package callback

import com.drasavel.answer.vm.CardArrayViewModel
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.CardResultBean
import com.drasavel.lib_http.exception.NetworkError
import util.ResponseUtils

/** The three drawn card names -> the view model's cardNames. */
class CardResultCallback(private val vm: CardArrayViewModel) : SimpleObservable() {

    override fun onNext(r: Any?) {
        val response = r as ResponseObject<*>? ?: return
        if (ResponseUtils.handleStatus(response.status)) {
            return
        }
        val bean = response.data as CardResultBean? ?: return
        vm.cardNames.value = bean.cards
    }

    /**
     * The failure becomes a status so the same handling reports it; cardNames keeps its value.
     */
    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }
}
