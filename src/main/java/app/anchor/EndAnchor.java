package app.anchor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EndAnchor extends AnchorBase {

    public EndAnchor(RecyclerView.o_2 layoutManager) {
        super(layoutManager);
    }

    /**
     * Index 0 with flag false; ReverseAnchorFactory uses this as its end anchor.
     */
    @Override
    public final void anchorView(View anchorView) {
        layoutManager.b(anchorView, 0, false);
    }
}
