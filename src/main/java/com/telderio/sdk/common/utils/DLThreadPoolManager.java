package com.telderio.sdk.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work (chat sign-in, IM messages, avatar uploads) on a small shared pool.
 */
public class DLThreadPoolManager {

    private static DLThreadPoolManager sInstance;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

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
