package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs background tasks (the scanner's picked-image decoding) off the UI thread.
public final class TaskExecutor {
    private static TaskExecutor instance;
    public final ExecutorService pool = Executors.newCachedThreadPool();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public final void execute(Runnable task) {
        pool.execute(task);
    }
}
