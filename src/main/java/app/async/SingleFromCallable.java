/*
 * A Maybe that runs the wrapped callable again for each subscriber. A non-null result goes to
 * onSuccess, a null result to onComplete and a thrown exception to onError. Disposal is checked
 * before and after the call; an error raised after disposal goes to RxJavaPlugins.onError instead.
 */
package app.async;

import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.plugins.RxJavaPlugins;

public final class SingleFromCallable<T> extends Maybe<T> implements Callable<T> {

    final Callable<? extends T> callable;

    public SingleFromCallable(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        Disposable d = Disposables.empty();
        observer.onSubscribe(d);
        if (!d.isDisposed()) {
            T value;
            try {
                value = callable.call();
            } catch (Throwable ex) {
                // Fatal errors such as VirtualMachineError are rethrown at once instead of being
                // delivered.
                Exceptions.throwIfFatal(ex);
                if (!d.isDisposed()) {
                    observer.onError(ex);
                } else {
                    RxJavaPlugins.onError(ex);
                }
                return;
            }
            if (!d.isDisposed()) {
                if (value == null) {
                    observer.onComplete();
                } else {
                    observer.onSuccess(value);
                }
            }
        }
    }

    /**
     * Calls the callable directly with no disposal checks, so exceptions reach the caller and a
     * null result is returned as is.
     */
    @Override
    public T call() throws Exception {
        return callable.call();
    }

}
