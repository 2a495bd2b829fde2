/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util;

import java.io.InputStream;

/**
 * Stream constants.
 */
public final class StreamUtil
{
    /** A stream with no bytes; it may be shared, as there is nothing to read or release. */
    public static final InputStream EMPTY_STREAM = InputStream.nullInputStream();

    private StreamUtil()
    {
    }
}
