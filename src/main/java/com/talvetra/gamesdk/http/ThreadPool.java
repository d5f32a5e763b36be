/*
 * Thread pool with an unbounded LinkedBlockingQueue and a five-second keep-alive. It discards the
 * oldest task by default, unless a handler is passed in.
 */
package com.talvetra.gamesdk.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ThreadPool extends ThreadPoolExecutor {
    private static final int SIZE_POOL_CORE = 3;
    private static final int SIZE_POLL_MAX = 3;
    private static final int TIME_KEEP_ALIVE = 5;
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;

    private ThreadPool() {
        // The unbounded queue never fills, so no threads beyond the core size are started and
        // surplus tasks wait in the queue.
        super(SIZE_POOL_CORE, SIZE_POLL_MAX, TIME_KEEP_ALIVE, TIME_UNIT, new LinkedBlockingQueue<Runnable>(), new DiscardOldestPolicy());
    }

    ThreadPool(int core, int max) {
        super(core, max, TIME_KEEP_ALIVE, TIME_UNIT, new LinkedBlockingQueue<Runnable>(), new DiscardOldestPolicy());
    }

    ThreadPool(int core, int max, RejectedExecutionHandler handler) {
        super(core, max, TIME_KEEP_ALIVE, TIME_UNIT, new LinkedBlockingQueue<Runnable>(), handler);
    }

    /**
     * Each call builds a new one-thread pool, so the tasks submitted to that pool run one at a
     * time in submission order.
     */
    static ThreadPoolExecutor getSingleThreadPool() {
        return new ThreadPool(1, 1);
    }
}
