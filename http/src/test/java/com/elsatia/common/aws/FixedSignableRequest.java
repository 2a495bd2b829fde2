/*
 * Holds each part of a signable request exactly as given and records the value AWSV4Signer passes
 * to sign. Tests can then read the Authorization value back through getSigningKey without sending
 * anything.
 */
package com.elsatia.common.aws;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * A signable request with a fixed time, for checking signatures (also from rest's tests).
 */
public class FixedSignableRequest implements AWSSignableRequest
{
    private final AWSCredentials _credentials;
    private final String _method;
    private final String _url;
    /**
     * This is the caller's own map: addHeader writes into it, so after signing it also holds
     * X-Amz-Date.
     */
    private final Map<String, Object> _headers;
    private final long _timestamp;
    private final HttpEntity _body;
    /**
     * Null until sign is called.
     */
    private String _signingKey;

    public FixedSignableRequest(AWSCredentials credentials, String method, String url, Map<String, Object> headers,
                                long timestamp, HttpEntity body)
    {
        _credentials = credentials;
        _method = method;
        _url = url;
        _headers = headers;
        _timestamp = timestamp;
        _body = body;
    }

    @Override
    public void sign(String signingKey)
    {
        _signingKey = signingKey;
    }

    @Override
    public void addHeader(String key, String value)
    {
        _headers.put(key, value);
    }

    @Override
    public AWSCredentials getCredentials()
    {
        return _credentials;
    }

    @Override
    public String getMethod()
    {
        return _method;
    }

    @Override
    public String getUrl()
    {
        return _url;
    }

    @Override
    public Map<String, Object> getHeaders()
    {
        return _headers;
    }

    @Override
    public long getTimeStamp()
    {
        return _timestamp;
    }

    @Override
    public InputStream getPayload() throws IOException
    {
        // For a repeatable entity such as ByteArrayEntity, each call gives a stream from the start
        // of the body; the signer reads that stream to its end and closes it.
        return _body == null ? null : _body.getContent();
    }

    @Override
    public String getSigningKey()
    {
        return _signingKey;
    }
}
