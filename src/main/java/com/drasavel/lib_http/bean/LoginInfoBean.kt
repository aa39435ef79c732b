/*
 * Holds login details as a Parcelable: writeToParcel emits four strings and then two lists, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order into a
 * default-initialised instance.
 */
package com.drasavel.lib_http.bean

import android.os.Parcel
import android.os.Parcelable

class LoginInfoBean() : Parcelable {
    var authToken: String = ""
    var userId: String = ""
    var nickname: String = ""
    var iconUrl: String = ""
    var bindList: ArrayList<Int> = arrayListOf()
    var privilegeCollection: List<Privilege> = arrayListOf()

    /**
     * Leaves out userId and bindList, so any text built from this does not show them.
     */
    override fun toString(): String {
        return "LoginInfoBean(authToken='$authToken', nickname='$nickname', iconUrl='$iconUrl', privilegeCollection=$privilegeCollection)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authToken)
        parcel.writeString(userId)
        parcel.writeString(nickname)
        parcel.writeString(iconUrl)
        parcel.writeList(bindList)
        parcel.writeList(privilegeCollection)
    }

    /**
     * this() runs first, so the four strings have defaults and both lists exist as empty
     * ArrayLists that readList appends into rather than replaces.
     */
    constructor(parcel: Parcel) : this() {
        authToken = parcel.readString().toString()
        userId = parcel.readString().toString()
        nickname = parcel.readString().toString()
        iconUrl = parcel.readString().toString()
        parcel.readList(bindList, Int.Companion::class.java.classLoader)
        parcel.readList(privilegeCollection, Privilege::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<LoginInfoBean> {
        override fun createFromParcel(parcel: Parcel): LoginInfoBean {
            return LoginInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<LoginInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
