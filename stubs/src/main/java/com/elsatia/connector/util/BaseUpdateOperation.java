/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.util;

import com.elsatia.connector.api.Operation;
import com.elsatia.connector.api.OperationResponse;
import com.elsatia.connector.api.UpdateRequest;

/**
 * An operation that sends each input document.
 */
public abstract class BaseUpdateOperation implements Operation
{
    private final BaseConnection<?> _connection;

    /**
     * @param connection the operation's connection
     */
    protected BaseUpdateOperation(BaseConnection<?> connection)
    {
        _connection = connection;
    }

    /**
     * @return the operation's connection
     */
    public BaseConnection<?> getConnection()
    {
        return _connection;
    }

    @Override
    public void execute(UpdateRequest request, OperationResponse response)
    {
        executeUpdate(request, response);
    }

    /**
     * Sends the input documents, recording a result or failure for each.
     */
    protected abstract void executeUpdate(UpdateRequest request, OperationResponse response);
}
