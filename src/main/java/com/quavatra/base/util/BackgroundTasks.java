/*
 * Tasks start at once on an idle or a new thread, with no ordering between them; idle threads end
 * after a minute.
 */
package com.quavatra.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread on a shared pool.
 */
public class BackgroundTasks {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
