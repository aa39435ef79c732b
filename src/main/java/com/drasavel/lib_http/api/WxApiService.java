package com.drasavel.lib_http.api;

import rx.d_2;

import com.drasavel.lib_http.bean.WechatUserInfoBean;

import g9.f_2;
import g9.t_2;

/**
 * Build this with wxCreate, not create: its relative path must resolve against WX_REQUEST_PATH.
 * Replies are read straight into the bean, with no ResponseObject wrapper.
 */
public interface WxApiService {

    /**
     * 获取微信用户个人信息
     */
    @f_2("sns/userinfo")
    d_2<WechatUserInfoBean> getWxInfo(
            @t_2("access_token") String token,
            @t_2("openid") String openId,
            @t_2("lang") String lang
    );


}
