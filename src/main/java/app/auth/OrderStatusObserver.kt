/*
 * Reacts to each order-status poll result by deciding whether PayOrderTracker polls again, stops,
 * or moves on to the privilege list. Each path first passes the error or status to
 * ResponseUtils.handleStatus and ignores its return value. Polling continues through
 * tracker.scheduleCheck, which posts the tracker's OrderStatusPoller again. Tracking ends through
 * tracker.stop(), after which nothing more can be posted. A paid order hands off to
 * PrivilegeListObserver, which reports the final payment result.
 */
package app.auth

import util.ResponseUtils
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.OrderStatusBean
import com.drasavel.lib_http.exception.NetworkError
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class OrderStatusObserver(private val tracker: PayOrderTracker) :
    SimpleObservable() {

    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
        // Only connection, timeout and unknown-host failures are treated as transient and retried
        // after 3 seconds; any other exception ends tracking.
        if (e is ConnectException || e is SocketTimeoutException || e is UnknownHostException) {
            tracker.scheduleCheck(3, false)
            return
        }
        tracker.stop()
    }

    override fun onNext(r: Any?) {
        val response: ResponseObject<*> = r as ResponseObject<*>? ?: return
        ResponseUtils.handleStatus(response.status)
        val code = response.status
        if (code == 52) {
            // Status 52 undoes the increment OrderStatusPoller made before this request, so this
            // attempt does not count toward the limit of 10 in scheduleCheck, and the next poll
            // waits 6 seconds instead of 3.
            tracker.retryCount--
            if (tracker.active) {
                tracker.scheduleCheck(6, false)
            }
            return
        }

        if (response.status == 22 || response.status == 37) {
            tracker.stop()
            return
        }

        // A response that is not successful or has no data falls through without scheduling
        // another poll or stopping the tracker. On "SUCCESS" the tracker is stopped before
        // privileges are requested, so no further poll or timeout can fire.
        if (response.isSuccess && response.data != null) {
            val data = response.data as OrderStatusBean
            if (data.orderStatus == "SUCCESS") {
                tracker.stop()
                HttpEngine.getPrivilegeList(
                    PrivilegeListObserver(tracker)
                )
            } else if (tracker.active) {
                tracker.scheduleCheck(3, false)
            }
        }
    }
}
