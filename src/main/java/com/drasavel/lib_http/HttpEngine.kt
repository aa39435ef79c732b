package com.drasavel.lib_http

import android.content.res.Resources
import android.os.Build

import androidx.activity.e_2

import rx.b_2
import rx.d_2
import rx.f_2

import c7.a_2

import com.blankj.utilcode.util.n_2
import com.drasavel.lib_http.api.ApiService
import com.drasavel.lib_http.api.WxApiService
import com.drasavel.lib_http.bean.AnswerAnalysisBean
import com.drasavel.lib_http.bean.AnswerBean
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_http.bean.ConstellationBean
import com.drasavel.lib_http.bean.ConstellationMateBean
import com.drasavel.lib_http.bean.CouponBean
import com.drasavel.lib_http.bean.CouponQuitBean
import com.drasavel.lib_http.bean.EmotionBean
import com.drasavel.lib_http.bean.HWPayDataBean
import com.drasavel.lib_http.bean.LoginInfoBean
import com.drasavel.lib_http.bean.OrderInfoBean
import com.drasavel.lib_http.bean.OrderStatusBean
import com.drasavel.lib_http.bean.Privilege
import com.drasavel.lib_http.bean.ProductBean
import com.drasavel.lib_http.bean.WechatAccessTokenBean
import com.drasavel.lib_http.bean.WechatSecond
import com.drasavel.lib_http.bean.WechatUserInfoBean
import com.drasavel.lib_http.bean.WishesBean
import com.drasavel.lib_http.body.AnswerBody
import com.drasavel.lib_http.body.ConstellationMateBody
import com.drasavel.lib_http.body.CreateOrderBody
import com.drasavel.lib_http.body.DeviceTokenBody
import com.drasavel.lib_http.body.ObjBody
import com.drasavel.lib_http.body.QuickLoginBody
import com.drasavel.lib_http.body.ResEmpty

import io.reactivex.internal.operators.observable.ObservableObserveOn

import java.util.ArrayList
import java.util.HashMap

/**
 * Every method builds one request and hands it to setSubscribe, so results reach the observer on
 * the a_2.a scheduler.
 */
object HttpEngine {

    var channel = "huawei"

    /**
     * Both services are created once, on first access to this object. WeChat calls use the
     * separate wxCreate instance.
     */
    private val apiService =
        RetrofitServiceManager.getInstance().create(ApiService::class.java)

    private val wxApiService =
        RetrofitServiceManager.getInstance().wxCreate(WxApiService::class.java)

    /**
     * 在 a_2.a 调度器上观察请求结果
     */
    private fun <T> setSubscribe(
        api: d_2<T>,
        observer: f_2<T>
    ) {
        // Checked before the operator is built, so a missing scheduler fails here with a clear
        // message instead of inside the chain.
        val scheduler = a_2.a
        if (scheduler == null) {
            throw NullPointerException("scheduler == null")
        }
        val bufferSize = b_2.a
        // A buffer size of zero or less is rejected because observeOn must be able to queue at
        // least one item.
        if (bufferSize <= 0) {
            throw IllegalArgumentException(e_2.a("bufferSize > 0 required but it was ", bufferSize))
        }
        // Subscribing starts the request. Results are then delivered through the scheduler's
        // queue.
        ObservableObserveOn(api, scheduler, bufferSize).a(observer)
    }

    /**
     * Subscribes with no observeOn, so callbacks arrive on whatever thread the source emits on.
     */
    private fun <T> setSyncSubscribe(
        api: d_2<T>,
        observer: f_2<T>
    ) {
        api.a(observer)
    }

    /**
     * 创建支付订单
     * */
    fun createPayOrder(
        type: Int,
        payType: Int,
        observer: f_2<ResponseObject<OrderInfoBean>>
    ) {
        // Device model and brand are sent with every order.
        val body = CreateOrderBody(type, payType, Build.MODEL, Build.BRAND)
        setSubscribe(apiService.createPayOrder(body), observer)
    }

    /**
     * The three Huawei calls differ only in endpoint. A null bean is passed on unchanged.
     */
    fun hwPaySubscribeType(
        hwPayDataBean: HWPayDataBean?,
        observer: f_2<ResponseObject<String>>
    ) {
        setSubscribe(apiService.hwPaySubscribeType(hwPayDataBean), observer)
    }

    fun hwPayAnnualType(
        hwPayDataBean: HWPayDataBean?,
        observer: f_2<ResponseObject<String>>
    ) {
        setSubscribe(apiService.hwPayAnnualType(hwPayDataBean), observer)
    }

    fun hwPayPermanentType(
        hwPayDataBean: HWPayDataBean?,
        observer: f_2<ResponseObject<String>>
    ) {
        setSubscribe(apiService.hwPayPermanentType(hwPayDataBean), observer)
    }

    /**
     * 获取商品列表
     * */
    fun getProducts(
        language: String?,
        observer: f_2<ResponseObject<ArrayList<ProductBean>>>
    ) {
        setSubscribe(apiService.getProducts(language), observer)
    }

    /**
     * 答题结果解析
     * */
    fun getAnswerResult(
        answerBody: AnswerBody,
        observer: f_2<ResponseObject<AnswerBean>>
    ) {
        setSubscribe(apiService.getAnswerResult(answerBody), observer)
    }

    fun getWxInfo(
        code: String?,
        openId: String?,
        observer: f_2<WechatUserInfoBean>
    ) {
        // Reads the system-wide configuration, so an app-level language override does not apply
        // here. It sends only the language code, such as "zh".
        val locale = n_2.b(Resources.getSystem().configuration)
        // Unlike the other calls, the observer gets the bean without a ResponseObject wrapper.
        setSubscribe(wxApiService.getWxInfo(code, openId, locale.language), observer)
    }

    fun getWishes(observer: f_2<ResponseObject<WishesBean>>) {
        setSubscribe(apiService.getWishes(), observer)
    }

    fun getQuitCoupon(observer: f_2<ResponseObject<CouponQuitBean>>) {
        setSubscribe(apiService.getQuitCoupon(), observer)
    }

    /**
     * 注销账号接口
     * */
    fun cancelAccount(
        observer: f_2<ResponseObject<ResEmpty>>
    ) {
        setSubscribe(apiService.cancelAccount(), observer)
    }

    fun getWxToken(authCode: String?, observer: f_2<ResponseObject<WechatAccessTokenBean>>) {
        // The code from SendAuth.Resp goes to the app's own server through apiService, not
        // wxApiService.
        setSubscribe(apiService.getWxToken(authCode), observer)
    }

    /**
     * 查询订单的支付状态
     * */
    fun getOrderStatus(
        payType: String?,
        orderId: String?,
        years: String?,
        observer: f_2<ResponseObject<OrderStatusBean>>
    ) {
        setSubscribe(apiService.getOrderStatus(payType, orderId, years), observer)
    }

    /*
    * 获取优惠券
    * */
    fun getCoupon(
        type: Int = 1,
        observer: f_2<ResponseObject<CouponBean>>
    ) {
        // type defaults to 1. Because observer follows it, callers must name observer to omit
        // type.
        setSubscribe(apiService.getCoupon(type), observer)
    }

    /**
     * 获取答题分析
     */
    fun getAnswerAnalysis(
        map: HashMap<String, String>,
        observer: f_2<ResponseObject<AnswerAnalysisBean>>
    ) {
        setSubscribe(apiService.getAnswerAnalysis(map), observer)
    }

    /**
     * 获取心情
     */
    fun getEmotion(
        page: String,
        observer: f_2<ResponseObject<EmotionBean>>
    ) {
        setSubscribe(apiService.getEmotion(page), observer)
    }

    /**
     * 上报token
     */
    fun reportDeviceToken(
        req: DeviceTokenBody?,
        observer: f_2<ResponseObject<ObjBody?>>
    ) {
        setSubscribe(apiService.reportDeviceToken(req), observer)
    }

    /**
     * 用户权益列表
     * */
    fun getPrivilegeList(observer: f_2<ResponseObject<MutableList<Privilege>>>) {
        setSubscribe(apiService.getPrivilegeList(), observer)
    }

    fun getWxTicket(observer: f_2<ResponseObject<WechatSecond>>) {
        setSubscribe(apiService.getWxTicket(), observer)
    }

    fun getAppConfig(observer: f_2<ResponseObject<AppConfigBean>>) {
        setSubscribe(apiService.getAppConfig(), observer)
    }

    fun getConstellation(observer: f_2<ResponseObject<ArrayList<ConstellationBean>>>) {
        setSubscribe(apiService.getConstellation(), observer)
    }

    fun getConstellationMate(
        mateBody: ConstellationMateBody,
        observer: f_2<ResponseObject<ConstellationMateBean>>
    ) {
        setSubscribe(apiService.getConstellationMate(mateBody), observer)
    }

    fun getConstellationExperience(observer: f_2<ResponseObject<ResEmpty>>) {
        setSubscribe(apiService.getConstellationExperience(), observer)
    }

    fun quickLogin(
        quickLoginBody: QuickLoginBody,
        observer: f_2<ResponseObject<LoginInfoBean>>
    ) {
        setSubscribe(apiService.quickLogin(quickLoginBody), observer)
    }
}
