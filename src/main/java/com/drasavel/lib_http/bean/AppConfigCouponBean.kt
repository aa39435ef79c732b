/*
 * Parcelable pair of an Int flag and a text, written by writeToParcel and rebuilt through CREATOR
 * by the Parcel constructor.
 */
package com.drasavel.lib_http.bean

import android.os.Parcel
import android.os.Parcelable

class AppConfigCouponBean() : Parcelable {
    var activityFlag:Int = 0
    var text:String = ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(activityFlag)
        parcel.writeString(text)
    }

    /**
     * Reads the Int before the String, mirroring writeToParcel; any change to one side must be
     * made to the other.
     */
    constructor(parcel: Parcel) : this() {
        activityFlag = parcel.readInt()
        text = parcel.readString().toString()
    }

    companion object CREATOR : Parcelable.Creator<AppConfigCouponBean> {
        override fun createFromParcel(parcel: Parcel): AppConfigCouponBean {
            return AppConfigCouponBean(parcel)
        }

        override fun newArray(size: Int): Array<AppConfigCouponBean?> {
            return arrayOfNulls(size)
        }
    }
}
