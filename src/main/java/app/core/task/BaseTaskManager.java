package app.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Base of the task managers: one thread pool that runs their tasks.
 */
public class BaseTaskManager {

    /**
     * Each manager has its own cached pool: a thread is created when none is idle, and idle
     * threads are reused.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    public Future<?> submitRunnable(Runnable runnable) {
        return executor.submit(runnable);
    }
}
