package answer.adapter;

import android.view.View;

public final class RemoveItemListener implements View.OnClickListener {
    public final PanEditAdapter owner;
    public final int position;

    public RemoveItemListener(PanEditAdapter panEditAdapter, int i) {
        this.owner = panEditAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        PanEditAdapter this$0 = this.owner;
        // The item is removed first, so items.size() passed below is already the reduced count.
        this$0.items.remove(this.position);
        this$0.notifyItemRemoved(this.position);
        this$0.notifyItemRangeChanged(this.position, this$0.items.size());
    }
}
