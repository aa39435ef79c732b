package app.anchor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ReverseStartAnchor extends AnchorBase {

    public ReverseStartAnchor(RecyclerView.o_2 layoutManager) {
        super(layoutManager);
    }

    /**
     * Calls b with index -1 and flag true, unlike StartAnchor, which uses 0.
     */
    @Override
    public final void anchorView(View anchorView) {
        layoutManager.b(anchorView, -1, true);
    }
}
