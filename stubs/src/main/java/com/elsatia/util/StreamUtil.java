/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stream constants.
 */
public final class StreamUtil
{
    /** A stream with no bytes; it may be shared, as closing it does nothing. */
    public static final InputStream EMPTY_STREAM = new ByteArrayInputStream(new byte[0]);

    private StreamUtil()
    {
    }
}
