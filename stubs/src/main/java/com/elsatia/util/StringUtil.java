/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Null-safe string helpers.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * @return true if the text is null, empty or white space only
     */
    public static boolean isBlank(String text)
    {
        return text == null || text.trim().isEmpty();
    }

    /**
     * @return true if both are null, or both are equal ignoring case
     */
    public static boolean equalsIgnoreCase(String first, String second)
    {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /**
     * @return the text in upper case (root locale), or null for null
     */
    public static String toUpperCase(String text)
    {
        return text == null ? null : text.toUpperCase(Locale.ROOT);
    }

    /**
     * Splits the text at each occurrence of the delimiter, taken literally; empty parts are kept.
     *
     * @return the parts, none for null text
     */
    public static List<String> fastSplit(String delimiter, String text)
    {
        List<String> parts = new ArrayList<>();
        if (text == null)
        {
            return parts;
        }
        int start = 0;
        for (int end = text.indexOf(delimiter); end >= 0; end = text.indexOf(delimiter, start))
        {
            parts.add(text.substring(start, end));
            start = end + delimiter.length();
        }
        parts.add(text.substring(start));
        return parts;
    }
}
