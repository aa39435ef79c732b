/*
 * Carries a pay type, a product code and optional order info between components as a Parcelable.
 */
package com.drasavel.answer.bean

import android.os.Parcel
import android.os.Parcelable
import com.drasavel.lib_http.bean.OrderInfoBean

class OrderBean(val payType: Int,
                val product: Int,
                val orderInfo: OrderInfoBean?):Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them. orderInfo needs OrderInfoBean's
     * class loader to be rebuilt, and it comes back null if it was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable(OrderInfoBean::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(payType)
        parcel.writeInt(product)
        parcel.writeParcelable(orderInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds it as the static CREATOR field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<OrderBean> {
        override fun createFromParcel(parcel: Parcel): OrderBean {
            return OrderBean( parcel )
        }

        override fun newArray(size: Int): Array<OrderBean?> {
            return arrayOfNulls(size)
        }
    }
}
