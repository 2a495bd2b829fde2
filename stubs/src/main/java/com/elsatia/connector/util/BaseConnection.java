/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.util;

/**
 * A connection around the context the host hands over.
 *
 * @param <C> the context's type
 */
public class BaseConnection<C>
{
    private final C _context;

    /**
     * @param context the context
     */
    public BaseConnection(C context)
    {
        _context = context;
    }

    /**
     * @return the context
     */
    public C getContext()
    {
        return _context;
    }
}
