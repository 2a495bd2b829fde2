/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import java.io.InputStream;

/**
 * The payload that {@link PayloadUtil} makes.
 */
public class ExtendedPayload extends Payload
{
    ExtendedPayload(InputStream data, PayloadMetadata metadata)
    {
        super(data, metadata);
    }
}
