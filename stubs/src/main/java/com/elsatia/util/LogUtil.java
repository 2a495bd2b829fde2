/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util;

import java.util.logging.Logger;

/**
 * java.util.logging helpers.
 */
public final class LogUtil
{
    private LogUtil()
    {
    }

    /**
     * @return the logger named after the class
     */
    public static Logger getLogger(Class<?> type)
    {
        return Logger.getLogger(type.getName());
    }

    /**
     * Logs the message at FINE level.
     */
    public static void fine(Logger logger, String message)
    {
        logger.fine(message);
    }
}
