package app.anchor;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

/**
 * Mirrors ForwardAnchorFactory, with the same end and index-0 places, but every anchor adds a
 * normal view instead of a disappearing one.
 */
public final class ReverseAnchorFactory implements AnchorFactory {

    public final RecyclerView.LayoutManager layoutManager;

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
