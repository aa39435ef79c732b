/*
 * Carries the five pay request fields of a WeChat order as nullable strings and implements
 * Parcelable, so the bean can be put in an Intent or Bundle.
 */
package com.drasavel.lib_http.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The pay request fields the server returns for a WeChat order.
 */
class WeChatPayBean() : Parcelable {
    var partnerId: String? = null
    var prepayId: String? = null
    var nonceStr: String? = null
    var timestamp: String? = null
    var sign: String? = null

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side silently swaps field
     * values.
     */
    constructor(parcel: Parcel) : this() {
        partnerId = parcel.readString()
        prepayId = parcel.readString()
        nonceStr = parcel.readString()
        timestamp = parcel.readString()
        sign = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(partnerId)
        parcel.writeString(prepayId)
        parcel.writeString(nonceStr)
        parcel.writeString(timestamp)
        parcel.writeString(sign)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR, which Android looks up to rebuild the bean from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<WeChatPayBean> {
        override fun createFromParcel(parcel: Parcel): WeChatPayBean {
            return WeChatPayBean(parcel)
        }

        override fun newArray(size: Int): Array<WeChatPayBean?> {
            return arrayOfNulls(size)
        }
    }
}
