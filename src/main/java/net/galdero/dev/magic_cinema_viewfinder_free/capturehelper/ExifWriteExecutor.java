/*
 * Sends every EXIF write to one shared daemon thread, which runs them one at a time in the order
 * they were submitted.
 */
package net.galdero.dev.magic_cinema_viewfinder_free.capturehelper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs EXIF writes one after another, in order, on one background (daemon) thread. */
public class ExifWriteExecutor implements Executor {

    /**
     * Static, so all instances feed the same queue; the daemon flag means pending writes don't
     * keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "exif-writer");
            t.setDaemon(true);
            return t;
        }
    });

    @Override
    public void execute(Runnable command) {
        sExecutor.execute(command);
    }
}
