/*
 * Serves two click cases chosen by kind. Kind 0 passes a ShareTypeBean's name id to the
 * ShareTypeAdapter's listener, if one is set. Any other kind forwards the click to a wrapped
 * View.OnClickListener.
 */
package answer.adapter;

import android.view.View;

import com.drasavel.answer.bean.ShareTypeBean;
import app.ui.listener.ClickDelegate;

public final class DispatchClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // The casts throw ClassCastException when target or payload does not match the kind.
        switch (kind) {
            case 0: {
                ShareTypeAdapter adapter = (ShareTypeAdapter) target;
                ShareTypeBean item = (ShareTypeBean) payload;
                ShareTypeAdapter.ItemClickListener listener = adapter.listener;
                if (listener != null) {
                    listener.onItemClick(item.getNameId());
                }
                break;
            }
            default: {
                ClickDelegate delegate = (ClickDelegate) target;
                // Unlike case 0, there is no null check here, so payload must be non-null.
                View.OnClickListener listener = (View.OnClickListener) payload;
                listener.onClick(view);
                break;
            }
        }
    }
}
