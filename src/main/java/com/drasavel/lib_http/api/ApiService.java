/*
 * Declares the main backend's REST endpoints as Retrofit methods, each returning an RxJava
 * Observable of ResponseObject around the payload type. Retrofit builds each request from the
 * annotations. @Body objects and maps are serialized by the Gson converter, and @Path values are
 * inserted into the URL path. @Query values become query parameters, and @Header values become
 * request headers, with int and long arguments written in their string form. Proxies obtained
 * through RetrofitServiceManager.create resolve these paths against REQUEST_PATH.
 */
package com.drasavel.lib_http.api;

import io.reactivex.Observable;

import com.drasavel.lib_http.ResponseObject;
import com.drasavel.lib_http.bean.AnswerAnalysisBean;
import com.drasavel.lib_http.bean.AnswerBean;
import com.drasavel.lib_http.bean.AppConfigBean;
import com.drasavel.lib_http.bean.CardAuthBean;
import com.drasavel.lib_http.bean.CardResultBean;
import com.drasavel.lib_http.bean.CardUserInfoBean;
import com.drasavel.lib_http.bean.ConstellationBean;
import com.drasavel.lib_http.bean.ConstellationMateBean;
import com.drasavel.lib_http.bean.CouponBean;
import com.drasavel.lib_http.bean.CouponQuitBean;
import com.drasavel.lib_http.bean.DiaryListBean;
import com.drasavel.lib_http.bean.EmotionBean;
import com.drasavel.lib_http.bean.FourElementsCatalog;
import com.drasavel.lib_http.bean.HWPayDataBean;
import com.drasavel.lib_http.bean.LoginInfoBean;
import com.drasavel.lib_http.bean.OrderInfoBean;
import com.drasavel.lib_http.bean.OrderStatusBean;
import com.drasavel.lib_http.bean.Privilege;
import com.drasavel.lib_http.bean.ProductBean;
import com.drasavel.lib_http.bean.WechatAccessTokenBean;
import com.drasavel.lib_http.bean.WechatSecond;
import com.drasavel.lib_http.bean.WishesBean;
import com.drasavel.lib_http.body.AnswerBody;
import com.drasavel.lib_http.body.ConstellationMateBody;
import com.drasavel.lib_http.body.CreateOrderBody;
import com.drasavel.lib_http.body.DeviceTokenBody;
import com.drasavel.lib_http.body.ObjBody;
import com.drasavel.lib_http.body.QuickLoginBody;
import com.drasavel.lib_http.body.ResEmpty;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ApiService {

    // app 配置
    @GET("/activity/config")
    Observable<ResponseObject<AppConfigBean>> getAppConfig();


    // 运营活动
    @POST("/activity/discount/coupon")
    Observable<ResponseObject<CouponBean>> getCoupon(@Header("activity-type") int activityType);

    // 运营活动
    @POST("/activity/constellation")
    Observable<ResponseObject<ResEmpty>> getConstellationExperience();

    // 小程序
    @GET("get-wx-token/{code}")
    Observable<ResponseObject<WechatAccessTokenBean>> getWxToken(@Path("code") String code);

    // 小程序
    @GET("get-wx-ticket")
    Observable<ResponseObject<WechatSecond>> getWxTicket();

    // 用户权益
    @GET("/member/privilege")
    Observable<ResponseObject<List<Privilege>>> getPrivilegeList();

    // 获取所有商品
    @GET("/order/product")
    Observable<ResponseObject<ArrayList<ProductBean>>> getProducts(@Query("language") String language);


    // 下单结算接口
    @POST("/order/unify_create")
    Observable<ResponseObject<OrderInfoBean>> createPayOrder(@Body CreateOrderBody body);


    // 解答接口
    @POST("solve/answer")
    Observable<ResponseObject<AnswerBean>> getAnswerResult(@Body AnswerBody body);

    // 解答结果解析
    @POST("/solve/analysis")
    Observable<ResponseObject<AnswerAnalysisBean>> getAnswerAnalysis(@Body HashMap<String, String> map);

    // 获取订单状态
    @GET("/order/query/{orderId}/{years}")
    Observable<ResponseObject<OrderStatusBean>> getOrderStatus(@Header("payType") String payType,
                                                        @Path("orderId") String orderId,
                                                        @Path("years") String years);

    // 登录
    @POST("/member/quick-login")
    Observable<ResponseObject<LoginInfoBean>> quickLogin(@Body QuickLoginBody body);

    // 注销
    @PUT("/member/sign-out")
    Observable<ResponseObject<ResEmpty>> cancelAccount();

    // 上报设备 TOKEN
    @POST("/storage/device-token")
    Observable<ResponseObject<ObjBody>> reportDeviceToken(@Body DeviceTokenBody body);


    // 华为支付
    @POST("/order/hw/subscription")
    Observable<ResponseObject<String>> hwPaySubscribeType(@Body HWPayDataBean data);

    /**
     * The subscription, annual and perpetual calls send the same HWPayDataBean body and differ
     * only by path. Their String payload sits inside ResponseObject, so Gson, not the scalars
     * converter, decodes the whole response.
     */
    @POST("/order/hw/annual")
    Observable<ResponseObject<String>> hwPayAnnualType(@Body HWPayDataBean data);

    /**
     * These Observables are cold: no request is sent until subscription, and subscribing twice
     * sends the request twice. Disposing the subscription cancels the underlying call.
     */
    @POST("/order/hw/perpetual")
    Observable<ResponseObject<String>> hwPayPermanentType(@Body HWPayDataBean data);


    // 心愿
    @GET("solve/wishes")
    Observable<ResponseObject<WishesBean>> getWishes();
    // 星座数据
    @GET("solve/constellation")
    Observable<ResponseObject<ArrayList<ConstellationBean>>> getConstellation();
    // 情绪指引
    @GET("/solve/emotion")
    Observable<ResponseObject<EmotionBean>> getEmotion(@Query("page") String page);
    // 星座匹配
    @POST("/solve/pair")
    Observable<ResponseObject<ConstellationMateBean>> getConstellationMate(@Body ConstellationMateBody body);


    // 折扣信息-退出弹窗
    @GET("/activity/quit")
    Observable<ResponseObject<CouponQuitBean>> getQuitCoupon();

    // 日记列表
    @GET("/diary/list")
    Observable<ResponseObject<DiaryListBean>> getDiaryList(@Query("page") int page, @Query("size") int size);

    // 新建日记
    @POST("/diary/create")
    Observable<ResponseObject<ResEmpty>> createDiary(@Body HashMap<String, String> map);

    // 修改日记
    @PUT("/diary/modify/{id}")
    Observable<ResponseObject<ResEmpty>> modifyDiary(@Path("id") long id, @Body HashMap<String, String> map);

    // 置顶日记
    @PUT("/diary/stick/{id}")
    Observable<ResponseObject<ResEmpty>> stickDiary(@Path("id") long id);

    // 删除日记
    @DELETE("/diary/delete/{id}")
    Observable<ResponseObject<ResEmpty>> deleteDiary(@Path("id") long id);

    // 牌阵权限
    @GET("/card/auth")
    Observable<ResponseObject<CardAuthBean>> authCardArray();

    // 牌阵结果
    @POST("/card/result")
    Observable<ResponseObject<CardResultBean>> getCardResult();

    // 牌阵用户信息
    @GET("/card/user-info")
    Observable<ResponseObject<CardUserInfoBean>> getCardUserInfo();

    // 四元素
    @GET("/solve/four-elements")
    Observable<ResponseObject<FourElementsCatalog>> getFourElements();

}
