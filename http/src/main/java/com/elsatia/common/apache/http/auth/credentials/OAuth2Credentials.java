/*
 * Holds an OAuth2 access token as the password of renewable HttpClient credentials. The
 * constructor fetches a token once, and renew asks the same context for a refreshed one, replacing
 * the stored token only when the value changes.
 */
package com.elsatia.common.apache.http.auth.credentials;

import com.elsatia.connector.api.OAuth2Context;
import com.elsatia.util.LogUtil;

import java.io.IOException;
import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.util.Args;

public class OAuth2Credentials implements RenewableCredentials {
    private static final Logger LOG = LogUtil.getLogger(OAuth2Credentials.class);
    private final OAuth2Context _context;
    private String _authorization;

    /**
     * Constructor.
     *
     * @param context the OAuth2Context; must not be {@code null}.
     * @throws IOException if the OAuth2Token could not be retrieved.
     */
    public OAuth2Credentials(OAuth2Context context) throws IOException {
        Args.notNull(context, "OAuth Context");
        _context = context;
        // Passes false here, unlike the true in renew; an IOException from the context aborts
        // construction instead of leaving an empty token.
        _authorization = _context.getOAuth2Token(false).getAccessToken();
    }

    @Override
    public Principal getUserPrincipal() {
        return null;
    }

    @Override
    public String getPassword() {
        return _authorization;
    }

    @Override
    public boolean renew() {
        try {
            LOG.fine("Refreshing OAuth2Token");
            String newToken = _context.getOAuth2Token(true).getAccessToken();

            // An unchanged token counts as no renewal, so callers that act only on true do nothing
            // further.
            if (_authorization.equals(newToken)) {
                return false;
            }

            _authorization = newToken;

            return true;
        } catch (IOException e) {
            // Failures are logged and reported as false, never thrown.
            LOG.log(Level.WARNING, "Unable to refresh OAuth2 Token", e);
            return false;
        }
    }
}
