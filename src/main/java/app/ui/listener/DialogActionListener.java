/*
 * Forwards a view click to the static ExitConfirmDialog.onActionClick with the ClickDelegate and
 * dialog captured at construction. The clicked view itself is ignored, so every click acts on the
 * same pair.
 */
package app.ui.listener;

import android.view.View;

import com.drasavel.answer.dialog.ExitConfirmDialog;

public final class DialogActionListener implements View.OnClickListener {
    public final ClickDelegate clickDelegate;
    public final ExitConfirmDialog exitConfirmDialog;

    public DialogActionListener(ClickDelegate clickDelegate, ExitConfirmDialog exitConfirmDialog) {
        this.clickDelegate = clickDelegate;
        this.exitConfirmDialog = exitConfirmDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ExitConfirmDialog.onActionClick(this.clickDelegate, this.exitConfirmDialog);
    }
}
