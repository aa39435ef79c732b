/*
 * Drives in-app purchases: it fetches products, hands new orders to WeChat or Alipay and reacts to
 * payment callbacks from PayOrderTracker. Order trackers for each channel are kept in nullable
 * fields and in pendingRequests. A successful payment stops and drops all of them, then posts a
 * privilege refresh event. Results reach the UI through LiveData, and the setValue calls need the
 * main thread.
 */
package com.drasavel.answer.vm

import android.app.Application
import android.content.res.Resources
import android.os.Build
import androidx.lifecycle.viewModelScope
import app.auth.PayOrderTracker
import com.alipay.sdk.app.PayTask
import com.drasavel.answer.BaseApplication
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.CouponQuitBean
import com.drasavel.lib_http.bean.OrderInfoBean
import com.drasavel.lib_http.bean.ProductBean
import com.drasavel.lib_http.bean.WeChatPayBean
import com.drasavel.lib_http.exception.NetworkError
import com.drasavel.lib_utils.MMkvSPUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import util.ResponseUtils
import androidx.lifecycle.MutableLiveData
import event.PayStatusEventModel

class MemberViewModel(application: Application) : BaseViewModel(application),
    PayOrderTracker.PayOrderCallback {
    var otherPayOrder: PayOrderTracker? = null
    var huaweiIapOrder: PayOrderTracker? = null
    var huaweiPayOrder: PayOrderTracker? = null
    var jinCanPayOrder: PayOrderTracker? = null
    var weChatPayOrder: PayOrderTracker? = null
    var aliPayOrder: PayOrderTracker? = null
    var payTask: PayTask? = null
    var couponQuitInfo: CouponQuitBean? = null
    /**
     * When filled through addPendingRequest, it holds at most one tracker for each payType and
     * payChannel pair.
     */
    val pendingRequests = ArrayList<PayOrderTracker>()
    val productsLiveData = MutableLiveData<ArrayList<ProductBean>>()
    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Set to 0 when a non-empty product list arrives, and to 1 on errors or on a status that
     * handleStatus handled.
     */
    val loadStatus = MutableLiveData<Int>()
    val wxApi: IWXAPI? = WXAPIFactory.createWXAPI(application, "YOUR_WECHAT_APP_ID")
    val payStatus = MutableLiveData<Int>()

    companion object {
        fun isSessionExpiring(loginTime: Long): Boolean {
            // Elapsed minutes are truncated before the comparison, so 27 min 59 s gives 27 and
            // false, while 28 min gives true.
            return ((System.currentTimeMillis() - loginTime) / 1000 / 60).toInt() >= 28
        }
    }


    init {
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * Drops the cached login info and the stored user info, token and account id keys.
     */
    override fun onOrderCancelled() {
        ResponseUtils.loginInfo = null
        MMkvSPUtils.getMmkv().remove("user_info")
        MMkvSPUtils.getMmkv().remove("user_token")
        MMkvSPUtils.getMmkv().remove("user_account_id")
    }

    override fun onQrCodeReady(qrCodeUrl: String) {
        // Handle QR code URL if needed
    }

    /**
     * payType 1 goes to WeChat and throws if weChatPayBean is null; 3 and 4 go to Alipay; other
     * types are ignored, and payChannel is never read.
     */
    override fun onOrderCreated(payType: Int, payChannel: Int, orderInfo: OrderInfoBean) {
        if (payType == 1) {
            sendWeChatPayRequest(orderInfo.weChatPayBean!!)
        }
        if (payType == 3 || payType == 4) {
            aliPayAppPay(orderInfo)
        }
    }

    /**
     * On failure only loadingLiveData changes and every tracker keeps running; on success all
     * trackers are stopped before they are cleared.
     */
    override fun onPaymentResult(success: Boolean) {
        loadingLiveData.setValue(success)
        if (success) {
            otherPayOrder?.stop()
            huaweiIapOrder?.stop()
            huaweiPayOrder?.stop()
            jinCanPayOrder?.stop()
            weChatPayOrder?.stop()
            aliPayOrder?.stop()
            otherPayOrder = null
            huaweiIapOrder = null
            huaweiPayOrder = null
            jinCanPayOrder = null
            weChatPayOrder = null
            aliPayOrder = null
            pendingRequests.clear()
            EventBus.getDefault().post(PayStatusEventModel("refresh_privilege", null))
        }
    }

    override fun onStatusChanged(status: Int) {
        payStatus.setValue(status)
    }

    /**
     * Removes the last entry with the same payType and payChannel, then appends the task, so
     * [(1,2),(3,1)] plus (1,2) becomes [(3,1),(1,2)].
     */
    fun addPendingRequest(task: PayOrderTracker?) {
        if (task == null) return
        var existingIndex = -1
        for (i in pendingRequests.indices) {
            if (pendingRequests[i].payType == task.payType && pendingRequests[i].payChannel == task.payChannel) {
                existingIndex = i
            }
        }
        if (existingIndex != -1) {
            pendingRequests.removeAt(existingIndex)
        }
        pendingRequests.add(task)
    }

    fun aliPayAppPay(orderBean: OrderInfoBean) {
        // payV2 blocks until the Alipay flow ends, so it runs on the IO dispatcher, and event
        // posting switches back to Main. Nothing happens when payTask is null, and result statuses
        // other than the two checked post no event.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val payResult = payTask?.payV2(orderBean.code_url, true)
                payResult?.let { result ->
                    withContext(Dispatchers.Main) {
                        if (result["resultStatus"] == "9000") {
                            EventBus.getDefault().post(PayStatusEventModel("pay_success", PayStatusEventModel.PayStatus(3, orderBean.orderId)))
                        } else if (result["resultStatus"] == "6001") {
                            EventBus.getDefault().post(PayStatusEventModel("user_cancel", PayStatusEventModel.PayStatus(3, orderBean.orderId)))
                        }
                    }
                }
            }
        }
    }

    fun fetchProducts(callback: (() -> Unit)?) {
        // The system locale language is only the fallback; a saved sp_language_type value takes
        // precedence.
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales[0].language
        } else {
            Resources.getSystem().configuration.locale.language
        }
        HttpEngine.getProducts(MMkvSPUtils.decodeString("sp_language_type", language), object : SimpleObservable() {
            override fun onError(error: Throwable?) {
                ResponseUtils.handleStatus(NetworkError.getErrorStatus(error))
                loadStatus.setValue(1)
            }

            // A status that handleStatus reports as handled counts as a failure. Only a successful
            // response with a non-empty list updates products and runs the callback, and an empty
            // list leaves loadStatus unchanged.
            override fun onNext(value: Any?) {
                val responseObject = value as ResponseObject<*>?
                if (responseObject != null && ResponseUtils.handleStatus(responseObject.status)) {
                    loadStatus.setValue(1)
                } else {
                    if (responseObject?.isSuccess == true && responseObject.data != null && (responseObject.data as Collection<*>).isNotEmpty()) {
                        loadStatus.setValue(0)
                        productsLiveData.setValue(responseObject.data as ArrayList<ProductBean>?)
                        callback?.invoke()
                    }
                }
            }
        })
    }


    /**
     * Copies the order's WeChat fields into a PayReq and sets packageValue to this app's package
     * name; nothing is sent when wxApi is null.
     */
    fun sendWeChatPayRequest(weChatPayBean: WeChatPayBean) {
        val payReq = PayReq()
        payReq.appId = "YOUR_WECHAT_APP_ID"
        payReq.partnerId = weChatPayBean.partnerId
        payReq.prepayId = weChatPayBean.prepayId
        payReq.nonceStr = weChatPayBean.nonceStr
        payReq.timeStamp = weChatPayBean.timestamp
        payReq.packageValue = BaseApplication.sInstance.packageName
        payReq.sign = weChatPayBean.sign
        wxApi?.sendReq(payReq)
    }
}
