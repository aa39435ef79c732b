package app.anchor;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

/**
 * Start anchors pass index -1 and end anchors pass 0, both with true. ReverseAnchorFactory uses
 * the same indices with false.
 */
public final class ForwardAnchorFactory implements AnchorFactory {

    public final RecyclerView.o_2 layoutManager;

    public ForwardAnchorFactory(ChipsLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public final AnchorStrategy createStartAnchor() {
        return new ReverseStartAnchor(layoutManager);
    }

    @Override
    public final AnchorStrategy createEndAnchor() {
        return new StartAnchor(layoutManager);
    }
}
