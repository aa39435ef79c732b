package app.anchor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the layout manager shared by every concrete anchor subclass.
 */
public abstract class AnchorBase implements AnchorStrategy {

    public final RecyclerView.o_2 layoutManager;

    public AnchorBase(RecyclerView.o_2 layoutManager) {
        this.layoutManager = layoutManager;
    }
}
