package callback

import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.exception.NetworkError
import util.ResponseUtils

/** A diary change: a successful status (200) runs [onSuccess]; any other status, or an error, runs [onFail]. */
open class ModifyDiaryCallback(
    private val onSuccess: () -> Unit,
    private val onFail: () -> Unit
) : SimpleObservable() {

    override fun onNext(r: Any?) {
        val response = r as ResponseObject<*>?
        if (response != null && !ResponseUtils.handleStatus(response.status) && response.status == 200) {
            onSuccess()
        } else {
            onFail()
        }
    }

    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
        onFail()
    }
}
