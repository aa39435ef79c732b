/*
 * Adds a view to a layout; each implementation chooses its position and kind.
 */
package app.anchor;

import android.view.View;

public interface AnchorStrategy {
    void anchorView(View view);
}
