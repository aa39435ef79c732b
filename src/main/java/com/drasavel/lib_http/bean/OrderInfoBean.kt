/*
 * Parcelable order record whose id and nested WeChatPayBean may be null; writeToParcel and the
 * Parcel constructor share one field order, and CREATOR exposes the constructor to Android.
 */
package com.drasavel.lib_http.bean

import android.os.Parcel
import android.os.Parcelable

class OrderInfoBean() : Parcelable {
    var orderId: String? = null
    var orderCreateTime: Long = 0
    var weChatPayBean: WeChatPayBean? = null
    var code_url: String = ""
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "OrderInfoBean(orderId=$orderId, orderCreateTime=$orderCreateTime, weChatPayBean=$weChatPayBean, code_url='$code_url')"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeLong(orderCreateTime)
        // A null weChatPayBean is written as a null marker, which readParcelable turns back into
        // null on the reading side.
        parcel.writeParcelable(weChatPayBean, flags)
        parcel.writeString(code_url)
    }

    constructor(parcel: Parcel) : this() {
        // readString keeps a null orderId as null, unlike code_url, which is passed through
        // toString.
        orderId = parcel.readString()
        orderCreateTime = parcel.readLong()
        weChatPayBean = parcel.readParcelable(WeChatPayBean::class.java.classLoader)
        code_url = parcel.readString().toString()
    }

    companion object CREATOR : Parcelable.Creator<OrderInfoBean> {
        override fun createFromParcel(parcel: Parcel): OrderInfoBean {
            return OrderInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<OrderInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
