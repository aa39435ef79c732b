/*
 * Declares one GET whose three query parameters are appended to sns/userinfo, resolved against the
 * base URL of the Retrofit that creates it. Unlike ApiService, the body is decoded straight into
 * WechatUserInfoBean with no ResponseObject wrapper.
 */
package com.drasavel.lib_http.api;

import io.reactivex.Observable;

import com.drasavel.lib_http.bean.WechatUserInfoBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WxApiService {

    /**
     * 获取微信用户个人信息
     */
    @GET("sns/userinfo")
    Observable<WechatUserInfoBean> getWxInfo(
            @Query("access_token") String token,
            @Query("openid") String openId,
            @Query("lang") String lang
    );


}
