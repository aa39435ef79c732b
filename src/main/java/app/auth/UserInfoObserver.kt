/*
 * Handles a user-info response whose data is a list passed to ResponseUtils.saveList before the
 * callback runs. When handleStatus returns true for the status, the stored "user_info"
 * LoginInfoBean instead has its privilegeCollection replaced with an empty list and is written
 * back.
 */
package app.auth

import util.ResponseUtils
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.LoginInfoBean
import com.drasavel.lib_http.exception.NetworkError
import com.drasavel.lib_utils.MMkvSPUtils

class UserInfoObserver(private val callback: () -> Unit) :
    SimpleObservable() {

    override fun onError(e: Throwable?) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
    }

    override fun onNext(r: Any?) {
        val response = r as ResponseObject<*>?
        if (response == null) {
            return
        }
        if (ResponseUtils.handleStatus(response.status)) {
            val spUtils = MMkvSPUtils.getInstance()
            // A fresh LoginInfoBean is passed as the default, so a missing entry is written back
            // as a new bean with empty privileges.
            val loginInfoBean = MMkvSPUtils.decodeParcelable(
                "user_info",
                LoginInfoBean::class.java,
                LoginInfoBean()
            )
            loginInfoBean.privilegeCollection = ArrayList()
            spUtils.encodeParcelable("user_info", loginInfoBean)
        } else if (response.isSuccess) {
            ResponseUtils.saveList(response.data as List<*>)
            callback.invoke()
        }
    }
}
