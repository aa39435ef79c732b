/*
 * Carries a configuration record across Android parcels: writeToParcel flattens the fields in a
 * fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence, nesting AppConfigCouponBean and DiaryConfig as parcelables.
 */
package com.drasavel.lib_http.bean

import android.os.Parcel
import android.os.Parcelable

class AppConfigBean() : Parcelable {
    var featrueList: ArrayList<AppConfigFunBean> = ArrayList()
    var coupon: AppConfigCouponBean = AppConfigCouponBean()
    var experienceDay: String = ""
    var loginSwitch: Int = 0
    var otherShow: Int = 0
    var loginText: String = ""
    var journal: DiaryConfig = DiaryConfig()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Field order here must match the reads in the Parcel constructor exactly; moving one line
        // shifts every later read onto the wrong field.
        parcel.writeList(featrueList)
        parcel.writeParcelable(coupon, flags)
        parcel.writeString(experienceDay)
        parcel.writeInt(loginSwitch)
        parcel.writeInt(otherShow)
        parcel.writeString(loginText)
        parcel.writeParcelable(journal, flags)
    }

    /**
     * Delegating to this() first gives every field its default, so readList fills the empty
     * featrueList and a null parcelable read falls back to a fresh instance.
     */
    constructor(parcel: Parcel) : this() {
        parcel.readList(featrueList, AppConfigFunBean::class.java.classLoader)
        coupon = parcel.readParcelable(AppConfigCouponBean::class.java.classLoader) ?: AppConfigCouponBean()
        experienceDay = parcel.readString().toString()
        loginSwitch = parcel.readInt()
        otherShow = parcel.readInt()
        loginText = parcel.readString().toString()
        journal = parcel.readParcelable(DiaryConfig::class.java.classLoader) ?: DiaryConfig()
    }

    companion object CREATOR : Parcelable.Creator<AppConfigBean> {
        override fun createFromParcel(parcel: Parcel): AppConfigBean {
            return AppConfigBean(parcel)
        }

        override fun newArray(size: Int): Array<AppConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
