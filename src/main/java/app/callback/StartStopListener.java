/*
 * Receives start and stop notifications, each given a v_2 instance.
 */
package app.callback;

import androidx.fragment.app.v_2;

public interface StartStopListener {
    void onStart(v_2 fragment);

    void onStop(v_2 fragment);
}
