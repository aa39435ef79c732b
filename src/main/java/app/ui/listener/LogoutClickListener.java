/*
 * Handles the logout confirmation click. It cancels the account dialog, shows a short logout toast
 * from a string resource, posts a LoginOutTrigger on the default EventBus for any registered
 * subscribers, and finally dismisses the confirmation delegate.
 */
package app.ui.listener;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.drasavel.answer.R;
import com.drasavel.answer.dialog.AccountDialog;

import org.greenrobot.eventbus.EventBus;
import ui.login.LoginOutTrigger;

public final class LogoutClickListener implements View.OnClickListener {
    public final AccountDialog accountDialog;
    /**
     * Despite its name, this holds the ClickDelegate confirmation prompt, which is dismissed as
     * the last step of the click.
     */
    public final ClickDelegate dialog;

    public LogoutClickListener(AccountDialog accountDialog, ClickDelegate clickDelegate) {
        this.accountDialog = accountDialog;
        this.dialog = clickDelegate;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AccountDialog accountDialog = this.accountDialog;
        ClickDelegate dialog = this.dialog;
        accountDialog.cancel();
        ToastUtils.showShort(StringUtils.getString(R.string.text_logout_tip));
        EventBus.getDefault().post(new LoginOutTrigger());
        dialog.dismiss();
    }
}
