package com.elsatia.common.apache.http.response;

import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.PayloadMetadata;
import com.elsatia.connector.api.PayloadMetadataFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;

/**
 * A {@code SimpleHttpResult} is a {@link HttpResult} that
 * creates a single payload for the content of the HTTP response.
 *
 */
public class SimpleHttpResult extends HttpResult {
	
	private static final String RESPONSE_HEADER_ID = "response";

	protected final PayloadMetadataFactory _metadataFactory;
	
	/**
	 * Creates a new instance with the provided {@code response}
	 * and an optional meta data factory.
	 * 
	 * @param response the HTTP response
	 * @param metadataFactory the factory for payload meta data, may be {@code null}
	 */
	public SimpleHttpResult(CloseableHttpResponse response, PayloadMetadataFactory metadataFactory) {
		super(response);
		_metadataFactory = metadataFactory;
	}
	
	@Override
	public Iterable<Payload> getPayloads() throws IOException {
        // Always exactly one payload for the whole response; its metadata is null when no factory
        // was given.
        return Collections.singletonList(HttpResponseUtil.toPayload(getSource(), getMetadata()));
	}
	
	/**
	 * Creates a new {@link PayloadMetadata} instance from this instance's
	 * {@link PayloadMetadataFactory}, tracking the response headers.
	 * 
	 * @see #_metadataFactory
	 * @return meta data for the current payload, or {@code null} if there is no factory
	 */
	protected PayloadMetadata getMetadata() {
		PayloadMetadata metadata = null;
		// Without a factory, headers are never read and no metadata is built.
		if(_metadataFactory != null) {
			metadata = _metadataFactory.createMetadata();
			Map<String, String> headers = new HashMap<String, String>();
			// Repeated header names keep only the last value, because each put replaces the
			// earlier entry, so response header order decides which value survives.
			for(Header header : getSource().getAllHeaders()) {
				headers.put(header.getName(), header.getValue());
			}
			// A fresh map is tracked per call under the single "response" group id.
			metadata.setTrackedGroupProperties(RESPONSE_HEADER_ID, headers);
		}
		return metadata;
	}

}
