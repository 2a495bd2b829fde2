/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.util.result;

import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.result.ConnectorStatus;

import java.io.Closeable;
import java.io.IOException;

/**
 * A result made from a closeable source: its payloads and status.
 *
 * @param <T> the source's type
 */
public abstract class BaseCloseableConnectorResult<T extends Closeable> implements Closeable
{
    private final T _source;

    /**
     * @param source the source
     */
    protected BaseCloseableConnectorResult(T source)
    {
        _source = source;
    }

    /**
     * @return the source
     */
    public T getSource()
    {
        return _source;
    }

    /**
     * @return the result's payloads
     * @throws IOException if they cannot be read
     */
    public abstract Iterable<Payload> getPayloads() throws IOException;

    /**
     * @return the result's status
     */
    public abstract ConnectorStatus getStatus();

    /**
     * Closes the source.
     */
    @Override
    public void close() throws IOException
    {
        _source.close();
    }
}
