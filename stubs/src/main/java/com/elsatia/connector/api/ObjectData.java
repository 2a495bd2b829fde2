/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * One input document: its data, its id and its document properties.
 */
public class ObjectData
{
    private final String _uniqueId;
    private final byte[] _data;
    private final PropertyMap _properties;

    /**
     * @param uniqueId the document's id
     * @param data the document's data
     * @param properties the document's dynamic properties (such as path) and dynamic operation
     *        properties (such as requestHeaders.Name)
     */
    public ObjectData(String uniqueId, byte[] data, PropertyMap properties)
    {
        _uniqueId = uniqueId;
        _data = data;
        _properties = properties;
    }

    /**
     * @return a new stream of the whole data
     */
    public InputStream getData()
    {
        return new ByteArrayInputStream(_data);
    }

    /**
     * @return the size of the data in bytes
     */
    public long getDataSize()
    {
        return _data.length;
    }

    /**
     * @return the document's id
     */
    public String getUniqueId()
    {
        return _uniqueId;
    }

    /**
     * @return the document's dynamic properties
     */
    public Map<String, String> getDynamicProperties()
    {
        return _properties;
    }

    /**
     * @return the document's dynamic operation properties
     */
    public PropertyMap getDynamicOperationProperties()
    {
        return _properties;
    }
}
