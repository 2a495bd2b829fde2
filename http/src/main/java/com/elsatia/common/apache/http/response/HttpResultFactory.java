/*
 * Picks how an HTTP response becomes a connector result, based on ResponseProperties. Every
 * createFactory overload ends in the ResponseProperties variant, which returns the JSON factory
 * when the content type's MIME type equals application/json, ignoring case, and the simple factory
 * otherwise; the chosen factory keeps the metadata factory and properties for its later create
 * calls.
 */
package com.elsatia.common.apache.http.response;

import com.elsatia.connector.api.PayloadMetadataFactory;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;

public abstract class HttpResultFactory {
    private final PayloadMetadataFactory _payloadMetadataFactory;
    private final ResponseProperties _responseProperties;

    HttpResultFactory(PayloadMetadataFactory payloadMetadataFactory, ResponseProperties responseProperties) {
        _payloadMetadataFactory = payloadMetadataFactory;
        _responseProperties = responseProperties;
    }

    public static HttpResultFactory createFactory(PayloadMetadataFactory metadataFactory) {
        return createFactory(metadataFactory, new ResponseProperties());
    }

    /**
     * Only the entity's content type header is read here; the body is left unread.
     */
    public static HttpResultFactory createFactory(PayloadMetadataFactory metadataFactory, CloseableHttpResponse response) {
        ResponseProperties responseMetadata = createMetadataFromResponse(response);
        return createFactory(metadataFactory, responseMetadata);
    }

    public static HttpResultFactory createFactory(PayloadMetadataFactory metadataFactory, ResponseProperties responseProperties) {
        // A null argument is replaced with default properties, which hold no content type and
        // leave splitting off.
        if (responseProperties == null) {
            responseProperties = new ResponseProperties();
        }

        // For example, "application/json; charset=UTF-8" has MIME type application/json and gets
        // the JSON factory, while "text/plain" gets the simple one.
        if (HttpResponseUtil.isMimeTypeMatching(responseProperties.getContentType(), ContentType.APPLICATION_JSON)){
            return new JsonHttpResultFactory(metadataFactory, responseProperties);
        } else {
            return new SimpleHttpResultFactory(metadataFactory, responseProperties);
        }
    }

    private static ResponseProperties createMetadataFromResponse(CloseableHttpResponse response) {
        ResponseProperties responseMetadata = new ResponseProperties();
        responseMetadata.setContentType(ContentType.getLenient(response.getEntity()));
        return responseMetadata;
    }

    /**
     * Creates a new result data for response.
     * @param response
     *              the http response.
     * @return a new {@link HttpResult}.
     */
    public abstract HttpResult create(CloseableHttpResponse response);

    PayloadMetadataFactory getPayloadMetadataFactory() {
        return _payloadMetadataFactory;
    }

    ResponseProperties getResponseProperties() {
        return _responseProperties;
    }
}
