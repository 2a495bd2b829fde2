package com.elsatia.common.apache.http.entity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

/**
 * A repeatable replacement for {@link CloseableInputStreamEntity}: the stream is read once, when
 * the entity is made, so every {@link #getContent()} and {@link #writeTo(java.io.OutputStream)}
 * gives the whole body from its start. A body can then be hashed for signing before it is sent,
 * and sent again when the request is retried.
 */
public class RepeatableInputStreamEntity extends ByteArrayEntity implements CloseableHttpEntity {

    private final InputStream _input;

    /**
     * @param input the body
     * @param length the number of bytes to read, or a negative number to read to the end
     * @param contentType the content type, or null for none
     * @throws IOException if the body cannot be read
     */
    public RepeatableInputStreamEntity(InputStream input, long length, ContentType contentType) throws IOException {
        super(length < 0 ? input.readAllBytes() : input.readNBytes(Math.toIntExact(length)), contentType);
        _input = input;
    }

    @Override
    public void close() throws IOException {
        _input.close();
    }
}
