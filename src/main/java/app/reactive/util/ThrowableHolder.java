/*
 * An AtomicReference<Throwable> that delegates to ExceptionHelper, so one object carries both
 * error collection and termination.
 */
package app.reactive.util;

import java.util.concurrent.atomic.AtomicReference;

public final class ThrowableHolder extends AtomicReference<Throwable> {

  public boolean addThrowable(Throwable t) {
    return ExceptionHelper.addThrowable(this, t);
  }

  public Throwable terminate() {
    return ExceptionHelper.terminate(this);
  }
}
