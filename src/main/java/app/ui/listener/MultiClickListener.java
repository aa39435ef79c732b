/*
 * One click listener shared by several dialogs and fragments. The int type chosen at construction
 * decides how the stored target is cast and what the click does: cancel a dialog, open a second
 * account-cancel confirmation, route through a back press, gate the answer analysis screen behind
 * login and membership, or spin the lucky pan turntable. The target is held as
 * View.OnCreateContextMenuListener, so each case casts it, and a type that does not match the
 * target's actual class throws ClassCastException at click time.
 */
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

public final class MultiClickListener implements View.OnClickListener {
    /**
     * Values 0 to 5 pick a case; any other value falls to the default, which treats the target as
     * a LuckPanFragment.
     */
    public final int type;
    public final View.OnCreateContextMenuListener target;

    public MultiClickListener(View.OnCreateContextMenuListener target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        View.OnCreateContextMenuListener target = this.target;
        // The type selects which owner the shared listener acts for.
        switch (type) {
            // Builds a fresh ClickDelegate and stores it in the dialog's clickDelegate field. It
            // fills the title and content from string resources, passing null for the last two
            // arguments, and wires the action to a ThrottleClickListener built with 0 and this
            // dialog before showing it.
            case 0:
                AccountCancelDialog accountCancelDialog = (AccountCancelDialog) target;
                Context context = accountCancelDialog.getContext();
                ClickDelegate clickDelegate = new ClickDelegate(context);
                accountCancelDialog.clickDelegate = clickDelegate;
                clickDelegate.setContent(accountCancelDialog.getContext().getString(R.string.text_account_cancel), accountCancelDialog.getContext().getString(R.string.text_account_cancel_second_content), null, null);
                clickDelegate.onClick(new ThrottleClickListener(0, accountCancelDialog), null);
                clickDelegate.show();
                return;
            case 1:
                // The popup is cancelled before its callback is invoked, so the callback runs with
                // the popup already closed.
                PopupDialog popupDialog = (PopupDialog) target;
                popupDialog.cancel();
                popupDialog.callback.invoke();
                return;
            case 2:
                CouponQuitDialog couponQuitDialog = (CouponQuitDialog) target;
                couponQuitDialog.cancel();
                return;
            case 3:
                QuitDialog quitDialog = (QuitDialog) target;
                quitDialog.cancel();
                return;
            case 4:
                // The click goes through the dialog's back-press handling rather than a direct
                // cancel.
                ExitConfirmDialog exitConfirmDialog = (ExitConfirmDialog) target;
                exitConfirmDialog.onBackPressed();
                return;
            case 5:
                AnswerFragment answerFragment = (AnswerFragment) target;
                // initContent and initActivity behave as late-initialised properties. A null value
                // throws UninitializedPropertyAccessException naming the property, and the throw
                // null after it is never reached.
                Context fragmentContext = answerFragment.initContent;
                if (fragmentContext == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("initContent");
                    throw null;
                }
                // The analytics event is skipped when analytics are disabled, but the click still
                // goes on to the checks below.
                if (!AnalyticsConfig.isAnalyticsDisabled) {
                    MobclickAgent.onEvent(fragmentContext, "button_answer_analysis");
                }
                // Login is checked before membership. A logged-out user only sees the login
                // dialog, and a logged-in non-member is sent to the membership screen with a
                // source label.
                if (!ResponseUtils.isLoggedIn()) {
                    MainActivity mainActivity = answerFragment.initActivity;
                    if (mainActivity != null) {
                        mainActivity.showLoginDialog();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("initActivity");
                        throw null;
                    }
                } else if (!ResponseUtils.isMember()) {
                    MainActivity mainActivity = answerFragment.initActivity;
                    if (mainActivity != null) {
                        mainActivity.openMemberActivity("答案解析");
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("initActivity");
                        throw null;
                    }
                } else {
                    // Only a member with a non-null AnswerBean reaches AnalysisActivity, which
                    // gets the bean under the "answer" extra. A null bean ends the click without
                    // opening anything.
                    AnswerBean answerBean = answerFragment.getAnswerBean();
                    if (answerBean != null) {
                        MainActivity mainActivity = answerFragment.initActivity;
                        if (mainActivity == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("initActivity");
                            throw null;
                        }
                        Intent intent = new Intent(mainActivity, AnalysisActivity.class);
                        intent.putExtra("answer", answerBean);
                        answerFragment.startActivity(intent);
                        return;
                    }
                    return;
                }
            default:
                // This is the fallback for every type not listed above, including negative values.
                LuckPanFragment luckPanFragment = (LuckPanFragment) target;
                luckPanFragment.getBinding().turntableView.spin();
                return;
        }
    }
}
