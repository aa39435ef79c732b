package util

import android.view.View
import androidx.viewbinding.ViewBindings
import com.drasavel.answer.BaseApplication
import com.drasavel.lib_http.bean.LoginInfoBean
import com.drasavel.lib_http.bean.Privilege
import com.drasavel.lib_http.exception.NetworkError
import com.drasavel.lib_utils.MMkvSPUtils
import org.greenrobot.eventbus.EventBus
import ui.login.LoginOutTrigger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Status handling of the server's replies and the signed-in user's membership.
 */
object ResponseUtils {

    /** The signed-in user in memory; null when logged out or not loaded yet from "user_info". */
    @JvmField
    var loginInfo: LoginInfoBean? = null

    /**
     * true = an error status, already shown to the user; the caller stops.
     * 200, 33 (login) and the order statuses 52/53/55 are left to the caller.
     */
    @JvmStatic
    fun handleStatus(status: Int): Boolean {
        when (status) {
            200, 33, 52, 53, 55 -> return false
        }
        NetworkError.error(BaseApplication.appContext, status)
        if (status == 22 || status == 37) {
            EventBus.getDefault().post(LoginOutTrigger())
        }
        return true
    }

    /** Stores the privilege list from GET /member/privilege on the user, in memory and under "user_info". */
    @JvmStatic
    fun saveList(list: List<*>) {
        val info = currentLoginInfo() ?: LoginInfoBean()
        info.privilegeCollection = list.filterIsInstance<Privilege>()
        loginInfo = info
        MMkvSPUtils.encodeParcelable("user_info", info)
    }

    @JvmStatic
    fun isLoggedIn(): Boolean = MMkvSPUtils.decodeString("user_token", "").isNotEmpty()

    /** The in-memory user, loaded from "user_info" when it is not held yet; null when none is stored. */
    private fun currentLoginInfo(): LoginInfoBean? {
        if (loginInfo == null) {
            val none = LoginInfoBean()
            val stored = MMkvSPUtils.decodeParcelable("user_info", LoginInfoBean::class.java, none)
            if (stored !== none) loginInfo = stored
        }
        return loginInfo
    }

    private fun now(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().time)

    /**
     * The membership of the first type-0 privilege: null = none, true = valid, false = expired.
     * Permanent (1) is always valid; year (0) and month (2) while now <= validTime.
     */
    private fun membership(): Boolean? {
        val info = currentLoginInfo() ?: return null
        for (privilege in info.privilegeCollection) {
            if (privilege.type != 0) continue
            if (privilege.privilege == 1) return true
            if (privilege.privilege != 0 && privilege.privilege != 2) continue
            val validTime = privilege.validTime ?: return false
            return now() <= validTime
        }
        return null
    }

    /** The user has a membership entry (valid or expired). */
    @JvmStatic
    val isVipUser: Boolean
        get() = membership() != null

    /** The membership entry has not expired. */
    @JvmStatic
    val isVipValid: Boolean
        get() = membership() == true

    @JvmStatic
    fun isVip(): Boolean = isLoggedIn() && isVipUser && isVipValid

    @JvmStatic
    fun isMember(): Boolean = isVip()

    /** Logged in with a non-membership privilege (the constellation trial) that has not expired. */
    @JvmStatic
    fun isTrialActive(): Boolean {
        if (!isLoggedIn()) return false
        val info = currentLoginInfo() ?: return false
        val now = now()
        return info.privilegeCollection.any { it.type != 0 && it.validTime != null && now <= it.validTime!! }
    }

    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, id: Int): T? =
        ViewBindings.findChildViewById(rootView, id)
}
