/*
 * Wraps the default MMKV instance in static get and put helpers for parcelables, strings,
 * booleans, ints and a privilege sync time. Java callers can use them through @JvmStatic. getMmkv
 * and getInstance hand back the object itself, so chained calls reach the same store.
 */
package com.drasavel.lib_utils

import android.os.Parcelable
import com.tencent.mmkv.MMKV

/**
 * The app's key-value store (one namespace for all types). getMmkv()/getInstance() return this
 * object itself; the int forms take the value first.
 */
object MMkvSPUtils {

    /**
     * The lazy delegate opens the default MMKV instance on first use. MMKV must be initialized
     * before any helper here is called.
     */
    private val mmkvHolder by lazy { MMKV.defaultMMKV() }

    @JvmStatic
    fun getMmkv(): MMkvSPUtils {
        return this
    }

    @JvmStatic
    fun getInstance(): MMkvSPUtils {
        return this
    }

    @JvmStatic
    fun <T : Parcelable> decodeParcelable(key: String, cls: Class<T>, default: T): T {
        // If MMKV returns null, the caller's default is returned, so the result is non-null.
        return mmkvHolder.decodeParcelable(key, cls, default) ?: default
    }

    @JvmStatic
    fun <T : Parcelable> getObject(key: String, cls: Class<T>, default: T): T {
        return decodeParcelable(key, cls, default)
    }

    @JvmStatic
    fun encodeParcelable(key: String, value: Parcelable) {
        mmkvHolder.encode(key, value)
    }

    @JvmStatic
    fun decodeString(key: String?, default: String?): String {
        // The fallback order is the stored value, then default, then "". Passing a null default
        // with a missing key yields "".
        return mmkvHolder.decodeString(key, default) ?: default ?: ""
    }

    @JvmStatic
    fun getString(key: String, default: String): String {
        return decodeString(key, default)
    }

    @JvmStatic
    fun encodeString(key: String?, value: String) {
        mmkvHolder.encode(key, value)
    }

    @JvmStatic
    fun decodeBool(key: String, default: Boolean): Boolean {
        return mmkvHolder.decodeBool(key, default)
    }

    @JvmStatic
    fun encodeBool(key: String, value: Boolean) {
        mmkvHolder.encode(key, value)
    }

    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean {
        return decodeBool(key, default)
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        encodeBool(key, value)
    }

    /**
     * As with putInt, the default comes before the key. For example, getInt(0,
     * "answer_type_check") returns 0 until a position has been stored.
     */
    @JvmStatic
    fun getInt(default: Int, key: String): Int {
        return mmkvHolder.decodeInt(key, default)
    }

    @JvmStatic
    fun putInt(value: Int, key: String) {
        mmkvHolder.encode(key, value)
    }

    @JvmStatic
    fun remove(key: String) {
        mmkvHolder.removeValueForKey(key)
    }

    @JvmStatic
    fun removeValue(key: String) {
        mmkvHolder.removeValueForKey(key)
    }

    /** When the privileges were last synced (ms); read back by getPrivilegeRefreshTime. */
    @JvmStatic
    fun saveSyncTime(time: Long) {
        mmkvHolder.encode("privilege_refresh_time", time)
    }

    @JvmStatic
    fun getPrivilegeRefreshTime(): Long {
        // Returns 0 when saveSyncTime has never been called.
        return mmkvHolder.decodeLong("privilege_refresh_time", 0)
    }
}
