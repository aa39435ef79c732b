/*
 * Base for anchor strategies, holding the layout manager that anchorView adds views to.
 */
package app.anchor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AnchorBase implements AnchorStrategy {

    public final RecyclerView.LayoutManager layoutManager;

    public AnchorBase(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
}
