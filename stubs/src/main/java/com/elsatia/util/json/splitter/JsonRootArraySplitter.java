/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.util.json.splitter;

import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.PayloadMetadata;
import com.elsatia.connector.api.PayloadUtil;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Splits a JSON document whose root is an array into one payload per element, read as they are
 * iterated. A document whose root is not an array gives one payload of the whole body. There is one
 * iterator over the stream: each call of {@link #iterator()} hands out the same one, so looking at
 * it loses no element.
 */
public class JsonRootArraySplitter implements Iterable<Payload>, Closeable
{
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    private final PushbackInputStream _input;
    private final PayloadMetadata _metadata;
    private final Iterator<Payload> _iterator = new PayloadIterator();
    private JsonParser _parser;
    private boolean _done;

    /**
     * @param input the JSON document
     * @param metadata the metadata of each payload
     */
    public JsonRootArraySplitter(InputStream input, PayloadMetadata metadata)
    {
        _input = new PushbackInputStream(input);
        _metadata = metadata;
    }

    @Override
    public Iterator<Payload> iterator()
    {
        return _iterator;
    }

    @Override
    public void close() throws IOException
    {
        if (_parser != null)
        {
            _parser.close();
        }
        _input.close();
    }

    /**
     * @return the next payload, or null when there is none
     */
    private Payload readNext() throws IOException
    {
        if (_done)
        {
            return null;
        }
        if (_parser == null)
        {
            int first = _input.read();
            while (first >= 0 && Character.isWhitespace(first))
            {
                first = _input.read();
            }
            if (first >= 0)
            {
                _input.unread(first);
            }
            if (first != '[')
            {
                // not a root array: the whole body is the one payload
                _done = true;
                return PayloadUtil.toPayload(new ByteArrayInputStream(_input.readAllBytes()), _metadata);
            }
            _parser = JSON_FACTORY.createParser(_input);
            _parser.nextToken();
        }
        if (_parser.nextToken() == JsonToken.END_ARRAY)
        {
            _done = true;
            return null;
        }
        ByteArrayOutputStream element = new ByteArrayOutputStream();
        try (JsonGenerator generator = JSON_FACTORY.createGenerator(element))
        {
            generator.copyCurrentStructure(_parser);
        }
        return PayloadUtil.toPayload(new ByteArrayInputStream(element.toByteArray()), _metadata);
    }

    private class PayloadIterator implements Iterator<Payload>
    {
        private Payload _next;
        private boolean _read;

        @Override
        public boolean hasNext()
        {
            if (!_read)
            {
                try
                {
                    _next = readNext();
                }
                catch (IOException e)
                {
                    throw new UncheckedIOException(e);
                }
                _read = true;
            }
            return _next != null;
        }

        @Override
        public Payload next()
        {
            if (!hasNext())
            {
                throw new NoSuchElementException();
            }
            _read = false;
            return _next;
        }
    }
}
