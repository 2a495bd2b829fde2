/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The results of one execution, in the order they were recorded.
 */
public class OperationResponse
{
    private final List<Result> _results = new ArrayList<>();

    /**
     * @return the recorded results
     */
    public List<Result> getResults()
    {
        return _results;
    }

    /**
     * One payload, or one failure, recorded against an input document.
     */
    public static class Result
    {
        private final ObjectData _input;
        private final String _statusCode;
        private final String _statusMessage;
        private final OperationStatus _status;
        private final PayloadMetadata _metadata;
        private final byte[] _payload;

        Result(ObjectData input, String statusCode, String statusMessage, OperationStatus status,
               PayloadMetadata metadata, byte[] payload)
        {
            _input = input;
            _statusCode = statusCode;
            _statusMessage = statusMessage;
            _status = status;
            _metadata = metadata;
            _payload = payload;
        }

        /**
         * @return the input document
         */
        public ObjectData getInput()
        {
            return _input;
        }

        /**
         * @return the status code, null for a failure
         */
        public String getStatusCode()
        {
            return _statusCode;
        }

        /**
         * @return the status message
         */
        public String getStatusMessage()
        {
            return _statusMessage;
        }

        /**
         * @return the outcome
         */
        public OperationStatus getStatus()
        {
            return _status;
        }

        /**
         * @return the payload's metadata, or null
         */
        public PayloadMetadata getMetadata()
        {
            return _metadata;
        }

        /**
         * @return the payload as UTF-8 text, empty for a failure
         */
        public String getPayloadText()
        {
            return new String(_payload, StandardCharsets.UTF_8);
        }
    }
}
