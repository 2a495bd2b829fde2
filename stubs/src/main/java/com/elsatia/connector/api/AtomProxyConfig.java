/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

/**
 * The host's proxy settings, read from the properties enabled, host, port, nonProxyHosts,
 * authentication, user and password.
 */
public class AtomProxyConfig
{
    private final PropertyMap _properties;

    /**
     * @param properties the proxy settings
     */
    public AtomProxyConfig(PropertyMap properties)
    {
        _properties = properties;
    }

    /**
     * @return true if requests go through the proxy
     */
    public boolean isProxyEnabled()
    {
        return _properties.getBooleanProperty("enabled", false);
    }

    /**
     * @return true if the proxy takes a user and password
     */
    public boolean isAuthenticationEnabled()
    {
        return _properties.getBooleanProperty("authentication", false);
    }

    /**
     * @return the proxy's host
     */
    public String getProxyHost()
    {
        return _properties.getProperty("host");
    }

    /**
     * @return the proxy's port, as text
     */
    public String getProxyPort()
    {
        return _properties.getProperty("port");
    }

    /**
     * @return the proxy user
     */
    public String getProxyUser()
    {
        return _properties.getProperty("user");
    }

    /**
     * @return the proxy password
     */
    public String getProxyPassword()
    {
        return _properties.getProperty("password");
    }

    /**
     * @return the hosts reached without the proxy, separated by |, with * as a wild card
     */
    public String getNonProxyHostsString()
    {
        return _properties.getProperty("nonProxyHosts");
    }
}
