package app.anchor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ReverseEndAnchor extends AnchorBase {

    public ReverseEndAnchor(RecyclerView.o_2 layoutManager) {
        super(layoutManager);
    }

    /**
     * Index -1 with flag false; ReverseStartAnchor differs only in the flag.
     */
    @Override
    public final void anchorView(View anchorView) {
        layoutManager.b(anchorView, -1, false);
    }
}
