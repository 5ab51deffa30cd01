/*
 * Lock-free helpers for a request counter shared by threads, where Long.MAX_VALUE means unbounded
 * demand. Requests are added with saturation, and emitted counts are subtracted with a floor of
 * zero. Both loops retry compareAndSet until they win.
 */
package app.reactive.util;

import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.plugins.RxJavaPlugins;

public abstract class BackpressureUtils {

  /**
   * Returns the value before the add; e.g. r=5, n=3 stores 8 and returns 5. Once unbounded, the
   * counter never changes.
   */
  public static long getAndAddRequest(AtomicLong requested, long n) {
    for (; ; ) {
      long r = requested.get();
      if (r == Long.MAX_VALUE) {
        return Long.MAX_VALUE;
      }
      long u = addCap(r, n);
      if (requested.compareAndSet(r, u)) {
        return r;
      }
    }
  }

  // Adds two values, saturating at Long.MAX_VALUE on overflow.
  public static long addCap(long a, long b) {
    // E.g. MAX_VALUE-1 plus 2 wraps negative and is clamped to MAX_VALUE.
    long u = a + b;
    if (u < 0) {
      return Long.MAX_VALUE;
    }
    return u;
  }

  /**
   * Returns the new remaining count; e.g. 8 requested and 3 produced stores 5. Producing more than
   * requested reports an error and stores 0.
   */
  public static long produced(AtomicLong requested, long n) {
    for (; ; ) {
      long current = requested.get();
      if (current == Long.MAX_VALUE) {
        return Long.MAX_VALUE;
      }

      long update = current - n;
      if (update < 0) {
        RxJavaPlugins.onError(
            new IllegalStateException("More produced than requested: " + update));
        update = 0L;
      }
      if (requested.compareAndSet(current, update)) {
        return update;
      }
    }
  }
}
