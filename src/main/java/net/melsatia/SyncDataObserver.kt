/*
 * Completes a data sync: on success it records the current time as the sync time, saves the
 * returned list and reports true; a network error reports false.
 */
package net.melsatia

import util.ResponseUtils
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.exception.NetworkError
import com.drasavel.lib_utils.MMkvSPUtils

class SyncDataObserver (private val callback: ((Boolean) -> Unit)?) :
    SimpleObservable() {
    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
        callback?.invoke(false)
    }

    override fun onNext(r: Any?) {
        val response = r as ResponseObject<*>?
        if (response == null) {
            return
        }
        if (ResponseUtils.handleStatus(response.status)) {
            return
        }

        if (response.isSuccess) {
            // The sync time is saved before the list. A null response, a true handleStatus result
            // or an unsuccessful response returns without invoking the callback, so a caller
            // waiting on it gets neither true nor false.
            val spUtils = MMkvSPUtils.getInstance()
            spUtils.saveSyncTime(System.currentTimeMillis())
            ResponseUtils.saveList(response.data as List<*>)
            callback?.invoke(true)
        }
    }
}
