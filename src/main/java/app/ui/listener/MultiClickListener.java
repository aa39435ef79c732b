package app.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drasavel.answer.R;
import com.drasavel.answer.activity.AnalysisActivity;
import com.drasavel.answer.activity.MainActivity;
import com.drasavel.answer.dialog.AccountCancelDialog;
import com.drasavel.answer.dialog.CouponQuitDialog;
import com.drasavel.answer.dialog.ExitConfirmDialog;
import com.drasavel.answer.dialog.ThrottleClickListener;
import com.drasavel.answer.fragment.AnswerFragment;
import com.drasavel.answer.fragment.LuckPanFragment;
import com.drasavel.lib_http.bean.AnswerBean;
import com.umeng.analytics.MobclickAgent;

import util.ResponseUtils;
import config.AnalyticsConfig;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shared click listener for several dialogs and fragments. The target must be an instance of the
 * class that the chosen type's branch casts to, or the cast throws ClassCastException.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final int type;
    public final View.OnCreateContextMenuListener target;

    public MultiClickListener(View.OnCreateContextMenuListener onCreateContextMenuListener, int i) {
        this.type = i;
        this.target = onCreateContextMenuListener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        View.OnCreateContextMenuListener onCreateContextMenuListener = this.target;
        // The type selects which owner the shared listener acts for.
        switch (i) {
            case 0:
                AccountCancelDialog this$0 = (AccountCancelDialog) onCreateContextMenuListener;
                Context context = this$0.getContext();
                // A new delegate is built on every click and stored on the dialog, replacing any
                // earlier one.
                ClickDelegate clickDelegate = new ClickDelegate(context);
                this$0.clickDelegate = clickDelegate;
                clickDelegate.setContent(this$0.getContext().getString(R.string.text_account_cancel), this$0.getContext().getString(R.string.text_account_cancel_second_content), null, null);
                clickDelegate.onClick(new ThrottleClickListener(0, this$0), null);
                clickDelegate.show();
                return;
            case 1:
                PopupDialog this$02 = (PopupDialog) onCreateContextMenuListener;
                // The dialog is cancelled before the callback hears of the dismissal.
                this$02.cancel();
                this$02.callback.invoke();
                return;
            case 2:
                CouponQuitDialog this$03 = (CouponQuitDialog) onCreateContextMenuListener;
                this$03.cancel();
                return;
            case 3:
                QuitDialog this$04 = (QuitDialog) onCreateContextMenuListener;
                this$04.cancel();
                return;
            case 4:
                ExitConfirmDialog this$05 = (ExitConfirmDialog) onCreateContextMenuListener;
                this$05.onBackPressed();
                return;
            case 5:
                AnswerFragment this$06 = (AnswerFragment) onCreateContextMenuListener;
                Context context2 = this$06.initContent;
                // context and activity are late-initialised, so reading them before they are set
                // throws instead of yielding null.
                if (context2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("initContent");
                    throw null;
                }
                // Analytics events are sent only outside debug mode.
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(context2, "button_answer_analysis");
                }
                // The checks run in order: a logged-out user gets the login dialog, a user without
                // membership gets the member page, and only members reach the analysis screen.
                if (!ResponseUtils.isLoggedIn()) {
                    MainActivity mainActivity = this$06.initActivity;
                    if (mainActivity != null) {
                        mainActivity.showLoginDialog();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("initActivity");
                        throw null;
                    }
                } else if (!ResponseUtils.isMember()) {
                    MainActivity mainActivity2 = this$06.initActivity;
                    if (mainActivity2 != null) {
                        mainActivity2.openMemberActivity("答案解析");
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("initActivity");
                        throw null;
                    }
                } else {
                    AnswerBean answerBean = this$06.getAnswerBean();
                    // If no answer is loaded, a member's click does nothing.
                    if (answerBean != null) {
                        MainActivity mainActivity3 = this$06.initActivity;
                        if (mainActivity3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("initActivity");
                            throw null;
                        }
                        Intent intent = new Intent(mainActivity3, AnalysisActivity.class);
                        intent.putExtra("answer", answerBean);
                        this$06.startActivity(intent);
                        return;
                    }
                    return;
                }
            // Any type other than 0 to 5 falls through to the lucky-pan branch.
            default:
                LuckPanFragment this$07 = (LuckPanFragment) onCreateContextMenuListener;
                this$07.getBinding().turntableView.spin();
                return;
        }
    }
}
