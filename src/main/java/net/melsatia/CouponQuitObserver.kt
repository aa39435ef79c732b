/*
 * Stores the coupon-quit information from a response on the member view model; request errors are
 * only passed to handleStatus.
 */
package net.melsatia

import util.ResponseUtils
import com.drasavel.answer.vm.MemberViewModel
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.CouponQuitBean
import com.drasavel.lib_http.exception.NetworkError

class CouponQuitObserver(private val viewModel: MemberViewModel) :
    SimpleObservable() {

    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }

    override fun onNext(r: Any?) {
        val responseBean = r as ResponseObject<*>?
        if (responseBean != null) {
            if (!ResponseUtils.handleStatus(responseBean.status)) {
                // Assigned whenever handleStatus returns false, even when data is null or
                // isSuccess is false, so a later empty response clears an earlier value.
                val couponQuitInfo =
                    responseBean.data as CouponQuitBean?
                viewModel.couponQuitInfo = couponQuitInfo
            }
        }
    }
}
