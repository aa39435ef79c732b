/*
 * Builds one OkHttpClient and two Retrofit instances on top of it, one for REQUEST_PATH and one
 * for WX_REQUEST_PATH, and hands out service proxies from either. create and wxCreate differ only
 * in which base URL relative endpoint paths resolve against. Timeouts, interceptors, converters
 * and the RxJava adapter are the same for both, because both share the one client and are
 * configured identically.
 */
package com.drasavel.lib_http;

import com.google.gson.Gson;
import com.drasavel.lib_http.interceptor.ParamInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitServiceManager {

    /**
     * Read only in the constructor, so changing it after the singleton exists does not move
     * retrofit to a new host. The system properties app.request_path / app.wx_request_path
     * (set by the build) point both at the local server stand-in.
     */
    public static String REQUEST_PATH = System.getProperty("app.request_path", "https://service.example:1021");
    public static String WX_REQUEST_PATH = System.getProperty("app.wx_request_path", "https://api.weixin.qq.com/");
    private final Retrofit retrofit;
    private final Retrofit wxRetrofit;
    //超时时间
    private static final int DEFAULT_CONNECT_TIME = 5;
    private static final int DEFAULT_READ_TIME = 30;
    private static final int DEFAULT_WRITE_TIME = 30;
    private final OkHttpClient okHttpClient;

    /**
     * 创建单例 holder
     */
    public static class SingletonHolder {
        /**
         * The JVM initializes this when the holder class is first used, on the first getInstance
         * call, so construction is lazy and thread-safe without locking.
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
        return retrofit.create(service);
    }
    public <T> T wxCreate(Class<T> service){
        return wxRetrofit.create(service);
    }

    private RetrofitServiceManager() {
        //log 拦截器
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            }
        });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        //创建一个OkHttpClient并设置超时时间/设置拦截器等
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // All three limits are in seconds. A connection must open within 5, and each socket read
        // or write may wait up to 30. After that a SocketTimeoutException is thrown, which
        // RetrofitException maps to NETWORK_ERROR.
        clientBuilder.connectTimeout(DEFAULT_CONNECT_TIME, unit);
        clientBuilder.readTimeout(DEFAULT_READ_TIME, unit);
        clientBuilder.writeTimeout(DEFAULT_WRITE_TIME, unit);
        clientBuilder.addInterceptor(new ParamInterceptor());
        clientBuilder.addInterceptor(httpLoggingInterceptor);
        okHttpClient = clientBuilder.build();


        //创建Retrofit
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(okHttpClient);
        retrofitBuilder.baseUrl(REQUEST_PATH);
        // Scalars must come before Gson because Retrofit asks factories in order and Gson accepts
        // any type. A wrapped type such as ResponseObject<String> is not a scalar, so Gson still
        // decodes it.
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        // createAsync makes each Observable enqueue its call on OkHttp's dispatcher threads, so
        // the network work needs no subscribeOn.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync());
        retrofit = retrofitBuilder.build();

        //创建Wxretrofit
        Retrofit.Builder wxRetrofitBuilder = new Retrofit.Builder();
        wxRetrofitBuilder.client(okHttpClient);
        wxRetrofitBuilder.baseUrl(WX_REQUEST_PATH);
        wxRetrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        wxRetrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        wxRetrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync());
        wxRetrofit = wxRetrofitBuilder.build();
    }

}
