package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.j_2;
import androidx.lifecycle.l_2;

import s7.h_2;

public final class StartStopObserver implements j_2 {

    public final LifecycleStateHolder listener;

    public StartStopObserver(LifecycleStateHolder listener) {
        this.listener = listener;
    }

    /**
     * Only ON_START and ON_STOP are matched. Every other lifecycle event falls through with no
     * further action.
     */
    @Override
    public final void d(l_2 source, Lifecycle.Event event) {
        LifecycleStateHolder current = listener;
        h_2.f(current, "this$0");
        if (event == Lifecycle.Event.ON_START) {
            current.getClass();
        } else if (event == Lifecycle.Event.ON_STOP) {
            current.getClass();
        }
    }
}
