package app.anchor;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

/**
 * Start anchors add at the end and end anchors at index 0, both as disappearing views.
 * ReverseAnchorFactory adds normal views at the same places.
 */
public final class ForwardAnchorFactory implements AnchorFactory {

    public final RecyclerView.LayoutManager layoutManager;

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
