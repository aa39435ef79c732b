package answer.adapter;

import android.view.View;

import s7.h_2;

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
        h_2.f(this$0, "this$0");
        // The item is removed first, so items.size() passed below is already the reduced count.
        this$0.items.remove(this.position);
        this$0.adapter.e(this.position);
        this$0.adapter.c(this.position, this$0.items.size());
    }
}
