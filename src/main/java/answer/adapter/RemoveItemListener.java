/*
 * Removes the item at a fixed position from a PanEditAdapter's list and notifies the RecyclerView.
 */
package answer.adapter;

import android.view.View;

public final class RemoveItemListener implements View.OnClickListener {
    public final PanEditAdapter owner;
    public final int position;

    public RemoveItemListener(PanEditAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        PanEditAdapter adapter = this.owner;
        // The position is captured at construction, so it must still be the item's index when
        // clicked.
        adapter.items.remove(this.position);
        adapter.notifyItemRemoved(this.position);
        adapter.notifyItemRangeChanged(this.position, adapter.items.size());
    }
}
