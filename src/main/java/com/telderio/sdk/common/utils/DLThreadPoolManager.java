package com.telderio.sdk.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs background work (chat sign-in, IM messages, avatar uploads) on a small shared pool of
 * daemon threads, which never keep the process alive.
 */
public class DLThreadPoolManager {

    private static DLThreadPoolManager sInstance;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DLThreadPool");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized DLThreadPoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new DLThreadPoolManager();
        }
        return sInstance;
    }

    public void executeRunnable(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
