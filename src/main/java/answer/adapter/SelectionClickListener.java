/*
 * On click, marks a row of an AnswerTypeAdapter as selected, reports it to the adapter's listener
 * if one is set, then refreshes the selection display.
 */
package answer.adapter;

import android.view.View;

public final class SelectionClickListener implements View.OnClickListener {
    public final int index;
    public final AnswerTypeAdapter owner;
    public final int value;

    public SelectionClickListener(AnswerTypeAdapter owner, int value, int index) {
        this.owner = owner;
        this.value = value;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        AnswerTypeAdapter adapter = this.owner;
        adapter.selectedPosition = this.value;
        AnswerTypeAdapter.OnTypeSelectedListener onTypeSelectedListener = adapter.listener;
        if (onTypeSelectedListener != null) {
            // The listener receives index first and the new selectedPosition, taken from value,
            // second.
            onTypeSelectedListener.onSelected(this.index, adapter.selectedPosition);
        }
        adapter.updateSelection();
    }
}
