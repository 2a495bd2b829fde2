package com.elsatia.common.apache.http.auth;

import java.io.IOException;

/**
 * The {@code HttpAuthenticationException} identifies a HTTP Authentication failure. This exception is usually thrown
 * during the processing of an HTTP Request. At the end of the request, the connector framework will catch the
 * exception and deliver the error to the application level interface.
 * <br/><br/>
 * The difference between the {@code HttpAuthenticationException} and the framework level
 * {@code ConnectorAuthenticationException} is:
 * <ul>
 *     <li>the {@code ConnectorAuthenticationException} Exception is intended to be thrown from higher self-contained
 *     level</li>
 *     <li>the {@code HttpAuthenticationException} Exception is intended to be thrown from within the processing of an
 *     {@code HttpRequest}
 * </ul>
 * <br/><br/>
 * Generally speaking only the {@link com.elsatia.common.apache.http.auth.credentials.RenewableCredentials} should
 * throw this exception.
 */
public class HttpAuthenticationException extends IOException
{
    /**
     * Create an instance based off of an Exception Message
     *
     * @param message
     *      the exception message
     */
    public HttpAuthenticationException(String message)
    {
        // Extending IOException lets this be thrown from HttpResponseInterceptor.process and out
        // of the client's execute calls without wrapping. Only a message is kept; there is no
        // constructor taking a cause.
        super(message);
    }
}
