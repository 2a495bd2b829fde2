/*
 * Base for connector results that wrap a CloseableHttpResponse; each getStatus call converts the
 * response's status line into a ConnectorStatus.
 */
package com.elsatia.common.apache.http.response;

import com.elsatia.connector.api.result.ConnectorStatus;
import com.elsatia.connector.util.result.BaseCloseableConnectorResult;

import org.apache.http.client.methods.CloseableHttpResponse;

public abstract class HttpResult extends BaseCloseableConnectorResult<CloseableHttpResponse> {

    public HttpResult(CloseableHttpResponse response) {
        super(response);
    }

    public ConnectorStatus getStatus() {
        return HttpResponseUtil.toConnectorStatus(getSource().getStatusLine());
    }


}
