package app.anchor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ReverseStartAnchor extends AnchorBase {

    public ReverseStartAnchor(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    /**
     * Adds a disappearing view at the end, unlike StartAnchor, which adds it at index 0.
     */
    @Override
    public final void anchorView(View anchorView) {
        layoutManager.addDisappearingView(anchorView);
    }
}
