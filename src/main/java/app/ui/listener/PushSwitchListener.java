package app.ui.listener;

import android.widget.CompoundButton;

import com.drasavel.lib_utils.MMkvSPUtils;

/**
 * Persists the settings push toggle: each change writes the checked state under
 * "setting_is_open_push" in the MMKV store.
 */
public final class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MMkvSPUtils.getMmkv().putBoolean("setting_is_open_push", isChecked);
    }
}
