package app.scheduler;

import com.google.android.gms.common.providers.PooledExecutorsProvider;
import com.google.android.gms.internal.common.zzh;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Factory that Play services' PooledExecutorsProvider can use to obtain single-threaded scheduled
 * executors.
 */
final class SingleThreadScheduledExecutorProvider implements PooledExecutorsProvider.PooledExecutorFactory {

    @Override
    public final ScheduledExecutorService newSingleThreadScheduledExecutor() {
        // Calls zzh.zza() before building the executor.
        zzh.zza();
        // A pool with one core thread runs scheduled tasks one at a time, and the unconfigurable
        // wrapper stops callers from casting back and resizing the pool.
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1));
    }
}
