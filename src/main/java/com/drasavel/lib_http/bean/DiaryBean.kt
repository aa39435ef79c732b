/*
 * Carries one diary entry (id, title, content, an int sticky flag and a creation date) and
 * implements Parcelable so Android can flatten it into a Parcel and rebuild it. The parcel
 * constructor must read fields in the same order writeToParcel writes them, because a Parcel is
 * read back sequentially.
 */
package com.drasavel.lib_http.bean

import android.os.Parcel
import android.os.Parcelable

class DiaryBean() : Parcelable {

    var id: Long = 0
    var title: String = ""
    var content: String = ""
    var sticky: Int = 0
    var createDate: String = ""

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        // If readString returns null, toString turns it into the text "null" rather than an empty
        // string.
        title = parcel.readString().toString()
        content = parcel.readString().toString()
        sticky = parcel.readInt()
        createDate = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeInt(sticky)
        parcel.writeString(createDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiaryBean> {
        override fun createFromParcel(parcel: Parcel): DiaryBean {
            return DiaryBean(parcel)
        }

        override fun newArray(size: Int): Array<DiaryBean?> {
            return arrayOfNulls(size)
        }
    }

}
