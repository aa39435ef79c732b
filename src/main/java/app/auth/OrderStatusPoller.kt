/*
 * Runnable posted by PayOrderTracker.scheduleCheck that sends one order-status request for the
 * tracked order and hands the result to a new OrderStatusObserver, which decides whether to post
 * this runnable again.
 */
package app.auth

import com.drasavel.lib_http.HttpEngine
import java.text.SimpleDateFormat
import java.util.Locale

class OrderStatusPoller(private val tracker: PayOrderTracker) :
    Runnable {
    override fun run() {
        // Counted before the null check, so a run with no order still raises the count that
        // scheduleCheck compares against 10.
        tracker.retryCount++
        val orderInfo = tracker.order
        if (orderInfo != null) {
            // The creation time is formatted as a four-digit year, an underscore and a two-digit
            // month, and sent with the order id.
            val s = SimpleDateFormat("yyyy_MM", Locale.ENGLISH).format(orderInfo.orderCreateTime)
            val engine = HttpEngine

            // Pay types 2, 3, 4 and 5 send "1"; any other type, such as 0 or 1, sends null.
            val paieType = if (tracker.payType == 3
                || tracker.payType == 2
                || tracker.payType == 4
                || tracker.payType == 5
            ) "1" else null
            engine.getOrderStatus(paieType, tracker.order!!.orderId, s,
                OrderStatusObserver(tracker))
        }
    }
}
