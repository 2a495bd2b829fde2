/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util;

import java.util.Collections;
import java.util.Iterator;

/**
 * Collection helpers.
 */
public final class CollectionUtil
{
    private CollectionUtil()
    {
    }

    /**
     * @return the iterable, or an empty one for null
     */
    public static <T> Iterable<T> nullSafe(Iterable<T> iterable)
    {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }

    /**
     * @return an iterable that hands out the given iterator
     */
    public static <T> Iterable<T> toIterable(Iterator<T> iterator)
    {
        return () -> iterator;
    }
}
