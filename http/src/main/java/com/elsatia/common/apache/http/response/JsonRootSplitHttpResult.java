package com.elsatia.common.apache.http.response;

import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.PayloadMetadata;
import com.elsatia.connector.api.PayloadMetadataFactory;
import com.elsatia.connector.api.PayloadUtil;
import com.elsatia.util.IOUtil;
import com.elsatia.util.StreamUtil;
import com.elsatia.util.json.splitter.JsonRootArraySplitter;

import java.io.IOException;
import java.util.Collections;

import org.apache.http.client.methods.CloseableHttpResponse;

/**
 * A splittable result that will accept a JSON Root array response and split it.
 * It will return the full response body as a payload if it was not in the form of a Root array.
 * and If the response is empty, it will return a single empty payload.
 * */

public class JsonRootSplitHttpResult extends SimpleHttpResult {
    private JsonRootArraySplitter _splitter;

    public JsonRootSplitHttpResult(CloseableHttpResponse response, PayloadMetadataFactory metadataFactory) {
        super(response, metadataFactory);
    }

    @Override
    public Iterable<Payload> getPayloads() throws IOException {
        PayloadMetadata metadata = getMetadata();

        if (HttpResponseUtil.isResponseEntityNull(getSource())) {
            // Callers always get at least one payload: a missing entity, or an array with no
            // elements, yields one empty payload.
            return Collections.<Payload>singletonList(PayloadUtil.toPayload(StreamUtil.EMPTY_STREAM, metadata));
        }

        // Kept in a field so close can release it along with the response.
        _splitter = new JsonRootArraySplitter(getSource().getEntity().getContent(), metadata);

        if (!_splitter.iterator().hasNext()) {
            return Collections.<Payload>singletonList(PayloadUtil.toPayload(StreamUtil.EMPTY_STREAM, metadata));
        }

        return _splitter;
    }

    @Override
    public void close() throws IOException {
        // _splitter is still null here if getPayloads was never called.
        IOUtil.closeQuietly(getSource(), _splitter);
    }
}
