/*
 * Reacts to 401 responses by asking the target host's credentials to renew, if they are renewable.
 * When renewal yields a new value, it resets the target auth state to UNCHALLENGED and throws
 * HttpAuthenticationException, an IOException, so execution ends with an error instead of
 * returning the 401. Any other status, a non-client context, non-renewable credentials or a
 * renewal that returns false leave the response untouched.
 */
package com.elsatia.common.apache.http.response;

import com.elsatia.common.apache.http.auth.HttpAuthenticationException;
import com.elsatia.common.apache.http.auth.credentials.RenewableCredentials;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthProtocolState;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.protocol.HttpContext;

public class AuthenticationResponseInterceptor implements HttpResponseInterceptor {
    @Override
    public void process(HttpResponse httpResponse, HttpContext httpContext) throws HttpException, IOException {
        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_UNAUTHORIZED) {
            return;
        }

        // Only an HttpClientContext exposes the credentials provider, target host and auth state
        // used below.
        if (!(httpContext instanceof HttpClientContext)) {
            return;
        }

        HttpClientContext httpClientContext = (HttpClientContext) httpContext;

        HttpHost targetHost = httpClientContext.getTargetHost();

        // Get the current credentials
        CredentialsProvider credentialsProvider = httpClientContext.getCredentialsProvider();
        Credentials credentials = credentialsProvider.getCredentials(new AuthScope(targetHost));

        if (credentials instanceof RenewableCredentials) {
            RenewableCredentials renewableCredentials = (RenewableCredentials) credentials;

            // Attempt cursory renewal of credentials
            if (renewableCredentials.renew()) {

                // Reset auth state to UNCHALLENGED
                AuthState targetAuthState = httpClientContext.getTargetAuthState();
                targetAuthState.setState(AuthProtocolState.UNCHALLENGED);

                // Throwing rather than returning keeps the 401 response from reaching the caller
                // as an ordinary result.
                throw new HttpAuthenticationException("[" + HttpStatus.SC_UNAUTHORIZED + "] Unauthorized");
            }
        }
    }
}
