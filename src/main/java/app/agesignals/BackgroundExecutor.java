/*
 * Runs posted tasks one after another on a single started HandlerThread, created with the shared
 * instance on first post. AgeSignalChecker posts its age signals request here to keep client setup
 * off the calling thread.
 */
package app.agesignals;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundExecutor {

    public static volatile BackgroundExecutor instance;

    public final HandlerWorker worker;

    public BackgroundExecutor() {
        this(new HandlerWorker());
    }

    public BackgroundExecutor(HandlerWorker worker) {
        this.worker = worker;
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                instance = new BackgroundExecutor();
            }
        }
        return instance;
    }

    public static void post(Runnable runnable) {
        getInstance().worker.execute(runnable);
    }

    public static class HandlerWorker {

        /**
         * Bound to the worker thread's looper, so each posted runnable runs on that thread in
         * posting order.
         */
        public final Handler handler;

        public HandlerWorker() {
            HandlerThread thread = new HandlerThread("PlayAgeSignalThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
