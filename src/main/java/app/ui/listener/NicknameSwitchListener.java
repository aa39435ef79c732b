package app.ui.listener;

import android.widget.CompoundButton;

import com.drasavel.answer.activity.ShareActivity;
import com.drasavel.answer.dialog.WatermarkDialog;
import com.umeng.analytics.MobclickAgent;

import config.AnalyticsConfig;

/**
 * Handles the watermark dialog's nickname switch. It logs a "nickname_remove" event against the
 * dialog's ShareActivity unless analytics are disabled, then pushes the checked state into the
 * view model's nickname-remove LiveData. No login or membership check applies here.
 */
public final class NicknameSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final WatermarkDialog dialog;

    public NicknameSwitchListener(WatermarkDialog watermarkDialog) {
        this.dialog = watermarkDialog;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        WatermarkDialog dialog = this.dialog;
        ShareActivity shareActivity = dialog.activity;
        if (!AnalyticsConfig.isAnalyticsDisabled) {
            MobclickAgent.onEvent(shareActivity, "nickname_remove");
        }
        dialog.viewModel.getNicknameRemoveLiveData().setValue(isChecked);
    }
}
