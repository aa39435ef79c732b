package app.anchor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EndAnchor extends AnchorBase {

    public EndAnchor(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    /**
     * Adds the view at index 0; ReverseAnchorFactory uses this as its end anchor.
     */
    @Override
    public final void anchorView(View anchorView) {
        layoutManager.addView(anchorView, 0);
    }
}
