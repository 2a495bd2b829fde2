/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

/**
 * An unchecked failure of a connector.
 */
public class ConnectorException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public ConnectorException(String message)
    {
        super(message);
    }

    /**
     * @param cause why it failed
     */
    public ConnectorException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @param message what failed
     * @param cause why it failed
     */
    public ConnectorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
