/*
 * Base for observable sources. subscribe rejects a null observer and then delegates to
 * subscribeActual, which subclasses implement to connect the observer. Failures from
 * subscribeActual are reported to RxJavaPlugins.onError and rethrown wrapped in a
 * NullPointerException.
 */
package rx;

import java.util.Objects;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

public abstract class AbstractObservable<T> implements ObservableSource<T> {
    public final void subscribe(Observer<? super T> observer) {
        Objects.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable th) {
            // Fatal VM errors are rethrown here at once. Other errors go to the global handler and
            // then return to the caller as the cause of an NPE.
            Exceptions.throwIfFatal(th);
            RxJavaPlugins.onError(th);
            NullPointerException nullPointerException = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            nullPointerException.initCause(th);
            throw nullPointerException;
        }
    }

    public abstract void subscribeActual(Observer<? super T> observer);
}
