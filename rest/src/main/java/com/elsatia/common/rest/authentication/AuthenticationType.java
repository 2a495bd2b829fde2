package com.elsatia.common.rest.authentication;

import com.elsatia.util.StringUtil;

import java.util.Collection;
import java.util.Collections;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.protocol.HttpContext;

/**
 * This class defines the authentication types supported by the common framework.
 */
public enum AuthenticationType {
	/**
	 * NONE has no scheme name and no provider. Both getters return null for it.
	 */
	NONE,
	BASIC("Basic", new BasicSchemeFactory()),
	DIGEST("Digest", new DigestSchemeFactory()),
	/**
	 * The scheme names come from AuthConstants, so the name given to each factory's scheme matches
	 * getSchemeName.
	 */
	OAUTH2(AuthConstants.OAUTH2_SCHEME_NAME, new OAuth2SchemeFactory()),
	AWS(AuthConstants.AWS_SCHEME_NAME, new AWSSchemeFactory()),
	CUSTOM(AuthConstants.CUSTOM_SCHEME_NAME, new CustomSchemeFactory());

    private final String _schemeName;
    private final AuthSchemeProvider _authSchemeProvider;

    AuthenticationType() {
        this(null, null);
    }

    AuthenticationType(final String schemeName, final AuthSchemeProvider authSchemeProvider) {
        _schemeName = schemeName;
        _authSchemeProvider = authSchemeProvider;
    }

    /**
     * Returns the scheme name for this AuthenticationType.
     *
     * @return The scheme name for this AuthenticationType
     */
    public String getSchemeName() {
        return _schemeName;
    }

    /**
     * Returns the AuthSchemeProvider for this AuthenticationType.
     *
     * @return The AuthSchemeProvider for this AuthenticationType
     */
    public AuthSchemeProvider getAuthSchemeProvider() {
        return _authSchemeProvider;
    }

    /**
     * Returns a Collection of the Authentication Scheme names used for this AuthenticationType. (Currently only one
     * at a time is used).
     *
     * @return a Collection of Preferred AuthenticationScheme names to use for this AuthenticationType
     */
    public Collection<String> getPreferredAuthSchemes() {
        // NONE gets an empty set because its scheme name is null. A singleton here would hold
        // null.
        if (NONE == this) {
            return Collections.emptySet();
        }
        return Collections.singleton(getSchemeName());
    }

    /**
     * Given an AuthenticationType name matching an existing Enum Constant value (ignore case),
     * returns the corresponding enum, or throws IllegalArgumentException if no match can be found.
     * If the argument is null or blank, NONE is used.
     *
     * @param authenticationType name of the AuthenticationType
     * @return corresponding enum
     * @throws IllegalArgumentException if authenticationType does not appear in the Enum of AuthenticationType
     */
    public static AuthenticationType fromValue(final String authenticationType) {
        // Null, empty or whitespace-only input maps to NONE instead of throwing.
        if (StringUtil.isBlank(authenticationType)) {
            return NONE;
        }

        // Input is matched against the constant name, not the scheme name. For example, "oauth2"
        // returns OAUTH2, while "Bearer" throws.
        for (final AuthenticationType authType : AuthenticationType.values()) {
            if (StringUtil.equalsIgnoreCase(authenticationType, authType.name())) {
                return authType;
            }
        }

        throw new IllegalArgumentException("Invalid Authentication type: " + authenticationType);
    }

    private static class AuthConstants {
	    public static final String OAUTH2_SCHEME_NAME = "Bearer";
	    public static final String AWS_SCHEME_NAME = "AWS";
	    public static final String CUSTOM_SCHEME_NAME = "CUSTOM";
    }

	/**
	 * Each create call returns a new scheme instance, and the HttpContext is ignored.
	 */
	private static class OAuth2SchemeFactory implements AuthSchemeProvider {

		@Override
		public AuthScheme create(HttpContext httpContext) {
			return new SimpleAuthorizationScheme(AuthConstants.OAUTH2_SCHEME_NAME);
		}
	}

	private static class AWSSchemeFactory implements AuthSchemeProvider {

		@Override
		public AuthScheme create(HttpContext httpContext) {
			return new AWSV4Scheme(AuthConstants.AWS_SCHEME_NAME);
		}
	}

	private static class CustomSchemeFactory implements AuthSchemeProvider {

		@Override
		public AuthScheme create(HttpContext httpContext) {
			return new CustomScheme(AuthConstants.CUSTOM_SCHEME_NAME);
		}
	}
}
