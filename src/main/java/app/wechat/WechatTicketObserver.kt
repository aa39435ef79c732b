/*
 * Observer that runs the given callback only when a non-null response passes
 * ResponseUtils.handleStatus and carries status 200.
 */
package app.wechat

import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import util.ResponseUtils

/**
 * 请求结果回调：状态码为 200 时执行回调。
 */
class WechatTicketObserver(val callback: () -> Unit) : SimpleObservable() {

    override fun onNext(obj: Any?) {
        val responseObject = obj as ResponseObject<*>?
        if (responseObject != null && !ResponseUtils.handleStatus(responseObject.status)) {
            if (responseObject.status == 200) {
                callback()
            }
        }
    }
}
