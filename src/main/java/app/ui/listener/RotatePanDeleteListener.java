/*
 * Deletes the rotate pan at a fixed position. It removes the pan from the stored list, adjusts the
 * saved current-pan index, and writes the list back. It then moves the adapter's highlight,
 * removes the same row from the adapter's items, runs the manager's data callback, and cancels the
 * delete dialog if one exists. The stored list and the adapter items are changed separately, so
 * they must share one order for the position to match.
 */
package app.ui.listener;

import android.app.Dialog;
import android.view.View;

import com.drasavel.answer.adapter.RotatePanListAdapter;
import com.drasavel.answer.bean.RotatePanBean;
import com.drasavel.answer.data.RotatePanData;
import com.drasavel.lib_utils.MMkvSPUtils;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class RotatePanDeleteListener implements View.OnClickListener {
    public final int position;
    public final RotatePanManager manager;

    public RotatePanDeleteListener(int position, RotatePanManager manager) {
        this.position = position;
        this.manager = manager;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RotatePanManager manager = this.manager;
        // MMKV getInt here takes the default value first and the key second.
        int current = MMkvSPUtils.getMmkv().getInt(0, "sp_cur_rotate_pan_index");
        ArrayList rotatePanBeans = RotatePanData.getRotatePanList();
        int position = this.position;
        rotatePanBeans.remove(position);
        // Keep the saved selection valid after the removal.
        if (position == current && position >= rotatePanBeans.size() - 1) {
            int size = rotatePanBeans.size() - 1;
            MMkvSPUtils.getMmkv().putInt(size, "sp_cur_rotate_pan_index");
        }
        if (position < current && current > 0) {
            current--;
            MMkvSPUtils.getMmkv().putInt(current, "sp_cur_rotate_pan_index");
        }
        RotatePanData.setRotatePanList(rotatePanBeans);
        RotatePanListAdapter rotatePanListAdapter = manager.getRotatePanListAdapter();
        if (rotatePanListAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rotatePanListAdapter");
            throw null;
        }
        // The index is read back after the updates so the highlight follows whatever was saved,
        // and both the old and new highlighted rows are redrawn.
        int selected = MMkvSPUtils.getMmkv().getInt(0, "sp_cur_rotate_pan_index");
        int previous = rotatePanListAdapter.selectedPosition;
        rotatePanListAdapter.selectedPosition = selected;
        rotatePanListAdapter.notifyItemChanged(previous);
        rotatePanListAdapter.notifyItemChanged(selected);
        ArrayList<RotatePanBean> adapterItems = rotatePanListAdapter.items;
        // The adapter removes the same position from its own items, and the rows from there on are
        // refreshed so their positions rebind.
        adapterItems.remove(position);
        rotatePanListAdapter.notifyItemRemoved(position);
        rotatePanListAdapter.notifyItemRangeChanged(position, adapterItems.size());
        manager.getDataCallback().onCallback();
        Dialog dialog = manager.getDeleteDialog();
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
