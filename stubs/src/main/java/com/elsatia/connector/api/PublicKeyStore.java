/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A certificate file (PEM or DER) whose certificate is trusted.
 */
public class PublicKeyStore
{
    private final Path _file;

    PublicKeyStore(Path file)
    {
        _file = file;
    }

    /**
     * @return a trust manager that trusts chains ending at the certificate
     * @throws GeneralSecurityException if it cannot be read
     */
    public X509TrustManager getTrustManager() throws GeneralSecurityException
    {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(_file))
        {
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trusted", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        catch (IOException e)
        {
            throw new GeneralSecurityException("Unable to load " + _file, e);
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers())
        {
            if (trustManager instanceof X509TrustManager)
            {
                return (X509TrustManager) trustManager;
            }
        }
        throw new GeneralSecurityException("No X509 trust manager");
    }
}
