/*
 * Builds results for JSON responses, splitting a root array into separate payloads only when the
 * properties ask for splitting and the response has an entity; otherwise it defers to the simple
 * factory's result.
 */
package com.elsatia.common.apache.http.response;

import com.elsatia.connector.api.PayloadMetadataFactory;

import org.apache.http.client.methods.CloseableHttpResponse;

public class JsonHttpResultFactory extends SimpleHttpResultFactory {
    JsonHttpResultFactory(PayloadMetadataFactory metadataFactory, ResponseProperties responseMetadata) {
        super(metadataFactory, responseMetadata);
    }

    @Override
    public HttpResult create(CloseableHttpResponse response) {
        if (!HttpResponseUtil.isResponseEntityNull(response) && getResponseProperties().isSplitResponse()) {
            return new JsonRootSplitHttpResult(response, getPayloadMetadataFactory());
        } else {
            return super.create(response);
        }
    }
}
