package com.dorvevik.uploader.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executors of the background tasks. Their threads are daemons, so none keeps the program alive
 * once its window is closed.
 */
public final class TaskServices {

    private static final ThreadFactory daemonFactory = runnable -> {
        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
        thread.setDaemon(true);
        return thread;
    };

    public static final ExecutorService executorServicePickKeywords = Executors.newSingleThreadExecutor(daemonFactory);
    public static final ExecutorService executorServicePickDescription = Executors.newSingleThreadExecutor(daemonFactory);

    private TaskServices() {
    }

    /**
     * A new executor on each call; the caller shuts it down once its task is queued.
     */
    public static ExecutorService newSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor(daemonFactory);
    }

    /**
     * A new ThreadPoolExecutor on each call, running at most nThreads tasks at once.
     */
    public static ExecutorService newFixedThreadExecutor(int nThreads) {
        return new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), daemonFactory);
    }
}
