/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import com.elsatia.connector.api.result.ConnectorStatus;
import com.elsatia.connector.util.result.BaseCloseableConnectorResult;

import java.io.IOException;
import java.io.InputStream;

/**
 * Records results against input documents.
 */
public final class ResponseUtil
{
    private ResponseUtil()
    {
    }

    /**
     * Records each payload of the result, with the result's status, against the input document,
     * then closes the result.
     *
     * @throws IOException if a payload cannot be read
     */
    public static void addResult(OperationResponse response, ObjectData data, BaseCloseableConnectorResult<?> result)
            throws IOException
    {
        try
        {
            ConnectorStatus status = result.getStatus();
            for (Payload payload : result.getPayloads())
            {
                byte[] bytes;
                try (InputStream in = payload.getData())
                {
                    bytes = in.readAllBytes();
                }
                response.getResults().add(new OperationResponse.Result(data, status.getStatusCode(),
                        status.getStatusMessage(), status.getOperationStatus(), payload.getMetadata(), bytes));
            }
        }
        finally
        {
            result.close();
        }
    }

    /**
     * Records a failure with the exception's message against the input document.
     */
    public static void addExceptionFailure(OperationResponse response, ObjectData data, Throwable exception)
    {
        response.getResults().add(new OperationResponse.Result(data, null, String.valueOf(exception.getMessage()),
                OperationStatus.FAILURE, null, new byte[0]));
    }
}
