package app.anchor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class StartAnchor extends AnchorBase {

    public StartAnchor(RecyclerView.o_2 layoutManager) {
        super(layoutManager);
    }

    /**
     * Index 0 with flag true; EndAnchor differs only in the flag.
     */
    @Override
    public final void anchorView(View anchorView) {
        layoutManager.b(anchorView, 0, true);
    }
}
