/*
 * Wraps an Apache HTTP client with a fixed HTTP method, a shared execution context and a payload
 * metadata factory. Callers first get a request builder for a URI from createRequestBuilder, then
 * pass it to execute, which sends it and turns the response into an iterable of HttpResult. The
 * public constructor takes all four parts from a RestOperationConnection, and the package
 * constructor checks them. close releases the wrapped client.
 */
package com.elsatia.common.rest;

import com.elsatia.common.apache.http.response.HttpResult;
import com.elsatia.common.apache.http.response.SimpleHttpResult;
import com.elsatia.connector.api.PayloadMetadataFactory;
import com.elsatia.util.Args;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.HttpContext;

public class RestClient implements Closeable
{
    private final CloseableHttpClient _client;
    private final String _method;
    private final HttpContext _context;
    private final PayloadMetadataFactory _metadataFactory;

    public RestClient(RestOperationConnection connection)
    {
        // The connection's context is cast to PayloadMetadataFactory, so a context that does not
        // implement it fails here with ClassCastException.
        this(connection.getHttpClient(), connection.getHttpMethod(), connection.getHttpContext(), (PayloadMetadataFactory)connection.getContext());
    }

    RestClient(CloseableHttpClient client, String method, HttpContext context, PayloadMetadataFactory metadataFactory)
    {
        _client = Args.notNull(client, "Http Client");
        _method = Args.notBlank(method, "Http Method");
        _context = Args.notNull(context, "Http Context");
        // Unlike the other three arguments this one is not checked, so it may be null and is
        // passed as is to each SimpleHttpResult.
        _metadataFactory = metadataFactory;
    }

    @Override
    public void close() throws IOException
    {
        // When pooling is enabled the client was built with a shared connection manager, and
        // Apache then leaves that pool open on close.
        _client.close();
    }

    public RequestBuilder createRequestBuilder(URI uri)
    {
        // Each builder starts with only the configured method, e.g. "POST", and the URI; the
        // caller adds the entity, parameters and headers afterwards.
        return RequestBuilder.create(_method).setUri(uri);
    }

    public Iterable<HttpResult> execute(RequestBuilder request) throws IOException
    {
        HttpUriRequest httpRequest = request.build();
        // Every request sent through this client reuses the same context, with its credentials,
        // preferred schemes and any preemptive auth cache.
        CloseableHttpResponse response = _client.execute(httpRequest, _context);
        return getHttpResults(response);
    }

    protected Iterable<HttpResult> getHttpResults(CloseableHttpResponse response)
    {
        // The whole response becomes one result and is not closed here; subclasses may override
        // this to split one response into several results.
        return Collections.singletonList(new SimpleHttpResult(response, _metadataFactory));
    }
}
