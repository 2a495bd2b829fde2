/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Executor helpers.
 */
public final class ExecutorUtil
{
    private ExecutorUtil()
    {
    }

    /**
     * @return a scheduler running on one daemon thread of the given name, so it never keeps the JVM
     *         alive
     */
    public static ScheduledExecutorService newScheduler(String name)
    {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
