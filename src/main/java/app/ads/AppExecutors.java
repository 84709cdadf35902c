/*
 * Provides three process-wide executors: one posts to the main looper, one is backed by a single
 * HandlerThread, and one is a pool of HandlerThreads sized to the processor count that hands out
 * tasks round-robin. A lazily created singleton holds them, and the static helpers executeAsync
 * and postDelayed route through its main executor. All threads are started in the constructors, so
 * creating the singleton starts 1 + availableProcessors threads.
 */
package app.ads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class AppExecutors {

    public static final Object lock = new Object();
    public static AppExecutors instance;

    public final MainThreadExecutor mainExecutor;
    public final BackgroundThreadExecutor backgroundExecutor;
    public final BackgroundThreadPool threadPool;

    public AppExecutors(MainThreadExecutor mainExecutor, BackgroundThreadExecutor backgroundExecutor, BackgroundThreadPool threadPool) {
        this.mainExecutor = mainExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.threadPool = threadPool;
    }

    public AppExecutors() {
        this(new MainThreadExecutor(), new BackgroundThreadExecutor(), new BackgroundThreadPool());
    }

    /**
     * Uses double-checked locking on lock. The unsynchronized first check avoids locking once the
     * instance exists. The second check stops two threads that both saw null from building two
     * instances.
     */
    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    /**
     * Ejecuta tareas en el hilo principal.
     */
    public static void executeAsync(Runnable runnable) {
        getInstance().getMainExecutor().execute(runnable);
    }

    /**
     * Ejecuta tareas con retraso en el hilo principal.
     */
    public static void postDelayed(Runnable runnable, long delay) {
        // The delay is in milliseconds, as passed to Handler.postDelayed, and the runnable still
        // runs on the main thread.
        getInstance().getMainExecutor().postDelayed(runnable, delay);
    }

    /**
     * Obtiene el executor para el hilo principal (UI).
     */
    public MainThreadExecutor getMainExecutor() {
        return mainExecutor;
    }

    /**
     * MainThreadExecutor: Ejecuta tareas en el hilo principal.
     */
    public static class MainThreadExecutor implements Executor {
        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting instead of running inline means the command runs on a later main-loop pass,
            // even when execute is called from the main thread.
            handler.post(command);
        }

        public void postDelayed(Runnable command, long delayMillis) {
            handler.postDelayed(command, delayMillis);
        }
    }

    /**
     * BackgroundThreadExecutor: Ejecuta tareas en un hilo de fondo.
     */
    public static class BackgroundThreadExecutor implements Executor {
        public final Handler handler;

        public BackgroundThreadExecutor() {
            // The thread must be started before getLooper is called. getLooper waits until the
            // looper exists, so the handler is bound to this background thread.
            HandlerThread handlerThread = new HandlerThread("BackgroundThreadExecutor");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        @Override
        public void execute(Runnable command) {
            // Tasks run one at a time, in post order, on that single thread.
            handler.post(command);
        }
    }

    /**
     * BackgroundThreadPool: Gestiona un grupo de hilos de fondo y balancea tareas.
     */
    public static class BackgroundThreadPool implements Executor {
        /**
         * Read once at class load. With 4 processors the pool holds four threads named
         * BackgroundThreadPool-0 to BackgroundThreadPool-3.
         */
        public static final int POOL_SIZE = Runtime.getRuntime().availableProcessors();
        public final List<Handler> handlers = new ArrayList<>();
        public final List<Thread> threads = new ArrayList<>();
        public final Object lock = new Object();
        /**
         * Starts at -1 so that the first nextHandler call yields index 0.
         */
        public int nextIndex = -1;

        public BackgroundThreadPool() {
            for (int i = 0; i < POOL_SIZE; i++) {
                HandlerThread handlerThread = new HandlerThread("BackgroundThreadPool-" + i);
                handlerThread.start();
                threads.add(handlerThread);
                handlers.add(new Handler(handlerThread.getLooper()));
            }
        }

        public final Handler nextHandler() {
            synchronized (lock) {
                // Round-robin under lock. With POOL_SIZE 4 the indexes go 0, 1, 2, 3, 0 and so on.
                // The lock keeps two concurrent callers from both advancing from the same stale
                // index.
                nextIndex = (nextIndex + 1) % POOL_SIZE;
                return handlers.get(nextIndex);
            }
        }

        @Override
        public void execute(Runnable command) {
            nextHandler().post(command);
        }
    }
}
