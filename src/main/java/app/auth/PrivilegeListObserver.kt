/*
 * Handles the privilege-list request made after an order reports SUCCESS: it saves the returned
 * list and only then reports a successful payment to the tracker's listener.
 */
package app.auth

import util.ResponseUtils
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.exception.NetworkError

class PrivilegeListObserver(private val tracker: PayOrderTracker) :
    SimpleObservable() {

    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }

    override fun onNext(r: Any?) {
        val response = r as ResponseObject<*>?
        if (response != null) {
            if (!ResponseUtils.handleStatus(response.status)) {
                // If the request errors, handleStatus returns true or the response is not
                // successful, onPaymentResult is never called, even though the order already
                // succeeded.
                if (response.isSuccess) {
                    ResponseUtils.saveList(response.data as List<*>)
                    val callback: PayOrderTracker.PayOrderCallback? = tracker.listener
                    callback?.onPaymentResult(true)
                }
            }
        }
    }
}
