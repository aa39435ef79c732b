/*
 * Invokes the callback when the response is null or handleStatus returns false, and not when it
 * returns true; errors are not handled here.
 */
package net.melsatia

import util.ResponseUtils
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable

class RefreshCallbackObserver (private val callback: () -> Unit) :
    SimpleObservable() {

    override fun onNext(r: Any?) {
        val responseBean = r as ResponseObject<*>?
        if (responseBean == null) {
            callback.invoke()
            return
        }
        if (!ResponseUtils.handleStatus(responseBean.status)) {
            callback.invoke()
        }
    }
}
