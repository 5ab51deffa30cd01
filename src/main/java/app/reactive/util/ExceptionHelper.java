/*
 * Collects errors into one AtomicReference<Throwable> without locks and seals it with the
 * TERMINATED sentinel. Once sealed, addThrowable refuses new errors, so the caller must route them
 * elsewhere. terminate hands the collected error to exactly one caller. wrapOrThrow turns any
 * Throwable into something a method can throw without declaring it.
 */
package app.reactive.util;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.exceptions.CompositeException;

public abstract class ExceptionHelper {

  /**
   * A shared marker value; field holds it only after terminate.
   */
  public static final Throwable TERMINATED =
      new TerminatedSentinel();

  /**
   * Returns false once the field is terminated; otherwise it retries until its combined value is
   * stored.
   */
  public static boolean addThrowable(AtomicReference<Throwable> field, Throwable exception) {
    for (; ; ) {
      Throwable a = field.get();

      if (a == TERMINATED) {
        return false;
      }

      Throwable b;
      if (a == null) {
        b = exception;
      } else {
        // The second and later errors are nested with all earlier ones in one CompositeException.
        b = new CompositeException(a, exception);
      }

      if (field.compareAndSet(a, b)) {
        return true;
      }
    }
  }

  /**
   * Returns null if no error was added, or TERMINATED if another caller already terminated, so
   * only the first caller sees the real error.
   */
  public static Throwable terminate(AtomicReference<Throwable> field) {
    Throwable current = field.get();
    if (current != TERMINATED) {
      current = field.getAndSet(TERMINATED);
    }
    return current;
  }

  /**
   * Errors are rethrown, RuntimeExceptions are returned as they are, and checked exceptions are
   * wrapped.
   */
  public static RuntimeException wrapOrThrow(Throwable error) {
    if (error instanceof Error) {
      throw (Error) error;
    }
    if (error instanceof RuntimeException) {
      return ((RuntimeException) error);
    }
    return new RuntimeException(error);
  }

  static final class TerminatedSentinel extends Throwable {

    TerminatedSentinel() {
      super("No further exceptions");
    }

    @Override
    public Throwable fillInStackTrace() {
      // Skips stack capture, as the shared sentinel is never thrown for its trace.
      return this;
    }
  }
}
