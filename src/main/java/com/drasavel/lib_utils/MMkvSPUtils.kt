package com.drasavel.lib_utils

import android.os.Parcelable
import com.tencent.mmkv.MMKV

object MMkvSPUtils {

    /**
     * The default MMKV instance is fetched on first use, so MMKV must be initialised before
     * anything here is called.
     */
    private val mmkvHolder by lazy { MMKV.defaultMMKV() }

    fun getMmkv(): MMKV {
        return mmkvHolder
    }

    fun <T : Parcelable> decodeParcelable(key: String?, cls: Class<T>?, default: T?): T {
        return getMmkv().decodeParcelable(key, cls, default)
    }

    fun decodeString(key: String?, default: String?): String {
        return getMmkv().decodeString(key, default)
    }

    fun encodeString(key: String?, value: String) {
        getMmkv().encode(key, value)
    }
}
