/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

/**
 * Creates payload metadata.
 */
public interface PayloadMetadataFactory
{
    /**
     * @return new, empty metadata
     */
    PayloadMetadata createMetadata();
}
