/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

/**
 * The host's own configuration.
 */
public class AtomConfig
{
    private final AtomProxyConfig _proxyConfig;

    /**
     * @param proxyConfig the host's proxy settings
     */
    public AtomConfig(AtomProxyConfig proxyConfig)
    {
        _proxyConfig = proxyConfig;
    }

    /**
     * @return the host's proxy settings
     */
    public AtomProxyConfig getProxyConfig()
    {
        return _proxyConfig;
    }
}
