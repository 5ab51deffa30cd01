/*
 * Lets onNext, onError and onComplete from different threads reach a Subscriber one at a time,
 * sharing a wip counter and a ThrowableHolder. The caller that moves wip from 0 delivers. A
 * terminal signal that arrives during onNext is picked up when that onNext caller decrements.
 */
package app.reactive.util;

import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Subscriber;

import io.reactivex.plugins.RxJavaPlugins;

public abstract class SerializedEmissionHelper {

    public static void emitTerminal(
            Subscriber actual, AtomicInteger wip, ThrowableHolder error) {
        // Only the caller that finds wip at zero delivers; a busy emitter sees the increment
        // later.
        if (wip.getAndIncrement() == 0) {
            Throwable ex = error.terminate();
            if (ex != null) {
                actual.onError(ex);
            } else {
                actual.onComplete();
            }
        }
    }

    public static void emitError(
            Subscriber actual, Throwable cause, AtomicInteger wip, ThrowableHolder error) {
        if (error.addThrowable(cause)) {
            if (wip.getAndIncrement() == 0) {
                actual.onError(error.terminate());
            }
        } else {
            // After termination the error cannot reach the subscriber, so it goes to the global
            // handler.
            RxJavaPlugins.onError(cause);
        }
    }

    public static void emitNext(
            Subscriber actual, Object value, AtomicInteger wip, ThrowableHolder error) {
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            actual.onNext(value);
            // A nonzero result means a terminal signal came during onNext, so this thread delivers
            // it.
            if (wip.decrementAndGet() != 0) {
                Throwable ex = error.terminate();
                if (ex != null) {
                    actual.onError(ex);
                } else {
                    actual.onComplete();
                }
            }
        }
    }
}
