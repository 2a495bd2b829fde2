package com.elsatia.common.apache.http.response;

import com.elsatia.connector.api.ExtendedPayload;
import com.elsatia.connector.api.OperationStatus;
import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.PayloadMetadata;
import com.elsatia.connector.api.PayloadUtil;
import com.elsatia.connector.api.result.ConnectorStatus;
import com.elsatia.util.StreamUtil;
import com.elsatia.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ReasonPhraseCatalog;
import org.apache.http.StatusLine;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.EnglishReasonPhraseCatalog;

public class HttpResponseUtil {

    /**
     * Instantiates a new http response util.
     */
    private HttpResponseUtil() {
    }

    /**
     * To payload.
     *
     * @param response the response
     * @return the payload
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static Payload toPayload(HttpResponse response) throws IOException {
       // Same as the two-argument form, with no metadata attached.
       return toPayload(response, null);
    }

    /**
     * To payload.
     *
     * @param response the response
     * @param metadata the metadata to attach
     * @return the payload
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static ExtendedPayload toPayload(HttpResponse response, PayloadMetadata metadata) throws IOException {
        if (response != null) {

            // A response with no entity, or whose entity has no content, still yields a payload
            // holding an empty stream. Only a null response gives null.
            InputStream content = StreamUtil.EMPTY_STREAM;
            if (response.getEntity() != null && response.getEntity().getContent() != null) {
                content = response.getEntity().getContent();
            }

            return PayloadUtil.toPayload(content, metadata);
        }

        return null;
    }

    /**
     * To status message.
     *
     * @param status the status
     * @return the status message
     */
    public static String toStatusMessage(StatusLine status) {
        if (status != null) {
            String reason = status.getReasonPhrase();

            // The server's reason phrase wins and the English catalog is only a fallback. For
            // example, 404 with a blank reason gives "Not Found".
            if (!StringUtil.isBlank(reason)) {
                return reason;
            }

            int statusCode = status.getStatusCode();
            // Codes outside 100 to 599 get no catalog lookup, so the message is null.
            if (isValid(statusCode)) {
                return getReasonCatalog().getReason(status.getStatusCode(), null);
            }
        }
        return null;
    }

    /**
     * To operation status.
     *
     * @param status the status
     * @return the operation status
     */
    public static OperationStatus toOperationStatus(StatusLine status) {
        if (status != null) {
            int statusCode = status.getStatusCode();
            if (isValid(statusCode)) {
                // Only 2xx maps to SUCCESS. Every other code from 100 to 599, including 1xx and
                // 3xx, maps to APPLICATION_ERROR.
                if (isSuccess(statusCode)) {
                    return OperationStatus.SUCCESS;
                }
                else {
                    return OperationStatus.APPLICATION_ERROR;
                }
            }
        }
        // Reached for a null status line or a code outside 100 to 599.
        return OperationStatus.FAILURE;
    }

    /**
     * To connector status.
     *
     * @param status the status
     * @return the connector status
     */
    public static ConnectorStatus toConnectorStatus(final StatusLine status) {
        if (status == null) {
            return ConnectorStatus.UNKNOWN;
        }

        // The anonymous status keeps the StatusLine and recomputes the message and operation
        // status on every call.
        return new ConnectorStatus() {

            @Override
            public String getStatusMessage() {
                return toStatusMessage(status);
            }

            @Override
            public String getStatusCode() {
                return String.valueOf(status.getStatusCode());
            }

            @Override
            public OperationStatus getOperationStatus() {
                return toOperationStatus(status);
            }
        };
    }

    /**
     * Checks if is json.
     *
     * @param response the response
     * @return true, if is json
     */
    public static boolean isJson(HttpResponse response) {
        return isContentType(response, ContentType.APPLICATION_JSON);
    }

    /**
     * Checks if is content type.
     *
     * @param response    the response
     * @param contentType the content type
     * @return true, if is content type
     */
    public static boolean isContentType(HttpResponse response, ContentType contentType) {
        if (response == null) {
            return false;
        }
        return isContentType(response.getEntity(), contentType);
    }

    /**
     * Checks if is content type.
     *
     * @param entity      the http entity
     * @param contentType the content type
     * @return true, if is content type
     */
    public static boolean isContentType(HttpEntity entity, ContentType contentType) {
        // An empty body never matches any content type, whatever the header says. A body of
        // unknown (negative) length, such as a chunked one, is judged by its header.
        if (entity != null && contentType != null && entity.getContentLength() != 0) {
            ContentType ct = ContentType.getLenient(entity);
            // Compares the MIME type only, ignoring parameters such as charset, and
            // case-sensitively, unlike isMimeTypeMatching.
            return ct != null && contentType.getMimeType().equals(ct.getMimeType());
        }

        return false;
    }

    /** Check if two mime types are the same.
     * <p>Mime types are one of the media-type's definition that are present in
     * RFC 1521: &quot;Definitions: <tt>media-type := type &quot;/&quot;
     * subtype *[&quot;;&quot; parameter]</tt>.</p>
     * @param contentType a content type to check
     * @param anotherContentType the other content type to check
     * @return True if both mime types are the same
     */
    public static boolean isMimeTypeMatching(ContentType contentType, ContentType anotherContentType) {
        String contentType1 = null;
        String contentType2 = null;

        if (contentType != null) {
            contentType1 = contentType.getMimeType();
        }

        if (anotherContentType != null) {
            contentType2 = anotherContentType.getMimeType();
        }

        // The comparison is case-insensitive and ignores parameters such as charset. A null
        // argument compares as a null MIME type.
        return StringUtil.equalsIgnoreCase(contentType1, contentType2);
    }

    /**
     * Checks if the response entity is null.
     *
     * @param response the http response
     * @return true if response entity is null
     */
    public static boolean isResponseEntityNull(HttpResponse response) {
        // Also true for a null response.
        return (response == null || response.getEntity() == null);
    }

    /**
     * Checks for status.
     *
     * @param response   the response
     * @param statusCode the status code
     * @return true, if successful
     */
    public static boolean isStatus(HttpResponse response, int statusCode) {

        final StatusLine statusLine = getStatusLine(response);
        return isStatus(statusLine, statusCode);
    }

    /**
     * Checks for status.
     *
     * @param statusLine   the status line
     * @param statusCode the status code
     * @return true, if successful
     */
    public static boolean isStatus(StatusLine statusLine, int statusCode) {
        if (statusLine != null) {
            return statusLine.getStatusCode() == statusCode;
        }

        return false;
    }

    // ***************************************************
    // Private methods
    // ***************************************************

    /**
     * <p>getStatusLine.</p>
     *
     * @param response a {@link org.apache.http.HttpResponse} object.
     * @return a {@link org.apache.http.StatusLine} object.
     */
    private static StatusLine getStatusLine(HttpResponse response) {
        return response != null ? response.getStatusLine() : null;
    }

    /**
     * <p>getReasonCatalog.</p>
     *
     * @return a {@link org.apache.http.ReasonPhraseCatalog} object.
     */
    private static ReasonPhraseCatalog getReasonCatalog() {
        return EnglishReasonPhraseCatalog.INSTANCE;
    }

    /**
     * <p>isSuccess.</p>
     *
     * @param statusCode a int.
     * @return a boolean.
     */
    private static boolean isSuccess(int statusCode) {
        // 200 to 299 inclusive.
        return statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES;
    }

    /**
     * <p>isValid.</p>
     *
     * @param statusCode a int.
     * @return a boolean.
     */
    private static boolean isValid(int statusCode) {
        // 100 to 599 inclusive.
        return statusCode >= HttpStatus.SC_CONTINUE && statusCode < 600;
    }
}
