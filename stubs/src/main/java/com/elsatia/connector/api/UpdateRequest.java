/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

/**
 * The input documents of one execution.
 */
public interface UpdateRequest extends Iterable<ObjectData>
{
}
