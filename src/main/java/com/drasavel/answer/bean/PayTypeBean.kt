/*
 * Describes one payment option as an app type code, a display name and an icon drawable, with
 * defaults for type 0.
 */
package com.drasavel.answer.bean

import com.drasavel.answer.R

data class PayTypeBean(
    var payAppType:Int = 0,//支付方式
    var name:String = "华为支付",
    var iconSrc:Int = R.drawable.ic_huawei_logo
)
