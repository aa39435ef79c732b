/*
 * Lifecycle observer that singles out ON_START and ON_STOP events for a LifecycleStateHolder and
 * ignores every other event.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class StartStopObserver implements LifecycleEventObserver {

    public final LifecycleStateHolder listener;

    public StartStopObserver(LifecycleStateHolder listener) {
        this.listener = listener;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        LifecycleStateHolder current = listener;
        // Each branch only calls getClass(), so a null listener throws NullPointerException on
        // start or stop.
        if (event == Lifecycle.Event.ON_START) {
            current.getClass();
        } else if (event == Lifecycle.Event.ON_STOP) {
            current.getClass();
        }
    }
}
