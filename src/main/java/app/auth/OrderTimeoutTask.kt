/*
 * Runnable posted by PayOrderTracker.scheduleTimeout that reports status code 2 to the listener
 * and then stops all tracking when the order's window runs out.
 */
package app.auth

class OrderTimeoutTask (private val tracker: PayOrderTracker) :
    Runnable {
    override fun run() {
        val listener: PayOrderTracker.PayOrderCallback? = tracker.listener
        listener?.onStatusChanged(2)
        tracker.stop()
    }
}
