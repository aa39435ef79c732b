/*
 * Turns each app call into one network request. A public method passes its arguments to a service
 * interface, gets an RxJava Observable back and subscribes the caller's observer to it. Both
 * service instances are built from RetrofitServiceManager when the object is first used and are
 * then reused for every call. getWxInfo goes through wxApiService and every other method goes
 * through apiService. The methods keep no per-call state, so they can be called in any order, and
 * the observer must handle parsing results and errors.
 */
package com.drasavel.lib_http

import android.content.res.Resources
import android.os.Build

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers

import com.drasavel.lib_http.api.ApiService
import com.drasavel.lib_http.api.WxApiService
import com.drasavel.lib_http.bean.AnswerAnalysisBean
import com.drasavel.lib_http.bean.AnswerBean
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_http.bean.CardAuthBean
import com.drasavel.lib_http.bean.CardResultBean
import com.drasavel.lib_http.bean.CardUserInfoBean
import com.drasavel.lib_http.bean.ConstellationBean
import com.drasavel.lib_http.bean.ConstellationMateBean
import com.drasavel.lib_http.bean.CouponBean
import com.drasavel.lib_http.bean.CouponQuitBean
import com.drasavel.lib_http.bean.DiaryListBean
import com.drasavel.lib_http.bean.EmotionBean
import com.drasavel.lib_http.bean.FourElementsCatalog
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

import java.util.ArrayList
import java.util.HashMap

/**
 * Every method builds one request and hands it to setSubscribe, so results reach the observer on
 * the main thread.
 */
object HttpEngine {

    var channel = "huawei"

    /**
     * Created in the object's initializer, so the first access to HttpEngine builds the service
     * and every later call shares that one instance.
     */
    private val apiService =
        RetrofitServiceManager.getInstance().create(ApiService::class.java)

    /**
     * Comes from wxCreate rather than create and is used in this file only by getWxInfo, whose
     * observer receives WechatUserInfoBean directly and not wrapped in ResponseObject.
     */
    private val wxApiService =
        RetrofitServiceManager.getInstance().wxCreate(WxApiService::class.java)

    /**
     * 在主线程观察请求结果
     */
    private fun <T> setSubscribe(
        api: Observable<T>,
        observer: Observer<in T>
    ) {
        // Subscribing starts the request. Results are then delivered through the main thread's
        // queue.
        api.observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /**
     * Subscribes without observeOn, so observer callbacks run on whatever thread the Observable
     * emits on and not on the main thread.
     */
    private fun <T> setSyncSubscribe(
        api: Observable<T>,
        observer: Observer<in T>
    ) {
        api.subscribe(observer)
    }

    /**
     * 创建支付订单
     * */
    fun createPayOrder(
        type: Int,
        payType: Int,
        observer: Observer<in ResponseObject<OrderInfoBean>>
    ) {
        // Besides the caller's type and payType, the body carries the device model and brand read
        // from android.os.Build.
        val body = CreateOrderBody(type, payType, Build.MODEL, Build.BRAND)
        setSubscribe(apiService.createPayOrder(body), observer)
    }

    /**
     * The three Huawei pay methods differ only in which endpoint they call. The nullable
     * hwPayDataBean is passed through unchanged.
     */
    fun hwPaySubscribeType(
        hwPayDataBean: HWPayDataBean?,
        observer: Observer<in ResponseObject<String>>
    ) {
        setSubscribe(apiService.hwPaySubscribeType(hwPayDataBean), observer)
    }

    fun hwPayAnnualType(
        hwPayDataBean: HWPayDataBean?,
        observer: Observer<in ResponseObject<String>>
    ) {
        setSubscribe(apiService.hwPayAnnualType(hwPayDataBean), observer)
    }

    fun hwPayPermanentType(
        hwPayDataBean: HWPayDataBean?,
        observer: Observer<in ResponseObject<String>>
    ) {
        setSubscribe(apiService.hwPayPermanentType(hwPayDataBean), observer)
    }

    /**
     * 获取商品列表
     * */
    fun getProducts(
        language: String?,
        observer: Observer<in ResponseObject<ArrayList<ProductBean>>>
    ) {
        setSubscribe(apiService.getProducts(language), observer)
    }

    /**
     * 答题结果解析
     * */
    fun getAnswerResult(
        answerBody: AnswerBody,
        observer: Observer<in ResponseObject<AnswerBean>>
    ) {
        setSubscribe(apiService.getAnswerResult(answerBody), observer)
    }

    fun getWxInfo(
        code: String?,
        openId: String?,
        observer: Observer<in WechatUserInfoBean>
    ) {
        // Reads the system-wide configuration, so an in-app language override does not count.
        // locales[0] is the user's top preference, and the call needs API level 24. For a zh-CN
        // system, for example, locale.language is "zh".
        val locale = Resources.getSystem().configuration.locales[0]
        setSubscribe(wxApiService.getWxInfo(code, openId, locale.language), observer)
    }

    fun getWishes(observer: Observer<in ResponseObject<WishesBean>>) {
        setSubscribe(apiService.getWishes(), observer)
    }

    fun getQuitCoupon(observer: Observer<in ResponseObject<CouponQuitBean>>) {
        setSubscribe(apiService.getQuitCoupon(), observer)
    }

    /**
     * 注销账号接口
     * */
    fun cancelAccount(
        observer: Observer<in ResponseObject<ResEmpty>>
    ) {
        setSubscribe(apiService.cancelAccount(), observer)
    }

    /**
     * Called by WXEntryActivity.onResp with the code from a successful SendAuth response. The
     * nullable authCode is passed through unchanged.
     */
    fun getWxToken(authCode: String?, observer: Observer<in ResponseObject<WechatAccessTokenBean>>) {
        setSubscribe(apiService.getWxToken(authCode), observer)
    }

    /**
     * 查询订单的支付状态
     * */
    fun getOrderStatus(
        payType: String?,
        orderId: String?,
        years: String?,
        observer: Observer<in ResponseObject<OrderStatusBean>>
    ) {
        // All three nullable strings are passed as given, and no check is made here that orderId
        // is present.
        setSubscribe(apiService.getOrderStatus(payType, orderId, years), observer)
    }

    /*
    * 获取优惠券
    * */
    fun getCoupon(
        type: Int = 1,
        observer: Observer<in ResponseObject<CouponBean>>
    ) {
        setSubscribe(apiService.getCoupon(type), observer)
    }

    /**
     * 获取答题分析
     */
    fun getAnswerAnalysis(
        map: HashMap<String, String>,
        observer: Observer<in ResponseObject<AnswerAnalysisBean>>
    ) {
        // The map is passed on as given, so the caller chooses its keys and values.
        setSubscribe(apiService.getAnswerAnalysis(map), observer)
    }

    /**
     * 获取心情
     */
    fun getEmotion(
        page: String,
        observer: Observer<in ResponseObject<EmotionBean>>
    ) {
        // The page number travels as a String, so the caller formats it. For example, page 2 is
        // passed as "2".
        setSubscribe(apiService.getEmotion(page), observer)
    }

    /**
     * 上报token
     */
    fun reportDeviceToken(
        req: DeviceTokenBody?,
        observer: Observer<in ResponseObject<ObjBody?>>
    ) {
        // The response data type is nullable ObjBody, so the observer must allow for a
        // ResponseObject with no data.
        setSubscribe(apiService.reportDeviceToken(req), observer)
    }

    /**
     * 用户权益列表
     * */
    fun getPrivilegeList(observer: Observer<in ResponseObject<List<Privilege>>>) {
        setSubscribe(apiService.getPrivilegeList(), observer)
    }

    fun getWxTicket(observer: Observer<in ResponseObject<WechatSecond>>) {
        setSubscribe(apiService.getWxTicket(), observer)
    }

    fun getAppConfig(observer: Observer<in ResponseObject<AppConfigBean>>) {
        setSubscribe(apiService.getAppConfig(), observer)
    }

    fun getConstellation(observer: Observer<in ResponseObject<ArrayList<ConstellationBean>>>) {
        setSubscribe(apiService.getConstellation(), observer)
    }

    fun getConstellationMate(
        mateBody: ConstellationMateBody,
        observer: Observer<in ResponseObject<ConstellationMateBean>>
    ) {
        setSubscribe(apiService.getConstellationMate(mateBody), observer)
    }

    fun getConstellationExperience(observer: Observer<in ResponseObject<ResEmpty>>) {
        setSubscribe(apiService.getConstellationExperience(), observer)
    }

    fun quickLogin(
        quickLoginBody: QuickLoginBody,
        observer: Observer<in ResponseObject<LoginInfoBean>>
    ) {
        setSubscribe(apiService.quickLogin(quickLoginBody), observer)
    }

    /**
     * 日记列表（页码从 1 开始）
     */
    fun getDiaryList(page: Int, size: Int, observer: Observer<in ResponseObject<DiaryListBean>>) {
        // page and size are passed through unchanged. With page 1 and size 20, for example, the
        // request asks for the first twenty entries.
        setSubscribe(apiService.getDiaryList(page, size), observer)
    }

    fun createDiary(title: String, content: String, observer: Observer<in ResponseObject<ResEmpty>>) {
        // A new map is built on each call, and only the "title" and "content" keys are filled.
        // modifyDiary fills the same keys and adds the diary id as a separate argument.
        val map = HashMap<String, String>()
        map["title"] = title
        map["content"] = content
        setSubscribe(apiService.createDiary(map), observer)
    }

    fun modifyDiary(id: Long, title: String, content: String, observer: Observer<in ResponseObject<ResEmpty>>) {
        val map = HashMap<String, String>()
        map["title"] = title
        map["content"] = content
        // The id is given to the service apart from the map, so the body has only the same two
        // keys that createDiary sends.
        setSubscribe(apiService.modifyDiary(id, map), observer)
    }

    /**
     * Takes only the diary id and sends no body. deleteDiary below works the same way.
     */
    fun stickDiary(id: Long, observer: Observer<in ResponseObject<ResEmpty>>) {
        setSubscribe(apiService.stickDiary(id), observer)
    }

    fun deleteDiary(id: Long, observer: Observer<in ResponseObject<ResEmpty>>) {
        setSubscribe(apiService.deleteDiary(id), observer)
    }

    /**
     * The four card and element requests below take no parameters, and each one only forwards its
     * observer.
     */
    fun authCardArray(observer: Observer<in ResponseObject<CardAuthBean>>) {
        setSubscribe(apiService.authCardArray(), observer)
    }

    fun getCardResult(observer: Observer<in ResponseObject<CardResultBean>>) {
        setSubscribe(apiService.getCardResult(), observer)
    }

    fun getCardUserInfo(observer: Observer<in ResponseObject<CardUserInfoBean>>) {
        setSubscribe(apiService.getCardUserInfo(), observer)
    }

    fun getFourElements(observer: Observer<in ResponseObject<FourElementsCatalog>>) {
        setSubscribe(apiService.getFourElements(), observer)
    }
}
