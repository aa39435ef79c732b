/*
 * Passes a response's CouponBean to the callback when data is present. Neither the status nor
 * isSuccess is examined, errors are not handled, and a null response or null data invokes nothing.
 */
package net.melsatia

import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.CouponBean

class CouponObserver (private val callback: (CouponBean) -> Unit) :
    SimpleObservable() {

    override fun onNext(r: Any?) {
        val response = r as ResponseObject<*>?
        if (response == null) {
            return
        }
        val couponBean =
            response.data as CouponBean?
                ?: return
        callback.invoke(couponBean)
    }
}
