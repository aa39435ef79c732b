package app.anchor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ReverseEndAnchor extends AnchorBase {

    public ReverseEndAnchor(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    /**
     * Adds the view at the end; ReverseStartAnchor adds it there as a disappearing view.
     */
    @Override
    public final void anchorView(View anchorView) {
        layoutManager.addView(anchorView);
    }
}
