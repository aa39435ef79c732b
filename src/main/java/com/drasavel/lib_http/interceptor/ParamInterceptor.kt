/*
 * Adds a fixed set of headers to each outgoing OkHttp request: the stored user token, app version
 * name and code, device id, manufacturer, whitespace-free model, channel, SDK level, language and
 * country. It copies the incoming request into a builder, appends the headers, and passes the
 * rebuilt request on down the chain.
 */
package com.drasavel.lib_http.interceptor

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_utils.MMkvSPUtils
import app.viewext.LocaleUtils
import okhttp3.Interceptor
import okhttp3.Response

class ParamInterceptor :Interceptor{
    //添加特定的请求头okhttp
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder= request.newBuilder()

        // With no saved token, the satoken header is still sent, with an empty value.
        val token = MMkvSPUtils.decodeString("user_token","")
        builder.addHeader("satoken",token)//satoken   token  加到 头文件

        //添加默认参数
        builder.addHeader("appVersion",AppUtils.getAppVersionName())//应用版本名称
        builder.addHeader("appVersionCode",AppUtils.getAppVersionCode().toString())//应用版本代码
        builder.addHeader("deviceId",DeviceUtils.getUniqueDeviceId())//手机唯一标识
        builder.addHeader("model",Build.MANUFACTURER)
        // Every whitespace run is removed, so "A B C" becomes "ABC", and a null model becomes
        // empty.
        val device_model= Build.MODEL?.trim()?.replace("\\s*".toRegex(), "").orEmpty()
        builder.addHeader("deviceModel",device_model)
        builder.addHeader("channel", HttpEngine.channel)
        builder.addHeader("sdkVersionName",Build.VERSION.SDK_INT.toString())
        builder.addHeader("language", LocaleUtils.getLanguage());
        builder.addHeader("country", LocaleUtils.getCountry());
        // Keeps the original method and body.
        builder.method(request.method(),request.body())
        return chain.proceed(builder.build())
    }
}
