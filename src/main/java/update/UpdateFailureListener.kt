package update

import android.util.Log
import com.huawei.hmf.tasks.OnFailureListener

/** Failure of an IAP query (kind 1 owned purchases, 2 product info): only logged. */
class UpdateFailureListener(private val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception?) {
        Log.w("HuaWeiPay", "IAP request $kind failed: ${e?.message}")
    }
}
