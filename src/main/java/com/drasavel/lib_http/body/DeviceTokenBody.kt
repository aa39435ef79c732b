/*
 * Builds a serializable payload around a device token. The constructor stores the given token, and
 * the init block fills the device id, manufacturer, whitespace-free model and a phone-or-tablet
 * flag from the running device.
 */
package com.drasavel.lib_http.body

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import com.blankj.utilcode.util.DeviceUtils
import java.io.Serializable

class DeviceTokenBody(deviceToken: String): Serializable {

    companion object {
        const val DEVICE_TYPE_PHONE = 0 //设备手机
        const val DEVICE_TYPE_TABLET = 1 //设备平板
    }


    /**
     * deviceId 手机唯一标识
     */
    var deviceId: String? = null

    /**
     * model 手机厂商
     */
    var model: String?

    /**
     * deviceModel 手机型号
     */
    var deviceModel: String?

    /**
     * deviceToken
     */
    var deviceToken: String = deviceToken



    /**
     * deviceType 屏幕类型
     */
    var deviceType: Int

    init {
        deviceId = DeviceUtils.getUniqueDeviceId()
        model = Build.MANUFACTURER

        // 去除手机型号中的空白字符
        deviceModel = Build.MODEL?.trim()?.replace("\\s*".toRegex(), "").orEmpty()

        // Masking keeps only the screen size class, so LARGE and XLARGE reach the tablet branch
        // while SMALL, NORMAL and UNDEFINED give phone.
        val size: Int = Resources.getSystem().configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

        // 大屏及以上视为平板
        deviceType = if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) DEVICE_TYPE_TABLET else DEVICE_TYPE_PHONE
    }


}
