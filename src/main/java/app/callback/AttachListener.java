/*
 * Receives attach and detach notifications, each given an o_2 instance.
 */
package app.callback;

import androidx.fragment.app.o_2;

public interface AttachListener {
    void onAttach(o_2 fragment);

    void onDetach(o_2 fragment);
}
