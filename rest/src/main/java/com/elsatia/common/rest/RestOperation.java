/*
 * Sends each document of an update request as its own HTTP call and records a result or a failure
 * for that document. For each one it resolves the URI from the base URL and an optional path,
 * builds an entity from the data, adds parameters and headers, executes through one RestClient and
 * adds every returned result to the response. Subclasses change the path, parameters, headers,
 * entity and whether a body is required through protected hooks. Each closeable entity is closed
 * after its own document, and the client after all of them.
 */
package com.elsatia.common.rest;

import com.elsatia.common.apache.http.entity.CloseableHttpEntity;
import com.elsatia.common.apache.http.entity.RepeatableInputStreamEntity;
import com.elsatia.common.apache.http.response.HttpResult;
import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.ObjectData;
import com.elsatia.connector.api.OperationResponse;
import com.elsatia.connector.api.ResponseUtil;
import com.elsatia.connector.api.UpdateRequest;
import com.elsatia.connector.util.BaseUpdateOperation;
import com.elsatia.util.CollectionUtil;
import com.elsatia.util.IOUtil;
import com.elsatia.util.StringUtil;
import com.elsatia.util.URLUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class RestOperation extends BaseUpdateOperation
{
    private static final String PATH_PROPERTY = "path";
    private static final String REQUEST_HEADERS_PROPERTY = "requestHeaders";
    public RestOperation(RestOperationConnection connection)
    {
        super(connection);
    }

    @Override
    protected final void executeUpdate(UpdateRequest request, OperationResponse operation)
    {
        // One client, and so one HTTP client and context, serves every document; the outer finally
        // closes it even if iteration itself throws.
        RestClient client = getConnection().getClient();
        try
        {
            for (ObjectData data : request)
            {
                // Declared outside the try so the finally below can close it whether the call
                // succeeded or failed.
                HttpEntity entity = null;
                try
                {
                    RequestBuilder httpRequest = client.createRequestBuilder(getUri(data));
                    entity = getEntity(data);

                    // A document with no data gives a null entity; if a body is required that
                    // fails the document, otherwise the request is sent without a body.
                    if (isRequestBodyRequired() && entity == null) {
                        throw new ConnectorException("The request body/payload is missing and it must be provided to ensure process execution is successful.");
                    } else {
                        httpRequest.setEntity(entity);
                    }

                    // parameters is an optional setter
                    for (Map.Entry<String, String> parameter : CollectionUtil.nullSafe(getParameters(data)))
                    {
                        httpRequest.addParameter(parameter.getKey(), parameter.getValue());
                    }

                    setRequestHeaders(httpRequest, data);

                    Iterable<HttpResult> results = client.execute(httpRequest);
                    // A null result set, possible from an overridden getHttpResults, is recorded
                    // as this document's failure.
                    if (results == null) {
                        throw new ConnectorException("unable to execute request");
                    }
                    for (HttpResult result : results)
                    {
                        // One response may add several results for the same document when the
                        // client splits it.
                        ResponseUtil.addResult(operation, data, result);
                    }
                }
                catch (Exception e)
                {
                    // Any exception, including a bad URI or an I/O error, is recorded for this
                    // document only, and the loop goes on to the next one.
                    ResponseUtil.addExceptionFailure(operation, data, e);
                }
                finally
                {
                    if (entity instanceof CloseableHttpEntity)
                    {
                        IOUtil.closeQuietly((CloseableHttpEntity)entity);
                    }
                }
            }
        }
        finally
        {
            IOUtil.closeQuietly(client);
        }
    }

    URI getUri(ObjectData data) throws MalformedURLException, URISyntaxException
    {
        URL baseURL = getConnection().getUrl();
        String path = getPath(data);
        // A null or blank path sends to the base URL itself; otherwise URLUtil.makeUrl combines
        // the base and the path.
        if (StringUtil.isBlank(path))
        {
            return baseURL.toURI();
        }
        return URLUtil.makeUrl(baseURL, path).toURI();
    }

    void setRequestHeaders(RequestBuilder httpRequest, ObjectData data)
    {
        for (Map.Entry<String, String> header : CollectionUtil.nullSafe(getHeaders(data)))
        {
            // Names are trimmed but values are not, and setHeader replaces an earlier header of
            // the same name, so the last duplicate wins.
            httpRequest.setHeader(header.getKey().trim(), header.getValue());
        }
    }

    /**
     * Allows sub classes to override <code>protected String getPath(ObjectData)</code> and <code>protected boolean isRequestBodyRequired()</code>.
     *
     * Also allows sub classes to change boolean if a request body is required or not.
     * If the value is changed to <code>true</code> and the request body is missing and error will be thrown.
     * <code>ConnectorException</code> is intercepted and handled in <code>protected final void executeUpdate(UpdateRequest request, OperationResponse operation)</code>
     */
    protected String getPath(ObjectData data)
    {
        // Read from the document's dynamic "path" property; getUri treats a missing value like a
        // blank one.
        return data.getDynamicProperties().get(PATH_PROPERTY);
    }

    protected Iterable<Map.Entry<String, String>> getParameters(ObjectData data)
    {
        // The default adds no query parameters; executeUpdate also wraps the result with nullSafe,
        // so an override may return null.
        return CollectionUtil.toIterable(Collections.<Map.Entry<String, String>>emptyIterator());
    }

    protected Iterable<Map.Entry<String, String>> getHeaders(ObjectData data)
    {
        // Headers are the entries of each document's custom "requestHeaders" operation property.
        return data.getDynamicOperationProperties().getCustomProperties(REQUEST_HEADERS_PROPERTY).entrySet();
    }

    protected HttpEntity getEntity(ObjectData data) throws IOException
    {
        // A size of zero or less means no body, shown to executeUpdate as a null entity.
        if (data.getDataSize() <= 0L)
        {
            return null;
        }

        // build entity with set content type or null
        ContentType contentType = getConnection().getEntityContentType();
        // This is an identity comparison, so only the MULTIPART_FORM_DATA constant itself selects
        // multipart; the default null content type goes to the else branch.
        if (contentType == ContentType.MULTIPART_FORM_DATA) {
            // The document's unique id names the single binary part, which is sent under the field
            // name "file".
            String fileName = data.getUniqueId().toString();
            return MultipartEntityBuilder.create()
                    .addBinaryBody("file", data.getData(), ContentType.DEFAULT_BINARY, fileName)
                    .build();
        } else {
            // The data is streamed with its known size; the content type may be null.
            return new RepeatableInputStreamEntity(data.getData(), data.getDataSize(), contentType);
        }
    }

    @Override
    public RestOperationConnection getConnection()
    {
        // The constructor accepts only a RestOperationConnection, so this cast matches what was
        // passed in.
        return (RestOperationConnection)super.getConnection();
    }

    protected boolean isRequestBodyRequired() {
        // Default false: documents without data are sent with no body instead of failing.
        return false;
    }
}
