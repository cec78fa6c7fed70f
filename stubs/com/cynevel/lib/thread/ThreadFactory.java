// Stand-in for the maker's library com.cynevel.lib (not served): ThreadFactory, written from its callers.
// One shared pool of background threads for short jobs.
package com.cynevel.lib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadFactory {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService NORMAL_POOL = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), r -> {
                Thread t = new Thread(r, "normal-pool-" + COUNT.incrementAndGet());
                t.setDaemon(true);
                return t;
            });

    private ThreadFactory() {
    }

    public static ExecutorService getNormaPool() {
        return NORMAL_POOL;
    }
}
