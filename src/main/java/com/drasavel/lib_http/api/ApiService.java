package com.drasavel.lib_http.api;

import rx.d_2;

import com.drasavel.lib_http.ResponseObject;
import com.drasavel.lib_http.bean.AnswerAnalysisBean;
import com.drasavel.lib_http.bean.AnswerBean;
import com.drasavel.lib_http.bean.AppConfigBean;
import com.drasavel.lib_http.bean.ConstellationBean;
import com.drasavel.lib_http.bean.ConstellationMateBean;
import com.drasavel.lib_http.bean.CouponBean;
import com.drasavel.lib_http.bean.CouponQuitBean;
import com.drasavel.lib_http.bean.EmotionBean;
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

import g9.a_2;
import g9.f_2;
import g9.i_2;
import g9.o_2;
import g9.p_2;
import g9.s;
import g9.t_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ApiService {

    // app 配置
    @f_2("/activity/config")
    d_2<ResponseObject<AppConfigBean>> getAppConfig();


    // 运营活动
    @o_2("/activity/discount/coupon")
    d_2<ResponseObject<CouponBean>> getCoupon(@i_2("activity-type") int activityType);

    // 运营活动
    @o_2("/activity/constellation")
    d_2<ResponseObject<ResEmpty>> getConstellationExperience();

    // 小程序
    @f_2("get-wx-token/{code}")
    d_2<ResponseObject<WechatAccessTokenBean>> getWxToken(@s("code") String code);

    // 小程序
    @f_2("get-wx-ticket")
    d_2<ResponseObject<WechatSecond>> getWxTicket();

    // 用户权益
    @f_2("/member/privilege")
    d_2<ResponseObject<List<Privilege>>> getPrivilegeList();

    // 获取所有商品
    @f_2("/order/product")
    d_2<ResponseObject<ArrayList<ProductBean>>> getProducts(@t_2("language") String language);


    // 下单结算接口
    @o_2("/order/unify_create")
    d_2<ResponseObject<OrderInfoBean>> createPayOrder(@a_2 CreateOrderBody body);


    // 解答接口
    @o_2("solve/answer")
    d_2<ResponseObject<AnswerBean>> getAnswerResult(@a_2 AnswerBody body);

    // 解答结果解析
    @o_2("/solve/analysis")
    d_2<ResponseObject<AnswerAnalysisBean>> getAnswerAnalysis(@a_2 HashMap<String, String> map);

    // 获取订单状态
    @f_2("/order/query/{orderId}/{years}")
    d_2<ResponseObject<OrderStatusBean>> getOrderStatus(@i_2("payType") String payType,
                                                        @s("orderId") String orderId,
                                                        @s("years") String years);

    // 登录
    @o_2("/member/quick-login")
    d_2<ResponseObject<LoginInfoBean>> quickLogin(@a_2 QuickLoginBody body);

    // 注销
    @p_2("/member/sign-out")
    d_2<ResponseObject<ResEmpty>> cancelAccount();

    // 上报设备 TOKEN
    @o_2("/storage/device-token")
    d_2<ResponseObject<ObjBody>> reportDeviceToken(@a_2 DeviceTokenBody body);


    // 华为支付
    @o_2("/order/hw/subscription")
    d_2<ResponseObject<String>> hwPaySubscribeType(@a_2 HWPayDataBean data);

    /**
     * The three hw calls take the same HWPayDataBean and return a String payload; only the path
     * differs.
     */
    @o_2("/order/hw/annual")
    d_2<ResponseObject<String>> hwPayAnnualType(@a_2 HWPayDataBean data);

    /**
     * hwPayPermanentType posts to /order/hw/perpetual, so the method name and path do not match
     * word for word.
     */
    @o_2("/order/hw/perpetual")
    d_2<ResponseObject<String>> hwPayPermanentType(@a_2 HWPayDataBean data);


    // 心愿
    @f_2("solve/wishes")
    d_2<ResponseObject<WishesBean>> getWishes();
    // 星座数据
    @f_2("solve/constellation")
    d_2<ResponseObject<ArrayList<ConstellationBean>>> getConstellation();
    // 情绪指引
    @f_2("/solve/emotion")
    d_2<ResponseObject<EmotionBean>> getEmotion(@t_2("page") String page);
    // 星座匹配
    @o_2("/solve/pair")
    d_2<ResponseObject<ConstellationMateBean>> getConstellationMate(@a_2 ConstellationMateBody body);


    // 折扣信息-退出弹窗
    @f_2("/activity/quit")
    d_2<ResponseObject<CouponQuitBean>> getQuitCoupon();

}
