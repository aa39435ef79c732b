package app.anchor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class StartAnchor extends AnchorBase {

    public StartAnchor(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    /**
     * Adds a disappearing view at index 0; EndAnchor adds a normal view there.
     */
    @Override
    public final void anchorView(View anchorView) {
        layoutManager.addDisappearingView(anchorView, 0);
    }
}
