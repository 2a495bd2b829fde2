/*
 * Retries a request only when it failed with an HttpAuthenticationException, up to a set number of
 * retries, two by default.
 */
package com.elsatia.common.rest;

import com.elsatia.common.apache.http.auth.HttpAuthenticationException;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class RestRetryHandler implements HttpRequestRetryHandler
{
    private static final int DEFAULT_MAX_RETRIES = 2;
    private final int _maxRetries;

    public RestRetryHandler()
    {
        _maxRetries = DEFAULT_MAX_RETRIES;
    }

    public RestRetryHandler(int maxRetries)
    {
        _maxRetries = maxRetries;
    }

    public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
    {
        // Apache counts executions from 1, so with the default 2 a third failure stops: at most
        // three attempts, and no other IOException is ever retried.
        return exception instanceof HttpAuthenticationException && executionCount <= _maxRetries;
    }
}
