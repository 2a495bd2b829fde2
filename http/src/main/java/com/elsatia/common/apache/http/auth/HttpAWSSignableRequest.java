package com.elsatia.common.apache.http.auth;

import com.elsatia.common.apache.http.request.HttpRequestUtil;
import com.elsatia.common.aws.AWSCredentials;
import com.elsatia.common.aws.AWSSignableRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.client.protocol.HttpClientContext;

/**
 * Adapts an Apache HttpRequest to AWSSignableRequest. Headers added here go straight onto the
 * wrapped request, so they are sent with it.
 */
public class HttpAWSSignableRequest implements AWSSignableRequest {

    /** The request being executed */
    private final HttpRequest _request;

    /** The timestamp when this signable request was created */
    private final long _timestamp;

    /** Credentials that will be used to sign the request */
    private final AWSCredentials _credentials;

    /** The Request's context used to resolve the absolute URL */
    private final HttpClientContext _context;

    /**
     * This Signing Key
     */
    private String _signingKey;

    /**
     * Constructor
     * @param request
     *              The request to sign
     * @param creds
     *              The credentials to use to sign the request
     * @param context
     *              The Request's context used to resolve the absolute URL
     */
    public HttpAWSSignableRequest(HttpRequest request, AWSCredentials creds, HttpClientContext context) {
        // Captured once at construction, so getTimeStamp always returns the creation time rather
        // than the moment of signing.
        _timestamp = System.currentTimeMillis();
        _request = request;
        _credentials = creds;
        _context = context;
    }

    @Override
    public void sign(String signingKey) {
        // The key is only stored for getSigningKey; the request itself is not changed here.
        _signingKey = signingKey;
    }

    @Override
    public void addHeader(String key, String value) {
        _request.addHeader(key, value);
    }

    @Override
    public AWSCredentials getCredentials() {
        return _credentials;
    }

    @Override
    public String getMethod() {
        return _request.getRequestLine().getMethod();
    }

    @Override
    public String getUrl() {
        try {
            return HttpRequestUtil.getAbsoluteURI(_request, _context).toString();
        } catch (URISyntaxException e) {
            // Wraps the checked URISyntaxException so callers of getUrl need not declare it.
            throw new IllegalArgumentException("Invalid received from request", e);
        }
    }

    @Override
    public Map<String,Object> getHeaders() {
        return headerArrayToMap(_request.getAllHeaders());
    }

    @Override
    public long getTimeStamp() {
        return _timestamp;
    }

    @Override
    public InputStream getPayload() throws IOException {
        return HttpRequestUtil.getContent(_request);
    }

    @Override
    public String getSigningKey() {
        return _signingKey;
    }

    private Map<String,Object> headerArrayToMap(Header[] headers) {
        final Map<String,Object> headerMap = new HashMap<String,Object>();

        // Duplicate header names collapse to one entry, and the last value in request order wins.
        for (Header header : headers) {
            headerMap.put(header.getName(), header.getValue());
        }

        return headerMap;
    }
}
