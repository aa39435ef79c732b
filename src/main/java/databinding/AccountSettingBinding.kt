package databinding

import android.widget.Switch
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBinding

/** The settings page of the account menu (layout account_setting). */
class AccountSettingBinding(
    private val rootView: LinearLayoutCompat,
    val switchPushSetting: Switch
) : ViewBinding {
    override fun getRoot(): LinearLayoutCompat = rootView
}
