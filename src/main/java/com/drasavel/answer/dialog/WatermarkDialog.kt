/*
 * Builds the share settings dialog from its generated binding. It shows either the login prompt or
 * the nickname switch, depending on whether a user token is stored, and copies the two removal
 * flags from ShareViewModel into the switches. The listeners are attached last, and each one
 * receives this dialog.
 */
package com.drasavel.answer.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import app.ui.listener.NicknameSwitchListener
import app.ui.listener.WatermarkSwitchListener
import app.viewext.setThrottledClickListener
import com.drasavel.answer.R
import com.drasavel.answer.activity.ShareActivity
import com.drasavel.answer.databinding.DialogWatermarkBinding
import com.drasavel.answer.vm.ShareViewModel
import com.drasavel.lib_utils.MMkvSPUtils

/**
 * Share-card settings: "remove watermark" and "hide nickname". Logged-out users see a login prompt
 * in place of the nickname switch.
 */
class WatermarkDialog(
    @JvmField val activity: ShareActivity,
    @JvmField val viewModel: ShareViewModel
) : Dialog(activity, R.style.CommonDialogStyle) {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DialogWatermarkBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogWatermarkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The starting state is set before the listeners are attached, so it fires no events.
        if (MMkvSPUtils.decodeString("user_token", "").isEmpty()) {
            // An empty token, whether stored or the default, counts as logged out, and the hidden
            // switch cannot be toggled.
            binding.tvNoLogin.visibility = View.VISIBLE
            binding.switchNickname.visibility = View.GONE
        } else {
            binding.tvNoLogin.visibility = View.GONE
            binding.switchNickname.visibility = View.VISIBLE
        }
        // A LiveData with no value yet reads as null, which leaves the switch off just as false
        // does.
        binding.switchWatermark.isChecked = viewModel.watermarkRemoveLiveData.value == true
        binding.switchNickname.isChecked = viewModel.nicknameRemoveLiveData.value == true
        binding.switchWatermark.setOnCheckedChangeListener(WatermarkSwitchListener(this))
        binding.switchNickname.setOnCheckedChangeListener(NicknameSwitchListener(this))
        binding.tvNoLogin.setThrottledClickListener(WatermarkSettingClickListener(this))
    }
}
