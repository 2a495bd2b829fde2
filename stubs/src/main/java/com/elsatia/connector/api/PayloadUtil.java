/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import java.io.InputStream;

/**
 * Makes payloads.
 */
public final class PayloadUtil
{
    private PayloadUtil()
    {
    }

    /**
     * @return a payload of the stream, with the metadata, which may be null
     */
    public static ExtendedPayload toPayload(InputStream data, PayloadMetadata metadata)
    {
        return new ExtendedPayload(data, metadata);
    }
}
