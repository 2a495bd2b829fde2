/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Properties tracked with a payload, in named groups.
 */
public class PayloadMetadata
{
    private final Map<String, Map<String, String>> _trackedGroups = new LinkedHashMap<>();

    /**
     * Tracks the properties under the group, replacing those it held.
     */
    public void setTrackedGroupProperties(String group, Map<String, String> properties)
    {
        _trackedGroups.put(group, properties);
    }

    /**
     * @return the tracked properties by group
     */
    public Map<String, Map<String, String>> getTrackedGroups()
    {
        return _trackedGroups;
    }
}
