/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers.
 */
public final class URLUtil
{
    private URLUtil()
    {
    }

    /**
     * Joins the path under the base URL's path with one slash between them. A query string in the
     * path is kept, and so is one on the base URL.
     *
     * @return the joined URL
     * @throws MalformedURLException if the result is not a URL
     */
    public static URL makeUrl(URL base, String path) throws MalformedURLException
    {
        String basePath = base.getPath().endsWith("/") ? base.getPath() : base.getPath() + "/";
        String file = basePath + (path.startsWith("/") ? path.substring(1) : path);
        if (base.getQuery() != null)
        {
            file += (file.contains("?") ? "&" : "?") + base.getQuery();
        }
        return new URL(base, file);
    }
}
