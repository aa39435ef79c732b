/*
 * Receives the app configuration and keeps it in AppConfigHolder for the running process. It also
 * stores the configuration under "app_config" so it is available later, then invokes the optional
 * callback.
 */
package net.melsatia

import util.ResponseUtils
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.AppConfigBean
import com.drasavel.lib_utils.MMkvSPUtils
import config.AppConfigHolder

/**
 * 应用配置请求
 */
class AppConfigObserver(private val callback: (() -> Unit)?) :
    SimpleObservable() {

    /**
     * The callback still runs on a network error, and handleStatus is not called. A response
     * rejected by handleStatus, or one that is not successful, does not invoke the callback.
     */
    override fun onError(e: Throwable?) {
        callback?.invoke()
    }

    override fun onNext(r: Any?) {
        val responseBean = r as ResponseObject<*>?
        if (responseBean != null) {
            if (!ResponseUtils.handleStatus(responseBean.status)) {
                if (responseBean.isSuccess) {
                    val appConfigBean =
                        responseBean.data as AppConfigBean
                    AppConfigHolder.appConfig = appConfigBean
                    val spUtils = MMkvSPUtils.getInstance()
                    // The stored value is removed before the new one is encoded under the same
                    // key.
                    spUtils.removeValue("app_config")
                    spUtils.encodeParcelable("app_config", appConfigBean)
                    callback?.invoke()
                }
            }
        }
    }
}
