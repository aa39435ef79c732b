package com.drasavel.lib_http

/**
 * The envelope of every reply of the app's server: {"status":S,"msg":"..","data":D}.
 */
class ResponseObject<T> {
    var status: Int = 0
    var data: T? = null
    var msg: String? = null

    val isSuccess: Boolean
        get() = status == 200
}
