package com.elsatia.common.apache.http.request;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.util.Args;

public class HttpRequestUtil {

    private HttpRequestUtil() {
    }

    /** The list of HTTP methods that do not support payload. */
    private static final Set<String> NO_PAYLOAD_HTTP_METHODS = new HashSet<>(Arrays.asList("GET", "HEAD", "DELETE"));

    /**
     * Get the resolved {@link URI} of the request.
     * @param request
     *              The HTTP Request.
     * @param context
     *              The Request's context holding the target host and redirect locations
     * @return The {@link URI} Object representing the full URI.
     * @throws URISyntaxException
     *                          If the URI is malformed;
     */
    public static URI getAbsoluteURI(HttpRequest request, HttpClientContext context) throws URISyntaxException
    {
        if (request == null)
        {
            return null;
        }

        // Throws URISyntaxException when the request line does not hold a valid URI.
        final URI requestURI = new URI(request.getRequestLine().getUri());

        // With no context there is no target host, so a relative request URI cannot gain a scheme
        // or host.
        final HttpHost host = context == null ? null : context.getTargetHost();
        final List<URI> redirectLocations = context == null ? null : context.getRedirectLocations();

        // A relative request URI takes its scheme and host from the target host, and redirects
        // recorded in the context are reflected in the result.
        return URIUtils.resolve(requestURI, host, redirectLocations);
    }

    /**
     * Get the content/payload of a request without disturbing the Request entity
     *
     * @param request
     *      the HTTP Request whose payload/content needs to be found
     * @return
     *      an InputStream instance that shall be used to access the orginal request's payload/content
     * @throws IOException
     *      if there was an error in accessing the payload/content
     */
    public static InputStream getContent(HttpRequest request) throws IOException {

        if (request == null) {
            return null;
        }

        // The result is null when the request has no body: either the request type encloses no
        // entity, or no entity was set.
        HttpEntity entity = getEntity(request);
        return  entity == null ? null : entity.getContent();
    }

    /**
     * Get the entity of a request
     *
     * @param request
     *      the HTTP Request whose entity needs to be found
     * @return
     *      instance of {@link HttpEntity}
     */
    public static HttpEntity getEntity(HttpRequest request) {
        if (request == null) {
            return null;
        }
        if (request instanceof HttpEntityEnclosingRequest) {
            return ((HttpEntityEnclosingRequest) request).getEntity();

        }
        return null;
    }

    /**
     * Checks whether the request for the given HTTP method supports a payload or not.
     * @param httpMethod
     *              The HTTP method.
     * @return
     *              True indicates a payload is supported, else false.
     */
    public static boolean isRequestPayloadSupported(String httpMethod){
        Args.notBlank(httpMethod, "Http method");
        // The check is case-sensitive: "GET" reports no payload, but "get" reports one. A blank
        // method throws IllegalArgumentException.
        return !NO_PAYLOAD_HTTP_METHODS.contains(httpMethod);
    }
}
