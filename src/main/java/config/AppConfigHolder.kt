package config

import com.drasavel.lib_http.bean.AppConfigBean

/**
 * The app config of this run, as loaded by AppConfigObserver (also stored under "app_config").
 */
object AppConfigHolder {
    var appConfig: AppConfigBean? = null
}
