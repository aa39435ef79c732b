package com.drasavel.lib_http.adapter;

import androidx.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's request observers: every callback does nothing unless a subclass overrides it.
 */
public class SimpleObservable implements Observer<Object> {

    @Override
    public void onSubscribe(@Nullable Disposable d) {
    }

    @Override
    public void onNext(@Nullable Object o) {
    }

    @Override
    public void onError(@Nullable Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
