/*
 * Checks that HttpResultFactory splits a JSON root array into one payload per element, and that
 * HttpResponseUtil detects JSON when the entity has no known length. The split helper wraps a
 * plain BasicHttpResponse as a CloseableHttpResponse, builds the result with splitting on and
 * reads each payload as UTF-8.
 */
package com.elsatia.common.apache.http.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.PayloadMetadata;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.Test;

class HttpResultFactoryTest
{
    @Test
    void splitsAJsonRootArrayIntoOnePayloadPerElement() throws Exception
    {
        // Array elements come back without the spaces they had inside the array. A root object
        // comes back exactly as sent, and an empty array gives a single empty payload.
        assertEquals(List.of("{\"a\":[1,2]}", "3", "\"x\""), split("[ {\"a\": [1, 2]}, 3, \"x\" ]"));
        assertEquals(List.of("{\"a\": 1}"), split("{\"a\": 1}"));
        assertEquals(List.of(""), split(" [ ] "));
    }

    @Test
    void recognisesJsonOfUnknownLength()
    {
        BasicHttpEntity chunked = new BasicHttpEntity();
        chunked.setContentType("application/json; charset=UTF-8");
        // A chunked BasicHttpEntity reports no content length, so only the content type with its
        // charset parameter can mark the response as JSON.
        chunked.setChunked(true);
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(chunked);
        assertTrue(HttpResponseUtil.isJson(response));
    }

    /**
     * Splits a 200 application/json response with split on, as the library's callers do.
     */
    private static List<String> split(String json) throws Exception
    {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        // BasicHttpResponse does not implement CloseableHttpResponse, so a dynamic proxy forwards
        // every call to it and turns close into a no-op.
        CloseableHttpResponse closeable = (CloseableHttpResponse) Proxy.newProxyInstance(
                HttpResultFactoryTest.class.getClassLoader(), new Class<?>[] { CloseableHttpResponse.class },
                (proxy, method, arguments) -> method.getName().equals("close") ? null : method.invoke(response, arguments));

        ResponseProperties properties = new ResponseProperties();
        properties.setContentType(ContentType.APPLICATION_JSON);
        properties.setSplitResponse(true);
        List<String> payloads = new ArrayList<>();
        // Every payload is read inside the try, before the result is closed.
        try (HttpResult result = HttpResultFactory.createFactory(PayloadMetadata::new, properties).create(closeable))
        {
            for (Payload payload : result.getPayloads())
            {
                payloads.add(new String(payload.getData().readAllBytes(), "UTF-8"));
            }
        }
        return payloads;
    }
}
