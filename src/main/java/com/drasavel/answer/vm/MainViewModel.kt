package com.drasavel.answer.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.drasavel.answer.base.BaseViewModel
import com.drasavel.answer.fragment.WXMessage
import com.drasavel.lib_http.HttpEngine
import com.drasavel.lib_utils.MMkvSPUtils
import net.melsatia.SyncDataObserver

class MainViewModel(application: Application) : BaseViewModel(application) {

    /**
     * A share for WeChat set by the wishes tab; MainActivity sends it.
     */
    val sendMessageToWX = MutableLiveData<WXMessage>()

    /**
     * Passing force skips the time check and always requests, as long as a token is stored.
     */
    fun refreshPrivilege(force: Boolean = false) {
        // Only runs when a non-empty user token is stored, so signed-out users never request.
        if (MMkvSPUtils.decodeString("user_token", "").length > 0) {
            if (!force) {
                // Skip when the privileges were refreshed less than 5 minutes ago
                val lastTotalTime = MMkvSPUtils.getMmkv().getPrivilegeRefreshTime()
                // A stored time of zero or less counts as never refreshed and does not
                // throttle.
                if (lastTotalTime > 0 && System.currentTimeMillis() - lastTotalTime < 300000) {
                    return
                }
            }
            HttpEngine.getPrivilegeList(SyncDataObserver(null))
        }
    }
}
