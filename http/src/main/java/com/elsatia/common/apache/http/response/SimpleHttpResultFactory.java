/*
 * Wraps each HTTP response in a SimpleHttpResult, which turns the whole response body into a
 * single payload, using the metadata factory held by the base factory.
 */
package com.elsatia.common.apache.http.response;

import com.elsatia.connector.api.PayloadMetadataFactory;

import org.apache.http.client.methods.CloseableHttpResponse;

class SimpleHttpResultFactory extends HttpResultFactory {

	SimpleHttpResultFactory(PayloadMetadataFactory payloadMetadataFactory, ResponseProperties responseProperties) {
		super(payloadMetadataFactory, responseProperties);
	}

	@Override
	public HttpResult create(CloseableHttpResponse response) {
		// If that metadata factory is null, the result passes null metadata, so the response
		// headers are not recorded on the payload.
		return new SimpleHttpResult(response, getPayloadMetadataFactory());
	}

}
