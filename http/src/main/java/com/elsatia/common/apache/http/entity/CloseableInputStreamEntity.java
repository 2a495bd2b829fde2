package com.elsatia.common.apache.http.entity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;

/**
 * An {@link InputStreamEntity} that implements {@link java.io.Closeable} interface.
 * Use this class as a replacement to {@link InputStreamEntity} to be able to fully handle streamed request content.
 */
public class CloseableInputStreamEntity extends InputStreamEntity implements CloseableHttpEntity {

    public CloseableInputStreamEntity(InputStream input, long length, ContentType contentType) {
        super(input, length, contentType);
    }

    @Override
    public void close() throws IOException {
        // Closes the stream given to the constructor, because InputStreamEntity returns that same
        // stream from getContent.
        getContent().close();
    }
}
