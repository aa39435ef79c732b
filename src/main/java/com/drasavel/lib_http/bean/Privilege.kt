package com.drasavel.lib_http.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One privilege of the user: type 0 is the membership (privilege 0 year, 1 permanent, 2 month),
 * other types are trials. validTime is "yyyy-MM-dd HH:mm:ss", null for a permanent one.
 */
class Privilege() : Parcelable {
    var type: Int = 0
    var privilege: Int = 0
    var validTime: String? = null

    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        privilege = parcel.readInt()
        validTime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(privilege)
        parcel.writeString(validTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Privilege(type=$type, privilege=$privilege, validTime=$validTime)"
    }

    companion object CREATOR : Parcelable.Creator<Privilege> {
        override fun createFromParcel(parcel: Parcel): Privilege {
            return Privilege(parcel)
        }

        override fun newArray(size: Int): Array<Privilege?> {
            return arrayOfNulls(size)
        }
    }
}
