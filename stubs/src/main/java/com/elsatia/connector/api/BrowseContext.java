/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

/**
 * What the host hands a connector: the operation's type and the connection's settings.
 */
public class BrowseContext
{
    private final String _customOperationType;
    private final PropertyMap _connectionProperties;

    /**
     * @param customOperationType the operation's custom type
     * @param connectionProperties the connection's settings
     */
    public BrowseContext(String customOperationType, PropertyMap connectionProperties)
    {
        _customOperationType = customOperationType;
        _connectionProperties = connectionProperties;
    }

    /**
     * @return the operation's custom type
     */
    public String getCustomOperationType()
    {
        return _customOperationType;
    }

    /**
     * @return the connection's settings
     */
    public PropertyMap getConnectionProperties()
    {
        return _connectionProperties;
    }
}
