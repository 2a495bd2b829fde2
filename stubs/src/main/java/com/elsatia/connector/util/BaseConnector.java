/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.util;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Browser;
import com.elsatia.connector.api.Operation;
import com.elsatia.connector.api.OperationContext;

/**
 * The class a connector extends; the host creates it by its name.
 */
public abstract class BaseConnector
{
    /**
     * The host's entry: the operation for the context.
     *
     * @param context the operation's context
     * @return the operation
     */
    public Operation createOperation(OperationContext context)
    {
        return createExecuteOperation(context);
    }

    /**
     * @param context the browse context
     * @return the connector's browser
     */
    public abstract Browser createBrowser(BrowseContext context);

    /**
     * @param context the operation's context
     * @return the execute operation
     * @throws UnsupportedOperationException unless the connector offers one
     */
    protected Operation createExecuteOperation(OperationContext context)
    {
        throw new UnsupportedOperationException();
    }
}
