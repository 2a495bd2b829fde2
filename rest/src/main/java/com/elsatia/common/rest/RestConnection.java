/*
 * Reads the settings of HTTP-based connections from the context's connection properties by fixed
 * keys and returns them as typed values: URL, credentials, key stores, cookie scope, flags and AWS
 * settings. Most getters go through getConnectionProperty, while the boolean flags default to
 * false when absent. The HTTP method is not a connection property but the operation's custom type.
 * RestOperationConnection builds its client and request context from these values.
 */
package com.elsatia.common.rest;

import com.elsatia.common.rest.authentication.AuthenticationType;
import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.OAuth2Context;
import com.elsatia.connector.api.PrivateKeyStore;
import com.elsatia.connector.api.PublicKeyStore;
import com.elsatia.connector.util.BaseConnection;

import java.net.URL;

/**
 * Superclass for all connections that communicate with HTTP endpoints
 *
 */
public class RestConnection<C extends BrowseContext> extends BaseConnection<C>
{
    private static final String OAUTH_PROPERTY = "oauthContext";
    private static final String AUTH_PROPERTY = "auth";
    private static final String URL_PROPERTY = "url";
    private static final String USERNAME_PROPERTY = "username";
    private static final String PASSWORD_PROPERTY = "password";
    private static final String PREEMPTIVE_PROPERTY = "preemptive";
    private static final String AWS_ACCESS_KEY_PROPERTY = "awsAccessKey";
    private static final String AWS_SECRET_KEY_PROPERTY = "awsSecretKey";
    private static final String AWS_SERVICE_KEY_PROPERTY = "awsService";
    private static final String AWS_REGION_KEY_PROPERTY = "awsRegion";

    private static final String AWS_CUSTOM_SERVICE_KEY_PROPERTY = "customAwsService";
    private static final String AWS_CUSTOM_REGION_KEY_PROPERTY = "customAwsRegion";

    /**
     * A service or region equal to this value, in any letter case, is replaced by the matching
     * custom property.
     */
    private static final String CUSTOM_FIELD_VALUE = "CUSTOM";

    private static final String PRIVATE_CERTIFICATE_PROPERTY = "privateCertificate";
    private static final String PUBLIC_CERTIFICATE_PROPERTY = "publicCertificate";
    private static final String COOKIE_SCOPE_PROPERTY = "cookieScope";
    private static final String CUSTOM_AUTH_CREDENTIALS_PROPERTY = "customAuthCredentials";
    private static final String ENABLE_CONNECTION_POOLING = "enableConnectionPooling";

    public RestConnection(C context)
    {
        super(context);
    }

    /**
     * @return the parsed URL property
     * @throws ConnectorException if the property can't be parsed into a URL
     */
    public URL getUrl()
    {
        try
        {
            // Any failure, such as a missing or malformed value, is rethrown as a
            // ConnectorException that wraps the cause.
            return new URL(getConnectionProperty(URL_PROPERTY));
        }
        catch (Exception e)
        {
            throw new ConnectorException(e);
        }
    }

    /**
     * @return the HTTP method defined in the operation
     */
    public String getHttpMethod()
    {
        // The operation's custom type is used verbatim as the HTTP method, e.g. "GET"; RestClient
        // rejects a blank value.
        return getContext().getCustomOperationType();
    }

    /**
     * @return the username property
     */
    public String getUsername()
    {
        return getConnectionProperty(USERNAME_PROPERTY);
    }

    /**
     * @return the password property
     */
    public String getPassword()
    {
        return getConnectionProperty(PASSWORD_PROPERTY);
    }

    public String getCustomAuthCredentials(){
        return getConnectionProperty(CUSTOM_AUTH_CREDENTIALS_PROPERTY);
    }

    public PrivateKeyStore getPrivateKeyStore()
    {
        return getContext().getConnectionProperties().getPrivateKeyStoreProperty(PRIVATE_CERTIFICATE_PROPERTY);
    }

    public PublicKeyStore getPublicKeyStore()
    {
        return getContext().getConnectionProperties().getPublicKeyStoreProperty(PUBLIC_CERTIFICATE_PROPERTY);
    }

    public String getCookieScope()
    {
        return getConnectionProperty(COOKIE_SCOPE_PROPERTY);
    }
    /**
     * @return the preemptive property
     */
    public boolean getPreemptive()
    {
        // An absent flag counts as false, so preemptive authentication for BASIC and OAUTH2 stays
        // off unless this property is set.
        return getContext().getConnectionProperties().getBooleanProperty(PREEMPTIVE_PROPERTY, false);
    }

    /**
     * @return the OAuth context credentials
     */
    public OAuth2Context getOAuthContext()
    {
        OAuth2Context context = getContext().getConnectionProperties().getOAuth2Context(OAUTH_PROPERTY);
        if (context == null)
        {
            // A missing OAuth2 context fails here, before any credentials are built from it.
            throw new IllegalStateException("Null OAuth2Context");
        }

        return context;
    }

    public AuthenticationType getAuthenticationType()
    {
        // AuthenticationType.fromValue maps the raw value; how unknown or absent values are
        // handled is decided there.
        return AuthenticationType.fromValue(getConnectionProperty(AUTH_PROPERTY));
    }

    public String getAWSAccessKey()
    {
        return getConnectionProperty(AWS_ACCESS_KEY_PROPERTY);
    }

    public String getAWSSecretKey()
    {
        return getConnectionProperty(AWS_SECRET_KEY_PROPERTY);
    }

    public String getAWSService()
    {
        String service = getConnectionProperty(AWS_SERVICE_KEY_PROPERTY);
        // Example: awsService "custom" returns the customAwsService property, while any other
        // value, e.g. "s3", is returned unchanged.
        return CUSTOM_FIELD_VALUE.equalsIgnoreCase(service) ? getConnectionProperty(AWS_CUSTOM_SERVICE_KEY_PROPERTY) : service;
    }

    public String getAWSRegion()
    {
        String region = getConnectionProperty(AWS_REGION_KEY_PROPERTY);
        // Works like getAWSService: "CUSTOM" in any case redirects to customAwsRegion, and other
        // values pass through.
        return CUSTOM_FIELD_VALUE.equalsIgnoreCase(region) ? getConnectionProperty(AWS_CUSTOM_REGION_KEY_PROPERTY) : region;
    }

    private String getConnectionProperty(String key)
    {
        // Values come back as stored, with no trimming or default applied here.
        return getContext().getConnectionProperties().getProperty(key);
    }

    public boolean isConnectionPoolingEnabled()
    {
        // Defaults to false, so each client gets its own single-connection manager unless pooling
        // is switched on.
        return getContext().getConnectionProperties().getBooleanProperty(ENABLE_CONNECTION_POOLING, false);
    }
}
