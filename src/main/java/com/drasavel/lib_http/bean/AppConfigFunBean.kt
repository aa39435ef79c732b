/*
 * Parcelable pair of Ints, with feature defaulting to 0 and flag to 1, written and read back in
 * the same order through CREATOR.
 */
package com.drasavel.lib_http.bean

import android.os.Parcel
import android.os.Parcelable

class AppConfigFunBean() : Parcelable {
    var feature: Int = 0
    var flag: Int = 1

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(feature)
        parcel.writeInt(flag)
    }

    /**
     * Both fields are Ints, so swapping these two reads would raise no error but would silently
     * exchange feature and flag.
     */
    constructor(parcel: Parcel) : this() {
        feature = parcel.readInt()
        flag = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<AppConfigFunBean> {
        override fun createFromParcel(parcel: Parcel): AppConfigFunBean {
            return AppConfigFunBean(parcel)
        }

        override fun newArray(size: Int): Array<AppConfigFunBean?> {
            return arrayOfNulls(size)
        }
    }
}
