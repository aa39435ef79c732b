/*
 * Holds share content, meaning a type, a page size, text, an image URL and a constellation name.
 * As a Parcelable it can be passed in a Bundle or an Intent.
 */
package com.drasavel.answer.bean

import android.os.Parcel
import android.os.Parcelable

class ShareDataBean(var type:Int = 0,
                    var pageSize:Int = 0,
                    var content:String = "",
                    var imageUrl:String = "",
                    var constellationName:String = ""
):Parcelable {
    /**
     * Starts from the primary constructor's defaults, then overwrites each field in the same order
     * writeToParcel writes them. Changing one order without the other shifts every later field.
     * toString turns the nullable result of readString into a non-null String.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        pageSize = parcel.readInt()
        content = parcel.readString().toString()
        imageUrl = parcel.readString().toString()
        constellationName = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(pageSize)
        parcel.writeString(content)
        parcel.writeString(imageUrl)
        parcel.writeString(constellationName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds instances through the parcel constructor and supplies typed arrays for the platform.
     */
    companion object CREATOR : Parcelable.Creator<ShareDataBean> {
        override fun createFromParcel(parcel: Parcel): ShareDataBean {
            return ShareDataBean(parcel)
        }

        override fun newArray(size: Int): Array<ShareDataBean?> {
            return arrayOfNulls(size)
        }
    }
}
