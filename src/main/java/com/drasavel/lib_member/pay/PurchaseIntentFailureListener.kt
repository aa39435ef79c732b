package com.drasavel.lib_member.pay

import com.drasavel.answer.activity.MemberActivity
import com.huawei.hmf.tasks.OnFailureListener

/** A purchase intent could not be created: the member screen's loading dialog closes. */
class PurchaseIntentFailureListener(private val activity: MemberActivity) : OnFailureListener {
    override fun onFailure(e: Exception?) {
        activity.loadingDialog?.cancel()
    }
}
