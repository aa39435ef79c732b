/*
 * Handles a tap on one constellation row. It logs an analytics event unless
 * AnalyticsConfig.isAnalyticsDisabled is set. Every position except 0 must then pass the
 * ResponseUtils login and VIP-or-trial checks. A failed check is reported to the adapter's
 * listener through onItemSwitched or onItemChecked, and the tap ends there. A tap that passes
 * records the position as the adapter's selection, calls onItemSelected, and then calls
 * updateSelection.
 */
package answer.adapter;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.drasavel.answer.R;
import com.drasavel.answer.bean.ConstellationLocalData;
import com.drasavel.lib_utils.MMkvSPUtils;
import com.umeng.analytics.MobclickAgent;

import config.AnalyticsConfig;
import util.ResponseUtils;

import java.util.HashMap;

public final class ConstellationClickListener implements View.OnClickListener {
    public final ConstellationLocalData item;
    public final int position;
    public final ConstellationAdapter owner;

    public ConstellationClickListener(ConstellationAdapter owner, int position, ConstellationLocalData item) {
        this.owner = owner;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        ConstellationAdapter adapter = this.owner;
        ConstellationLocalData currentItem = this.item;
        int clickedPosition = this.position;
        String name = ConstellationAdapter.getConstellationName(clickedPosition);
        Context context = adapter.context;
        if (!AnalyticsConfig.isAnalyticsDisabled) {
            HashMap<String, String> params = new HashMap<>();
            params.put("constellation_check", name);
            MobclickAgent.onEvent(context, "constellation_check", params);
        }


        // Position 0 skips both checks. For any other position, a failed check returns early and
        // leaves selectedPosition unchanged.
        if (clickedPosition != 0) {
            if (!ResponseUtils.isLoggedIn()) {
                ConstellationAdapter.ConstellationListener listener = adapter.listener;
                if (listener != null) {
                    listener.onItemSwitched(currentItem);
                    return;
                }
                return;
            }

            if (!ResponseUtils.isVip() && !ResponseUtils.isTrialActive()) {
                ConstellationAdapter.ConstellationListener listener = adapter.listener;
                if (listener != null) {
                    listener.onItemChecked(currentItem);
                }
                return;
            }
        }


        // The toast appears only when the stored show_experience_toast flag is false (it reads as
        // true when absent), isTrialActive returns true and isVip returns false. Writing true
        // afterwards stops it firing on later taps unless the flag is set back to false.
        if (!MMkvSPUtils.getMmkv().decodeBool("show_experience_toast", true) && ResponseUtils.isTrialActive() && !ResponseUtils.isVip()) {
            ToastUtils.showShort(StringUtils.getString(R.string.text_had_receive_experience));
            MMkvSPUtils.getMmkv().encodeBool("show_experience_toast", true);
        }

        // The position is stored before the listener and updateSelection run, so both already see
        // the new selection.
        adapter.selectedPosition = clickedPosition;
        ConstellationAdapter.ConstellationListener listener = adapter.listener;
        if (listener != null) {
            listener.onItemSelected(currentItem, clickedPosition);
        }
        adapter.updateSelection();
    }
}
