package rx;

import java.util.Objects;

import common.ResponseUtils;
import plugins.ErrorHandler;

public abstract class AbstractObservable<T> implements ObservableSource<T> {
    /**
     * A null observer is rejected before subscribeActual runs.
     */
    public final void subscribe(PrivilegeObservable<? super T> observer) {
        Objects.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable th) {
            ResponseUtils.reportError(th);
            ErrorHandler.report(th);
            NullPointerException nullPointerException = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            nullPointerException.initCause(th);
            throw nullPointerException;
        }
    }

    public abstract void subscribeActual(PrivilegeObservable<? super T> observer);
}
