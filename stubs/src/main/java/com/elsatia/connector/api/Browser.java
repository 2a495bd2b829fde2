/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

/**
 * Browses a connector's object types.
 */
public interface Browser
{
}
