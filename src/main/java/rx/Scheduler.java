/*
 * Abstract scheduler: createWorker hands out Workers, each a Disposable that schedules runnables
 * with a time unit. scheduleDirect takes an ObservableSubscribeOn subscribe task and returns a
 * Disposable for it.
 */
package rx;

import io.reactivex.internal.operators.observable.ObservableSubscribeOn;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

public abstract class Scheduler {
    static {
        TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15L).longValue());
    }

    public abstract Worker createWorker();

    public abstract Disposable scheduleDirect(ObservableSubscribeOn.SubscribeTask subscribeTask, TimeUnit timeUnit);

    public static abstract class Worker implements Disposable {
        public abstract Disposable schedule(Runnable runnable, TimeUnit timeUnit);
    }
}
