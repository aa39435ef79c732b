package rx;

import disposables.Disposable;

/**
 * The observer type accepted by AbstractObservable.subscribe.
 */
public interface PrivilegeObservable<T> {
    void onComplete();

    void onError(Throwable e);

    void onNext(T t);

    void onSubscribe(Disposable disposable);
}
