/*
 * Resolves the language and country codes by passing the system's primary locale value as the
 * second argument to MMkvSPUtils.decodeString, under the keys sp_language_type and
 * sp_country_type. The language code also picks a resource suffix.
 */
package app.viewext

import android.content.res.Resources
import android.os.Build
import com.drasavel.lib_utils.MMkvSPUtils

object LocaleUtils {

    /**
     * 获取当前语言代码，优先使用应用层存储的语言类型。
     */
    fun getLanguage(): String {
        return MMkvSPUtils.decodeString(
            "sp_language_type",
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 (N) the configuration holds a locale list, and index 0 is the
                // primary locale. Older versions expose a single locale.
                Resources.getSystem().configuration.locales[0].language
            } else {
                Resources.getSystem().configuration.locale.language
            }!!
        )
    }

    /**
     * 获取当前地区代码，优先使用应用层存储的地区类型。
     */
    fun getCountry(): String {
        return MMkvSPUtils.decodeString(
            "sp_country_type",
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0].country
            } else {
                Resources.getSystem().configuration.locale.country
            }!!
        )
    }

    /**
     * 根据当前语言返回资源后缀（zh 为空，其余为 -en）。
     */
    fun getLanguageSuffix(): String {
        // Only the exact code "zh" gives an empty suffix. Any other code, such as "ja", gives
        // "-en".
        return if (getLanguage() == "zh") "" else "-en"
    }
}
