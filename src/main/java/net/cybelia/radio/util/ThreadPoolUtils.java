/*
 * Runs tasks on one cached pool shared by the whole app, which reuses idle threads and adds new
 * ones without bound.
 */
package net.cybelia.radio.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for all background tasks of the app.
 */
public class ThreadPoolUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
