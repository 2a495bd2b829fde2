/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util;

/**
 * Object helpers.
 */
public final class ObjectUtil
{
    private ObjectUtil()
    {
    }

    /**
     * @return the value, or the default value when it is null
     */
    public static <T> T defaultIfNull(T value, T defaultValue)
    {
        return value == null ? defaultValue : value;
    }
}
