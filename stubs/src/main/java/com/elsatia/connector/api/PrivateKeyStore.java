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

/**
 * A PKCS12 file holding a client key and its certificate.
 */
public class PrivateKeyStore
{
    private final Path _file;
    private final char[] _password;

    PrivateKeyStore(Path file, String password)
    {
        _file = file;
        _password = password.toCharArray();
    }

    /**
     * @return the loaded key store
     * @throws GeneralSecurityException if it cannot be read or loaded
     */
    public KeyStore getKeyStore() throws GeneralSecurityException
    {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(_file))
        {
            keyStore.load(in, _password);
        }
        catch (IOException e)
        {
            throw new GeneralSecurityException("Unable to load " + _file, e);
        }
        return keyStore;
    }

    /**
     * @return the password of the store and its key
     */
    public char[] getPassword()
    {
        return _password;
    }
}
