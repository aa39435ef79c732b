package com.drasavel.lib_http;

import app.net.z_2;

import com.google.gson.h_2;
import com.drasavel.lib_http.interceptor.ParamInterceptor;

import d9.g_2;

import e8.w_2;

import e9.a_2;

import f8.c;

import f9.k;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

public class RetrofitServiceManager {

    /**
     * Read only in the constructor, so changing it after the singleton exists does not move
     * retrofit to a new host.
     */
    public static String REQUEST_PATH = "https://service.example:1021";
    private static final String WX_REQUEST_PATH = "https://api.weixin.qq.com/";
    private final z_2 retrofit;
    private final z_2 wxRetrofit;
    //超时时间
    private static final int DEFAULT_CONNECT_TIME = 5;
    private static final int DEFAULT_READ_TIME = 30;
    private static final int DEFAULT_WRITE_TIME = 30;
    private final w_2 okHttpClient;

    /**
     * 创建单例 holder
     */
    public static class SingletonHolder {
        /**
         * The JVM initialises this holder once, on the first getInstance call, so the manager and
         * its client are built lazily and only once.
         */
        private static final RetrofitServiceManager INSTANCE = new RetrofitServiceManager();

        private SingletonHolder() {
        }
    }

    //获取单例
    public static RetrofitServiceManager getInstance() {
        return RetrofitServiceManager.SingletonHolder.INSTANCE;
    }

    public <T> T create(Class<T> service){
        return retrofit.b(service);
    }
    public <T> T wxCreate(Class<T> service){
        return wxRetrofit.b(service);
    }

    /**
     * Both Retrofit instances share one client, so the WeChat calls also get these timeouts and
     * both interceptors, ParamInterceptor included.
     */
    private RetrofitServiceManager() {
        //log 拦截器
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            }
        });
        // BODY level still builds full request and response text, but the logger above discards
        // every message.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        //创建一个OkHttpClient并设置超时时间/设置拦截器等
        w_2.b_2 clientBuilder = new w_2.b_2();
        // Connect times out after 5 s; read and write after 30 s each.
        TimeUnit unit = TimeUnit.SECONDS;
        clientBuilder.u = c.d(DEFAULT_CONNECT_TIME, unit);
        clientBuilder.w = c.d(DEFAULT_READ_TIME, unit);
        clientBuilder.v = c.d(DEFAULT_WRITE_TIME, unit);
        clientBuilder.a(new ParamInterceptor());
        clientBuilder.a(httpLoggingInterceptor);
        okHttpClient = new w_2(clientBuilder);


        //创建Retrofit
        z_2.b_2 retrofitBuilder = new z_2.b_2();
        retrofitBuilder.b = okHttpClient;
        retrofitBuilder.a(REQUEST_PATH);
        retrofitBuilder.d.add(new k());
        retrofitBuilder.d.add(new a_2(new h_2()));
        retrofitBuilder.e.add(new g_2());
        retrofit = retrofitBuilder.b();

        //创建Wxretrofit
        z_2.b_2 wxRetrofitBuilder = new z_2.b_2();
        wxRetrofitBuilder.b = okHttpClient;
        // The trailing slash matters: relative paths such as sns/userinfo are appended after it.
        wxRetrofitBuilder.a(WX_REQUEST_PATH);
        wxRetrofitBuilder.d.add(new k());
        wxRetrofitBuilder.d.add(new a_2(new h_2()));
        wxRetrofitBuilder.e.add(new g_2());
        wxRetrofit = wxRetrofitBuilder.b();
    }

}
