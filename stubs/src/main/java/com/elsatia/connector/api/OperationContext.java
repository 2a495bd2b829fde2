/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.ssl.SSLContextBuilder;

/**
 * What the host hands an operation: its type and settings, the host's configuration, key stores
 * and the connector's cache. It is also the factory of the payloads' metadata.
 */
public class OperationContext extends BrowseContext implements PayloadMetadataFactory
{
    /** The host keeps one cache for the connector, across executions. */
    private static final Map<String, Object> CONNECTOR_CACHE = new ConcurrentHashMap<>();

    private final PropertyMap _operationProperties;
    private final AtomConfig _config;

    /**
     * @param customOperationType the operation's custom type
     * @param connectionProperties the connection's settings
     * @param operationProperties the operation's settings
     * @param config the host's configuration
     */
    public OperationContext(String customOperationType, PropertyMap connectionProperties,
                            PropertyMap operationProperties, AtomConfig config)
    {
        super(customOperationType, connectionProperties);
        _operationProperties = operationProperties;
        _config = config;
    }

    /**
     * @return the operation's settings
     */
    public PropertyMap getOperationProperties()
    {
        return _operationProperties;
    }

    /**
     * @return the host's configuration
     */
    public AtomConfig getConfig()
    {
        return _config;
    }

    /**
     * @return the connector's cache
     */
    public Map<String, Object> getConnectorCache()
    {
        return CONNECTOR_CACHE;
    }

    @Override
    public PayloadMetadata createMetadata()
    {
        return new PayloadMetadata();
    }

    /**
     * Builds a TLS context: the private store's key as the client key, and the public store's
     * certificate trusted beside the JVM's default trust store.
     *
     * @param publicKeyStore a certificate to trust, or null
     * @param privateKeyStore a client key, or null
     * @return the context
     * @throws GeneralSecurityException if a store cannot be loaded or the context cannot be built
     */
    public SSLContext getSSLContext(PublicKeyStore publicKeyStore, PrivateKeyStore privateKeyStore)
            throws GeneralSecurityException
    {
        SSLContextBuilder builder = SSLContextBuilder.create();
        if (privateKeyStore != null)
        {
            builder.loadKeyMaterial(privateKeyStore.getKeyStore(), privateKeyStore.getPassword());
        }
        if (publicKeyStore != null)
        {
            X509TrustManager trusted = publicKeyStore.getTrustManager();
            // the default trust managers are asked only for chains the certificate does not vouch for
            builder.loadTrustMaterial(null, (chain, authType) -> {
                try
                {
                    trusted.checkServerTrusted(chain, authType);
                    return true;
                }
                catch (CertificateException e)
                {
                    return false;
                }
            });
        }
        return builder.build();
    }
}
