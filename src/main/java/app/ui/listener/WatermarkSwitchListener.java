/*
 * Gates the share dialog's watermark-removal switch. After an optional "watermark_remove"
 * analytics event, a logged-out user gets the switch turned back off and the login dialog. A
 * non-member gets the switch turned off and MemberActivity with a source label under "umengFrom".
 * Only a logged-in member's choice reaches the view model's watermark-remove LiveData.
 */
package app.ui.listener;

import android.content.Intent;
import android.widget.CompoundButton;

import com.drasavel.answer.activity.MemberActivity;
import com.drasavel.answer.activity.ShareActivity;
import com.drasavel.answer.dialog.WatermarkDialog;
import com.umeng.analytics.MobclickAgent;

import com.drasavel.answer.databinding.DialogWatermarkBinding;
import util.ResponseUtils;
import config.AnalyticsConfig;

public final class WatermarkSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final WatermarkDialog dialog;

    public WatermarkSwitchListener(WatermarkDialog watermarkDialog) {
        this.dialog = watermarkDialog;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        WatermarkDialog dialog = this.dialog;
        ShareActivity shareActivity = dialog.activity;
        if (!AnalyticsConfig.isAnalyticsDisabled) {
            MobclickAgent.onEvent(shareActivity, "watermark_remove");
        }
        boolean loggedIn = ResponseUtils.isLoggedIn();
        DialogWatermarkBinding binding = dialog.binding;
        if (!loggedIn) {
            // The switch is reset before the prompt opens, so a refused change never stays shown
            // as checked.
            binding.switchWatermark.setCheckedNoEvent(false);
            ShareActivity.showLoginDialog(shareActivity);
        } else if (!ResponseUtils.isMember()) {
            binding.switchWatermark.setCheckedNoEvent(false);
            shareActivity.startActivity(new Intent(shareActivity, MemberActivity.class).putExtra("umengFrom", "去水印"));
        } else {
            dialog.viewModel.getWatermarkRemoveLiveData().setValue(isChecked);
        }
    }
}
