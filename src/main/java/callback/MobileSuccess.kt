package callback

import com.drasavel.answer.vm.CardArrayViewModel
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.CardAuthBean
import com.drasavel.lib_http.exception.NetworkError
import util.ResponseUtils

/**
 * The card authorisation reply: granted -> [onGranted]; otherwise [onDenied]. Every answer but a grant frees the
 * view model's one-shot flag, so the confirm button works again.
 */
class MobileSuccess(
    private val onGranted: () -> Unit,
    private val onDenied: () -> Unit,
    private val vm: CardArrayViewModel
) : SimpleObservable() {

    override fun onNext(r: Any?) {
        val response = r as ResponseObject<*>?
        if (response == null || ResponseUtils.handleStatus(response.status)) {
            vm.hasLoaded = false
            return
        }
        if ((response.data as? CardAuthBean)?.cardAuth == true) {
            onGranted()
        } else {
            vm.hasLoaded = false
            onDenied()
        }
    }

    override fun onError(e: Throwable?) {
        vm.hasLoaded = false
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }
}
