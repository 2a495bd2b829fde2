/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

/**
 * The outcome of one result.
 */
public enum OperationStatus
{
    SUCCESS, APPLICATION_ERROR, FAILURE
}
