package com.elsatia.common.rest.authentication;

import java.io.Serializable;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AUTH;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.impl.auth.AuthSchemeBase;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;

/**
 * Sends "Authorization: &lt;scheme name&gt; &lt;credentials' password&gt;", for example a Bearer
 * token. It is serializable, so the auth cache keeps it for preemptive sending, and it answers a
 * challenge that names its scheme.
 */
public class SimpleAuthorizationScheme extends AuthSchemeBase implements Serializable {

    private static final long serialVersionUID = 20190528L;

    private final String _schemeName;

    public SimpleAuthorizationScheme(String schemeName) {
        _schemeName = schemeName;
    }

    @Override
    public String getSchemeName() {
        return _schemeName;
    }

    @Override
    public String getParameter(String name) {
        return null;
    }

    @Override
    public String getRealm() {
        return null;
    }

    @Override
    public boolean isConnectionBased() {
        return false;
    }

    /**
     * There is no exchange: once sent, a second challenge means the credentials failed.
     */
    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    protected void parseChallenge(CharArrayBuffer buffer, int beginIndex, int endIndex) {
        // the challenge carries nothing this scheme uses
    }

    @Override
    @Deprecated
    public Header authenticate(Credentials credentials, HttpRequest request) throws AuthenticationException {
        return authenticate(credentials, request, null);
    }

    @Override
    public Header authenticate(Credentials credentials, HttpRequest request, HttpContext context)
            throws AuthenticationException {
        return new BasicHeader(AUTH.WWW_AUTH_RESP, _schemeName + " " + credentials.getPassword());
    }
}
