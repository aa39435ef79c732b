/*
 * Login request fields whose device id and manufacturer default to the current device, while the
 * rest default to empty or zero.
 */
package com.drasavel.lib_http.body

import android.os.Build
import com.blankj.utilcode.util.DeviceUtils

class QuickLoginBody(
    //手机唯一标识
    var deviceId: String = DeviceUtils.getUniqueDeviceId(),
    //手机厂商
    var model: String = Build.MANUFACTURER,
    var bindInfo: String = "",
    //登录类型
    var type: Int = 0,
    //三方头像
    var iconUrl: String = "",
    //三方用户名
    var nickname: String = ""
)
