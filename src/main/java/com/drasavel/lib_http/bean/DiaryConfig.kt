/*
 * Carries a single content length value, defaulting to 1000, and implements Parcelable so Android
 * can write it to a Parcel and rebuild it.
 */
package com.drasavel.lib_http.bean

import android.os.Parcel
import android.os.Parcelable

class DiaryConfig() : Parcelable {
    var contentLength: Int = 1000

    constructor(parcel: Parcel) : this() {
        // Runs after this() has set the 1000 default, so the parcel's value replaces it.
        contentLength = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(contentLength)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiaryConfig> {
        override fun createFromParcel(parcel: Parcel): DiaryConfig {
            return DiaryConfig(parcel)
        }

        override fun newArray(size: Int): Array<DiaryConfig?> {
            return arrayOfNulls(size)
        }
    }

}
