package app.anchor;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

/**
 * Mirrors ForwardAnchorFactory, with the same -1 start and 0 end indices, but every anchor passes
 * false instead of true.
 */
public final class ReverseAnchorFactory implements AnchorFactory {

    public final RecyclerView.o_2 layoutManager;

    public ReverseAnchorFactory(ChipsLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public final AnchorStrategy createStartAnchor() {
        return new ReverseEndAnchor(layoutManager);
    }

    @Override
    public final AnchorStrategy createEndAnchor() {
        return new EndAnchor(layoutManager);
    }
}
