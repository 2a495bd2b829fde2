/*
 * Connector entry point for execute operations only: each gets a RestOperation over a new
 * RestOperationConnection built from its context, and browsing is rejected.
 */
package com.elsatia.common.rest;

import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Browser;
import com.elsatia.connector.api.Operation;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.util.BaseConnector;

public class RestConnector extends BaseConnector
{
    @Override
    public Browser createBrowser(BrowseContext context)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Operation createExecuteOperation(OperationContext context)
    {
        return new RestOperation(new RestOperationConnection(context));
    }
}
