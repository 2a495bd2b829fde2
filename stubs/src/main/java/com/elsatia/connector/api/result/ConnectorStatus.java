/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api.result;

import com.elsatia.connector.api.OperationStatus;

/**
 * The status of a result.
 */
public interface ConnectorStatus
{
    /** The status when none is known: no code, no message, a failure. */
    ConnectorStatus UNKNOWN = new ConnectorStatus()
    {
        @Override
        public String getStatusCode()
        {
            return null;
        }

        @Override
        public String getStatusMessage()
        {
            return null;
        }

        @Override
        public OperationStatus getOperationStatus()
        {
            return OperationStatus.FAILURE;
        }
    };

    /**
     * @return the status code
     */
    String getStatusCode();

    /**
     * @return the status message
     */
    String getStatusMessage();

    /**
     * @return the outcome
     */
    OperationStatus getOperationStatus();
}
