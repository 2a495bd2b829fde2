/*
 * Wraps one non-null credential string as HttpClient credentials, exposing it only through
 * getPassword and never through a principal.
 */
package com.elsatia.common.apache.http.auth.credentials;

import java.security.Principal;

import org.apache.http.auth.Credentials;
import org.apache.http.util.Args;

public class CustomAuthCredentials implements Credentials {
    private final String _customAuthCredentials;

    /**
     * Constructor.
     *
     * @param customAuthCredentials the Custom Authentication Credentials; must not be {@code null}.
     */
    public CustomAuthCredentials(String customAuthCredentials){
        // Args.notNull throws IllegalArgumentException on null and returns its argument, so the
        // field is never null afterwards.
        _customAuthCredentials = Args.notNull(customAuthCredentials, "Custom Authentication Credentials");

    }

    @Override
    public Principal getUserPrincipal() {
        return null;
    }

    @Override
    public String getPassword() {
        return _customAuthCredentials;
    }
}
