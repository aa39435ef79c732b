package app.anchor;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

/**
 * Keeps the concrete ChipsLayoutManager rather than the RecyclerView.LayoutManager type.
 */
public final class ChipsHolder {

    public final ChipsLayoutManager chipsLayoutManager;

    public ChipsHolder(ChipsLayoutManager chipsLayoutManager) {
        this.chipsLayoutManager = chipsLayoutManager;
    }
}
