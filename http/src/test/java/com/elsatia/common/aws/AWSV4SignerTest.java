/*
 * Runs AWSV4Signer on requests that hold only a Host header, a constant timestamp and fixed
 * credentials, while the method, URL and optional body vary. Each test compares the Authorization
 * values that the signer hands to FixedSignableRequest.
 */
package com.elsatia.common.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.elsatia.common.apache.http.entity.RepeatableInputStreamEntity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;

class AWSV4SignerTest
{
    private static final AWSCredentials EXAMPLE_CREDENTIALS =
            new AWSCredentials("service", "us-east-1", "AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY");

    @Test
    void signsAwsPublishedExample() throws Exception
    {
        // SignedHeaders lists x-amz-date although the helper sets only Host, because sign adds
        // that header before it reads the map.
        assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/service/aws4_request, "
                        + "SignedHeaders=host;x-amz-date, "
                        + "Signature=5fa00fa31553b73ebf1942676e86291e8372ff2a2260956d9b8aae1d763fbf31",
                sign("GET", "https://example.amazonaws.com/", null));
    }

    @Test
    void signsQueryInSortedEncodedOrder() throws Exception
    {
        String sorted = sign("GET", "https://example.amazonaws.com/?a=%2F&b=2", null);
        // Query order and the encoding of '/' do not change the signature; a doubly encoded slash
        // or a missing query does.
        assertEquals(sorted, sign("GET", "https://example.amazonaws.com/?b=2&a=/", null));
        assertNotEquals(sorted, sign("GET", "https://example.amazonaws.com/?a=%252F&b=2", null));
        assertNotEquals(sorted, sign("GET", "https://example.amazonaws.com/", null));
    }

    @Test
    void signsBodyHashAndLeavesBodyWhole() throws Exception
    {
        // Length 7 is the byte count of the JSON text, so the whole body is read into the entity.
        HttpEntity body = new RepeatableInputStreamEntity(
                new ByteArrayInputStream("{\"a\":1}".getBytes(StandardCharsets.UTF_8)), 7, null);
        String signed = sign("POST", "https://example.amazonaws.com/", body);

        assertNotEquals(sign("POST", "https://example.amazonaws.com/", null), signed);
        // Hashing read and closed one stream from getContent, yet the entity still gives the full
        // body, and a third signing gives the same signature.
        assertEquals("{\"a\":1}", EntityUtils.toString(body));
        assertEquals(signed, sign("POST", "https://example.amazonaws.com/", body));
    }

    /**
     * Signs a request holding only the Host header at AWS's example time, 2015-08-30T12:36:00Z.
     */
    private static String sign(String method, String url, HttpEntity body) throws AWSSignatureException
    {
        Map<String, Object> headers = new LinkedHashMap<>();
        headers.put("Host", "example.amazonaws.com");
        FixedSignableRequest request = new FixedSignableRequest(EXAMPLE_CREDENTIALS, method, url, headers, 1440938160000L, body);
        AWSV4Signer.sign(request);
        return request.getSigningKey();
    }
}
