package com.elsatia.common.aws;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A request that {@link AWSV4Signer} can sign.
 */
public interface AWSSignableRequest
{
    /**
     * Takes the signature: the whole Authorization header value.
     *
     * @param signingKey
     *      the Authorization header value
     */
    void sign(String signingKey);

    /**
     * Adds a header to the request that is sent.
     *
     * @param key
     *      the header name
     * @param value
     *      the header value
     */
    void addHeader(String key, String value);

    /**
     * @return the credentials that sign the request
     */
    AWSCredentials getCredentials();

    /**
     * @return the HTTP method
     */
    String getMethod();

    /**
     * @return the absolute URL of the request
     */
    String getUrl();

    /**
     * @return the request's headers by name
     */
    Map<String, Object> getHeaders();

    /**
     * @return the time of the request, in milliseconds since the epoch
     */
    long getTimeStamp();

    /**
     * @return the request's body, or null when it has none
     * @throws IOException
     *      if the body cannot be read
     */
    InputStream getPayload() throws IOException;

    /**
     * @return the value given to {@link #sign(String)}
     */
    String getSigningKey();
}
