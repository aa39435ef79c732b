/*
 * Drives one payment order through its life: creating or resuming it, polling its status on the
 * main thread, and ending it on payment, failure or the 28-minute age limit. A main-looper Handler
 * runs two tasks: OrderStatusPoller requests the status and hands it to OrderStatusObserver, and
 * OrderTimeoutTask fires when the order's window closes. Observers call back into scheduleCheck to
 * poll again or into stop to end tracking. Results reach the caller through PayOrderCallback. Once
 * stop() has run, the handler is null and the instance cannot be restarted.
 */
package app.auth

import util.ResponseUtils
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.ToastUtils
import com.drasavel.answer.R
import com.drasavel.answer.vm.MemberViewModel
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.OrderInfoBean
import com.drasavel.lib_http.exception.NetworkError

class PayOrderTracker private constructor(
    val payType: Int,
    val payChannel: Int,
    val listener: PayOrderCallback?
) {
    /**
     * Set to null by stop(); every later post or removal through handler?. is then skipped.
     */
    var handler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Incremented by each poll run and decremented by OrderStatusObserver on status 52;
     * scheduleCheck gives up when it equals 10 for pay types 1 and 3.
     */
    var retryCount = 0
    /**
     * Must be true for scheduleCheck to post a poll; set when an order is created or resumed, and
     * cleared by stop().
     */
    var active = false
    var order: OrderInfoBean? = null
    val pollTask = OrderStatusPoller(this)
    val timeoutTask = OrderTimeoutTask(this)

    /**
     * The cast requires MemberViewModel to implement PayOrderCallback; a non-null view model that
     * does not implement it throws ClassCastException.
     */
    constructor(payType: Int, payChannel: Int, listener: MemberViewModel?) : this(payType, payChannel, listener as PayOrderCallback?)

    constructor(
        payType: Int,
        payChannel: Int,
        order: OrderInfoBean,
        listener: MemberViewModel
    ) : this(payType, payChannel, listener as PayOrderCallback?) {
        // Order age in whole minutes, truncated: an order created 10 minutes 50 seconds ago counts
        // as 10, so it is resumed and its timeout is set 18 minutes ahead.
        val minutes = ((System.currentTimeMillis() - order.orderCreateTime) / 1000 / 60).toInt()
        // 创建不足 28 分钟的订单继续轮询，否则重新下单
        if (minutes < 28) {
            this.order = order
            if (payType == 0) {
                listener.onQrCodeReady(order.code_url)
            }
            active = true
            scheduleCheck(3, false)
            if (payType == 0) {
                scheduleTimeout()
            }
        } else if (payType == 0) {
            // Reached only for an order at least 28 minutes old; only pay type 0 gets a new order,
            // and other types leave the tracker inactive with no order.
            createPayOrder()
        }
    }

    fun createPayOrder() {
        // The response goes to an anonymous observer; on a network error only pay type 0 is told,
        // as status code 1.
        HttpEngine.createPayOrder(payChannel, payType, object : SimpleObservable() {
            override fun onError(e: Throwable?) {
                ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
                if (payType == 0) {
                    listener?.onStatusChanged(1)
                }
            }

            override fun onNext(r: Any?) {
                val response = r as ResponseObject<*>?
                if (response == null || !ResponseUtils.handleStatus(response.status)) {
                    // The block is entered when the response is null or handleStatus returns
                    // false; a null response ends here, and a true result skips to the status 37
                    // check at the end.
                    if (response == null) return

                    // Statuses 53 and 55 only show a toast; no order is stored and the listener is
                    // not told.
                    if (response.status == 53) {
                        ToastUtils.showShort(R.string.text_order_limit_tip)
                        return
                    }

                    if (response.status == 55) {
                        ToastUtils.showShort(R.string.text_repeat_purchase)
                        return
                    }

                    // The order is stored and marked active before dispatch, so scheduleCheck and
                    // scheduleTimeout can use it. Pay type 1 without weChatPayBean, and any pay
                    // type outside 0 to 5, end here with no callback and no poll.
                    if (response.isSuccess && response.data != null) {
                        active = true
                        order = response.data as OrderInfoBean
                        val channel = payChannel
                        val callback = listener

                        if (payType == 1 && (response.data as OrderInfoBean).weChatPayBean != null) {
                            callback?.onOrderCreated(payType, channel, response.data as OrderInfoBean)
                            return
                        }

                        if (payType == 3 || payType == 4) {
                            callback?.onOrderCreated(payType, channel, response.data as OrderInfoBean)
                            return
                        }

                        // QR-code types show the code and start the timeout only when both a
                        // listener and code_url exist, but polling starts in 3 seconds either way.
                        if (payType == 0 || payType == 2 || payType == 5) {
                            val codeUrl = (response.data as OrderInfoBean).code_url
                            if (callback != null && codeUrl != null) {
                                callback.onQrCodeReady(codeUrl)
                                scheduleTimeout()
                            }
                            scheduleCheck(3, false)
                            return
                        }
                        return
                    }
                    return
                }
                // Reached only when handleStatus returned true for the status.
                if (response.status == 37) {
                    listener?.onOrderCancelled()
                }
            }
        })
    }

    fun scheduleCheck(delaySeconds: Int, immediate: Boolean) {
        // Checked before the order and age checks, and only on exact equality: at 10, a tracker of
        // pay type 1 or 3 reports failure on each call without stopping, and no poll is posted.
        if (retryCount == 10 && (payType == 1 || payType == 3)) {
            listener?.onPaymentResult(false)
            return
        }
        val order = this.order ?: return
        val minutes = ((System.currentTimeMillis() - order.orderCreateTime) / 1000 / 60).toInt()
        // Polling ends silently once the order is 28 minutes old or the tracker is inactive; no
        // callback is made.
        if (minutes >= 28 || !active) return

        // Removing first keeps at most one poll pending, so overlapping calls do not double the
        // request rate.
        handler?.removeCallbacks(pollTask)
        // With immediate true the delay is 0 ms; otherwise 3 seconds becomes 3000 ms.
        val delay = delaySeconds * (if (immediate) 0L else 1000L)
        handler?.postDelayed(pollTask, delay)
    }

    /**
     * Cancels both pending tasks and drops the handler, so later scheduleCheck or scheduleTimeout
     * calls post nothing.
     */
    fun stop() {
        handler?.removeCallbacks(pollTask)
        handler?.removeCallbacks(timeoutTask)
        active = false
        handler = null
    }

    fun scheduleTimeout() {
        val order = this.order ?: return
        handler?.removeCallbacks(timeoutTask)
        // Minutes left in the 28-minute window, from truncated elapsed minutes: 5 minutes 50
        // seconds elapsed gives 23, or 1,380,000 ms, so the task fires when the order is about 28
        // minutes 50 seconds old.
        val remainingTime =
            (28 - ((System.currentTimeMillis() - order.orderCreateTime) / 1000 / 60)).toInt()
        handler?.postDelayed(timeoutTask, remainingTime * 60000L)
    }

    /**
     * The status codes sent through onStatusChanged here are 1 for a failed create request on pay
     * type 0 and 2 when the timeout fires.
     */
    interface PayOrderCallback {
        fun onOrderCreated(payType: Int, payChannel: Int, order: OrderInfoBean)
        fun onStatusChanged(code: Int)
        fun onQrCodeReady(url: String)
        fun onOrderCancelled()
        fun onPaymentResult(isSuccess: Boolean)
    }
}
