/*
 * Builds the Apache HTTP client and the request context that RestClient uses, from connection and
 * operation properties. getHttpClient layers system properties, proxy routing, a connection
 * manager with an SSL socket factory, redirect and cookie policies, an authentication response
 * interceptor, the auth scheme registry and a retry handler. getHttpContext separately sets target
 * and proxy credentials, the preferred auth schemes and, when chosen, a preemptive auth cache for
 * the target host. Each getClient call builds a new client and context, while the global cookie
 * store and, with pooling, the pooled manager are shared between them.
 */
package com.elsatia.common.rest;

import com.elsatia.common.apache.http.auth.credentials.CustomAuthCredentials;
import com.elsatia.common.apache.http.auth.credentials.HttpAWSCredentials;
import com.elsatia.common.apache.http.auth.credentials.OAuth2Credentials;
import com.elsatia.common.apache.http.impl.CustomProxyRoutePlanner;
import com.elsatia.common.apache.http.response.AuthenticationResponseInterceptor;
import com.elsatia.common.rest.authentication.AuthenticationType;
import com.elsatia.common.rest.pool.RestPoolingService;
import com.elsatia.connector.api.AtomProxyConfig;
import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.PrivateKeyStore;
import com.elsatia.connector.api.PublicKeyStore;
import com.elsatia.util.ObjectUtil;
import com.elsatia.util.StringUtil;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Lookup;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Methods for configuring the apache client
 */
public class RestOperationConnection extends RestConnection<OperationContext>
{
    private static final String FOLLOW_REDIRECTS = "followRedirects";
    private static final String STRICT = "STRICT";
    private static final String LAX = "LAX";
    private static final String NONE = "NONE";

    private static final String GLOBAL = "GLOBAL";
    private static final String CONNECTOR_SHAPE = "CONNECTOR_SHAPE";
    private static final String IGNORED = "IGNORED";

    private static final String HTTPS_CIPHER_SUITES = "https.cipherSuites";
    private static final String HTTPS_PROTOCOLS = "https.protocols";
    /**
     * Used unless the https.protocols system property is set to a non-blank value.
     */
    private static final String[] SUPPORTED_PROTOCOLS = new String[] { "TLSv1.2" };

    /**
     * Null, so entities carry no content type unless a subclass overrides getEntityContentType.
     */
    private static final ContentType DEFAULT_CONTENT_TYPE = null;
    /**
     * Static, so every client built with GLOBAL cookie scope shares these cookies with all other
     * connections using this class.
     */
    private static final BasicCookieStore GLOBAL_COOKIE_STORE = new BasicCookieStore();

    public RestOperationConnection(OperationContext context)
    {
        super(context);
    }

    public RestClient getClient()
    {
        // A new client, and so a new HTTP client and context, on each call; the caller must close
        // it, as RestOperation does after all documents.
        return new RestClient(this);
    }

    public CloseableHttpClient getHttpClient()
    {
        HttpClientBuilder builder = HttpClients.custom();
        // The builder then also reads standard JVM settings, but parts set explicitly below, such
        // as the connection manager, take precedence.
        if (useSystemProperties())
        {
            builder.useSystemProperties();
        }

        configureProxy(builder);
        configureConnectionManager(builder);
        configureRedirects(builder);
        configureCookieScope(builder);

        // addInterceptorFirst puts this interceptor ahead of any other response interceptors.
        builder.addInterceptorFirst(new AuthenticationResponseInterceptor());
        builder.setDefaultAuthSchemeRegistry(getAuthSchemeProviders());
        builder.setRetryHandler(getRetryHandler());
        return builder.build();
    }

    /**
     * Creates a lookup of all know Elsatia authentication scheme providers.<br/>
     * This can be overridden in order to add or remove supported authentication schemes
     *
     * @return the input supported {@link AuthSchemeProvider}s
     */
    protected Lookup<AuthSchemeProvider> getAuthSchemeProviders(){
        // Types whose provider is null are left out, so the client does not recognise their scheme
        // names.
        RegistryBuilder builder = RegistryBuilder.create();
        for(AuthenticationType authType : AuthenticationType.values()){
            AuthSchemeProvider provider = authType.getAuthSchemeProvider();
            if(provider != null){
                builder.register(authType.getSchemeName(), authType.getAuthSchemeProvider());
            }
        }

        return builder.build();
    }

    private void configureRedirects(HttpClientBuilder builder)
    {
        RedirectStrategy redirectStrategy = getRedirectStrategy();
        if (redirectStrategy != null)
        {
            builder.setRedirectStrategy(redirectStrategy);
        }
        else
        {
            // A blank, "NONE" or unknown followRedirects value turns redirect handling off
            // entirely instead of using Apache's default strategy.
            builder.disableRedirectHandling();
        }
    }

    protected RedirectStrategy getRedirectStrategy()
    {
        String redirectType = getContext().getOperationProperties().getProperty(FOLLOW_REDIRECTS);
        if (StringUtil.isBlank(redirectType))
        {
            return null;
        }

        // Case is ignored, e.g. "strict" gives DefaultRedirectStrategy and "Lax" gives
        // LaxRedirectStrategy.
        switch (StringUtil.toUpperCase(redirectType))
        {
            case STRICT:
                return DefaultRedirectStrategy.INSTANCE;
            case LAX:
                return LaxRedirectStrategy.INSTANCE;
            case NONE:
            default:
                return null;
        }
    }

    private void configureCookieScope(HttpClientBuilder builder) throws IllegalArgumentException
    {
        String cookieScope = getCookieScope();
        // With no cookie scope set, each client keeps Apache's own per-client cookie store, the
        // same as CONNECTOR_SHAPE.
        if (cookieScope != null)
        {
            switch (StringUtil.toUpperCase(cookieScope))
            {
                case GLOBAL:
                    builder.setDefaultCookieStore(GLOBAL_COOKIE_STORE);
                    break;

                case IGNORED:
                    builder.disableCookieManagement();
                    break;

                case CONNECTOR_SHAPE:
                    //default behavior
                    break;

                default:
                    // Any other value fails client construction with IllegalArgumentException.
                    throw new IllegalArgumentException("Invalid Cookie Scope " + cookieScope);
            }
        }
    }

    public HttpContext getHttpContext()
    {
        HttpClientContext context = HttpClientContext.create();

        // The one authentication type drives the credentials, the preferred scheme order and
        // whether a scheme is cached preemptively.
        AuthenticationType authType = getAuthenticationType();
        context.setCredentialsProvider(getCredentialsProvider(authType));
        context.setRequestConfig(RequestConfig.custom().setTargetPreferredAuthSchemes(authType.getPreferredAuthSchemes()).build());

        if (doPreemptiveAuthentication(authType))
        {
            // The cache key uses the URL's host, port and protocol; getPort returns -1 when the
            // URL has no explicit port.
            URL url = getUrl();

            BasicAuthCache cache = new BasicAuthCache();
            // The provider is used without a null check, so any type for which
            // doPreemptiveAuthentication returns true needs a scheme provider.
            cache.put(
                    new HttpHost(url.getHost(), url.getPort(), url.getProtocol()),
                    authType.getAuthSchemeProvider().create(context));

            context.setAuthCache(cache);
        }

        return context;
    }

    /**
     * Determines whether or not the client should attempt preemptive authentication.<br/>
     * This can be overridden in order to change the behavior of how/when/where preemptive authentication occurs
     *
     * @param type the authentication type defined in the connection
     * @return true for using preemptive authentication, false for not using it
     */
    protected boolean doPreemptiveAuthentication(AuthenticationType type){
        // A null type is never preemptive.
        if(type == null){
            return false;
        }

        switch(type){
            case BASIC:
            case OAUTH2:
                // BASIC and OAUTH2 follow the preemptive property, AWS and CUSTOM are always
                // preemptive, and every other type, e.g. NONE, falls through to false.
                return getPreemptive();

            case AWS:
            case CUSTOM:
                return true;
        }

        return false;
    }

    private CredentialsProvider getCredentialsProvider(AuthenticationType authenticationType)
    {
        CredentialsProvider provider = new BasicCredentialsProvider();
        // Proxy credentials go in first under their own scope, so they sit alongside the target
        // credentials.
        configureProxyCredentials(provider);

        // NONE gets no target credentials, only the proxy ones if configured.
        if (authenticationType != AuthenticationType.NONE)
        {
            URL url = getUrl();
            // When the URL has no explicit port, -1 is passed, which AuthScope takes as any port
            // on that host.
            provider.setCredentials(new AuthScope(url.getHost(), url.getPort()), getAuthenticationCredentials(authenticationType));
        }

        return provider;
    }

    /**
     * Set proxy credentials.
     */
    private void configureProxyCredentials(CredentialsProvider provider) {

        AtomProxyConfig proxyConfig = getContext().getConfig().getProxyConfig();
        if (proxyConfig.isProxyEnabled() && proxyConfig.isAuthenticationEnabled()) {

            // A non-numeric proxy port throws NumberFormatException, so building the context
            // fails.
            AuthScope proxyScope = new AuthScope(proxyConfig.getProxyHost(), Integer.parseInt(proxyConfig.getProxyPort()));
            UsernamePasswordCredentials proxyCredentials = new UsernamePasswordCredentials(proxyConfig.getProxyUser(), proxyConfig.getProxyPassword());
            provider.setCredentials(proxyScope, proxyCredentials);
        }
    }

    /**
     * Set proxy details inside HTTP builder.
     */
    private void configureProxy(HttpClientBuilder httpBuilder) {

        AtomProxyConfig proxyConfig = getContext().getConfig().getProxyConfig();
        if (proxyConfig.isProxyEnabled()) {
            // Without an enabled proxy no route planner is set here, and with system properties
            // on, Apache falls back to the JVM's default proxy selector.
            httpBuilder.setRoutePlanner(new CustomProxyRoutePlanner(proxyConfig));
        }
    }

    /**
     * Configures the HTTP connection manager based on the connection pooling property.
     * If pooling is enabled, a shared pooled connection manager is used.
     * Otherwise a basic connection manager is used.
     */
    private void configureConnectionManager(HttpClientBuilder builder) {

        SSLConnectionSocketFactory sslConnectionSocketFactory = getSslSocketFactory();
        if (isConnectionPoolingEnabled()) {
            // A shared manager is not shut down when this client closes, so other clients can keep
            // using the pool.
            builder.setConnectionManagerShared(true);
            // RestPoolingService supplies the pooled manager from the context and the SSL factory;
            // how it reuses managers is decided there.
            builder.setConnectionManager(RestPoolingService.getConnectionManager(getContext(), sslConnectionSocketFactory));
        } else {
            builder.setSSLSocketFactory(sslConnectionSocketFactory);
            // apache library single connection manager
            builder.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", sslConnectionSocketFactory).build()));
        }
    }

    protected Credentials getAuthenticationCredentials(AuthenticationType authenticationType){
        // BASIC and any type not listed below fall to the default case and use username and
        // password.
        switch(authenticationType){
            case OAUTH2:
                try
                {
                    return new OAuth2Credentials(getOAuthContext());
                }
                catch (IOException e)
                {
                    // An IOException while building OAuth2 credentials becomes a
                    // ConnectorException that keeps the cause.
                    throw new ConnectorException("Unable to fetch OAuth2 Credentals", e);
                }
            case AWS:
                return new HttpAWSCredentials(getAWSService(), getAWSRegion(), getAWSAccessKey(), getAWSSecretKey());
            case CUSTOM:
                return new CustomAuthCredentials(getCustomAuthCredentials());
            case NONE:
                // getCredentialsProvider never asks for NONE, but a direct caller gets null.
                return null;
            default:
                return getUsernamePasswordCredentials();
        }
    }

    public ContentType getEntityContentType()
    {
        return DEFAULT_CONTENT_TYPE;
    }

    protected HttpRequestRetryHandler getRetryHandler()
    {
        // The default handler allows two retries, and only for authentication failures; subclasses
        // may supply another.
        return new RestRetryHandler();
    }

    private SSLConnectionSocketFactory getSslSocketFactory()
    {
        PrivateKeyStore privateKeystore = getPrivateKeyStore();
        PublicKeyStore publicKeystore = getPublicKeyStore();

        try
        {
            // Protocols default to TLSv1.2 only, and null cipher suites leave the SSL context's
            // defaults in place.
            return new SSLConnectionSocketFactory(
                    getContext().getSSLContext(publicKeystore, privateKeystore),
                    getSystemProperties(HTTPS_PROTOCOLS, SUPPORTED_PROTOCOLS),
                    getSystemProperties(HTTPS_CIPHER_SUITES, null),
                    SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        }
        catch (GeneralSecurityException e)
        {
            // Key store or trust store problems surface as a ConnectorException that keeps the
            // cause.
            throw new ConnectorException("Unable to initialize SSL connection socket factory using given public-private certificates and/or atom truststore", e);
        }
    }

    private UsernamePasswordCredentials getUsernamePasswordCredentials()
    {
        String user = getUsername();
        String pass = getPassword();
        // A missing username or password becomes an empty string, so credentials are built even
        // when neither property is set.
        return new UsernamePasswordCredentials(ObjectUtil.defaultIfNull(user, ""),
                                               ObjectUtil.defaultIfNull(pass, ""));
    }

    private String[] getSystemProperties(String propertyName, String[] defaultProperties)
    {
        String systemProperties = System.getProperty(propertyName);
        // Example: "TLSv1.2 , TLSv1.3" splits into "TLSv1.2" and "TLSv1.3", since spaces around
        // commas are consumed; spaces at either end of the whole value remain.
        return !StringUtil.isBlank(systemProperties)
                ? systemProperties.split(" *, *")
                : defaultProperties;
    }

    protected boolean useSystemProperties()
    {
        // Subclasses can return false to keep JVM system properties out of the client.
        return true;
    }
}
