/*
 * Mutable holder of the content type and split flag that HttpResultFactory reads to pick a factory
 * and JsonHttpResultFactory reads to decide on splitting.
 */
package com.elsatia.common.apache.http.response;

import org.apache.http.entity.ContentType;

public class ResponseProperties {
    private ContentType _contentType;
    private boolean _splitResponse;

    public ContentType getContentType() {
        return _contentType;
    }

    public void setContentType(ContentType contentType) {
        this._contentType = contentType;
    }

    public boolean isSplitResponse() {
        return _splitResponse;
    }

    public void setSplitResponse(boolean splitResponse) {
        this._splitResponse = splitResponse;
    }
}
