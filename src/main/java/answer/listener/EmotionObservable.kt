/*
 * Handles the emotion list response for the wishes fragment. It closes the loading dialog, stores
 * the bean and appends its items to the fragment's list, then asks the fragment to show that type.
 */
package answer.listener

import com.drasavel.answer.fragment.WishesFragment
import com.drasavel.lib_http.ResponseObject
import com.drasavel.lib_http.adapter.SimpleObservable
import com.drasavel.lib_http.bean.EmotionBean
import com.drasavel.lib_http.exception.NetworkError
import com.drasavel.lib_utils.MMkvSPUtils
import util.ResponseUtils

class EmotionObservable(private val fragment: WishesFragment, private val type: Int) : SimpleObservable() {
    override fun onNext(value: Any?) {
        // The loading dialog is closed first, so the early returns below close it too.
        fragment.loadingDialog.cancel()
        (value as? ResponseObject<*>?)?.run {
            // Status 87 is ignored without any prompt when no user token is stored.
            if (status == 87
                && MMkvSPUtils.decodeString("user_token", "").isNullOrEmpty()
            ) {  //没有登录，不处理提示
                return
            }

            if (ResponseUtils.handleStatus(status)) {
                return
            }
            (data as? EmotionBean?)?.run {
                fragment.emotionBean = this
                this.emotionInfoList?.let {
                    // addAll appends, so each response adds to the items already held in
                    // fragment.emotionList.
                    fragment.emotionList.addAll(it)
                }
            }
            // This is reached whenever the status check passes, even when data is not an
            // EmotionBean.
            fragment.showEmotion(type)
        }
    }

    override fun onError(e: Throwable) {
        ResponseUtils.handleStatus(NetworkError.getErrorStatus(e))
        fragment.loadingDialog.cancel()
    }
}
