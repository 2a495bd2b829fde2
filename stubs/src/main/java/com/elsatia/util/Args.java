/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util;

/**
 * Argument checks.
 */
public final class Args
{
    private Args()
    {
    }

    /**
     * @return the argument
     * @throws IllegalArgumentException if it is null
     */
    public static <T> T notNull(T argument, String name)
    {
        if (argument == null)
        {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return argument;
    }

    /**
     * @return the argument
     * @throws IllegalArgumentException if it is null, empty or white space only
     */
    public static String notBlank(String argument, String name)
    {
        if (StringUtil.isBlank(argument))
        {
            throw new IllegalArgumentException(name + " may not be blank");
        }
        return argument;
    }
}
