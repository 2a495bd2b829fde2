/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

/**
 * An operation that the host executes on a batch of input documents.
 */
public interface Operation
{
    /**
     * Executes the operation, recording a result or failure for each input document.
     *
     * @param request the input documents
     * @param response where the results are recorded
     */
    void execute(UpdateRequest request, OperationResponse response);
}
