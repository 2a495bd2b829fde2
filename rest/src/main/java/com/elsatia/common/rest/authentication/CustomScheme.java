/*
 * Sends the credentials' password unchanged as the Authorization header value, with no scheme
 * prefix or encoding.
 */
package com.elsatia.common.rest.authentication;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.Credentials;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

public class CustomScheme extends SimpleAuthorizationScheme {
	
	private static final long serialVersionUID = 20210512L;

	public CustomScheme(final String schemeName) {
		super(schemeName);
	}

	@Override
	public Header authenticate (final Credentials credentials, final HttpRequest httpRequest, final HttpContext httpContext) {
		// The request and context are unused, so every request gets the same header for given
		// credentials.
		return new BasicHeader("Authorization", credentials.getPassword());
	}

}
