/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * I/O helpers.
 */
public final class IOUtil
{
    private IOUtil()
    {
    }

    /**
     * Closes each argument, skipping nulls and ignoring failures.
     */
    public static void closeQuietly(Closeable... closeables)
    {
        for (Closeable closeable : closeables)
        {
            try
            {
                if (closeable != null)
                {
                    closeable.close();
                }
            }
            catch (IOException | RuntimeException e)
            {
                // ignored, as the name says
            }
        }
    }
}
