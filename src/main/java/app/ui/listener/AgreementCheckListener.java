/*
 * Persists the login agreement checkbox: each check change writes the new boolean under the
 * "login_check_agreement" key in the MMKV store.
 */
package app.ui.listener;

import android.widget.CompoundButton;

import com.drasavel.lib_utils.MMkvSPUtils;

public final class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MMkvSPUtils.getMmkv().putBoolean("login_check_agreement", isChecked);
    }
}
