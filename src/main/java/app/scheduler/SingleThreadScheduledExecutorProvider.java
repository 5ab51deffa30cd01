package app.scheduler;

import app.runtime.RuntimeInit;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class SingleThreadScheduledExecutorProvider implements Schedulers.ExecutorProvider {

    @Override
    public final ScheduledExecutorService getExecutor() {
        // Each call builds a new one-thread pool, after runtime initialization; the wrapper stops
        // callers from casting it back to reconfigure it.
        RuntimeInit.initialize();
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1));
    }
}
