package app.auth

import com.drasavel.answer.activity.MemberActivity
import com.huawei.hmf.tasks.OnFailureListener

/** Failure of the IAP environment check on the member screen: reports false. */
class FailureHandler(
    private val activity: MemberActivity,
    private val envCallBack: (Boolean) -> Unit
) : OnFailureListener {
    override fun onFailure(e: Exception?) {
        envCallBack(false)
    }
}
