package purchase

import android.app.Activity
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.entity.PurchaseIntentResult

/** Opens the store's pay screen of a created purchase intent; its result comes back as request 7777. */
class PurchaseIntentSuccessListener(private val activity: Activity) : OnSuccessListener<PurchaseIntentResult> {
    override fun onSuccess(result: PurchaseIntentResult) {
        val status = result.status
        if (status.hasResolution()) {
            status.startResolutionForResult(activity, 7777)
        }
    }
}
