/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import java.io.InputStream;

/**
 * Output data of an operation, with its metadata.
 */
public class Payload
{
    private final InputStream _data;
    private final PayloadMetadata _metadata;

    Payload(InputStream data, PayloadMetadata metadata)
    {
        _data = data;
        _metadata = metadata;
    }

    /**
     * @return the data, to be read once
     */
    public InputStream getData()
    {
        return _data;
    }

    /**
     * @return the metadata, or null
     */
    public PayloadMetadata getMetadata()
    {
        return _metadata;
    }
}
