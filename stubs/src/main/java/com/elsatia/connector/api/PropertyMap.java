/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import com.elsatia.util.ObjectUtil;
import com.elsatia.util.StringUtil;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Text properties by key. Maps holding the same properties are equal and hash alike. A key store or
 * OAuth2 context is given by the key itself (the file) and sub-keys such as key.password.
 */
public class PropertyMap extends HashMap<String, String>
{
    private static final long serialVersionUID = 1L;

    /**
     * @return the property, or null when unset
     */
    public String getProperty(String key)
    {
        return get(key);
    }

    /**
     * @return the property as a boolean, or the default when unset or blank
     */
    public boolean getBooleanProperty(String key, boolean defaultValue)
    {
        String value = get(key);
        return StringUtil.isBlank(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * @return the property as a number, or null when unset or blank
     * @throws NumberFormatException if it is not a number
     */
    public Long getLongProperty(String key)
    {
        String value = get(key);
        return StringUtil.isBlank(value) ? null : Long.valueOf(value.trim());
    }

    /**
     * @return the PKCS12 key store named by the property, with the password in key.password, or null
     *         when unset
     */
    public PrivateKeyStore getPrivateKeyStoreProperty(String key)
    {
        String file = get(key);
        return StringUtil.isBlank(file) ? null
                : new PrivateKeyStore(Paths.get(file), ObjectUtil.defaultIfNull(get(key + ".password"), ""));
    }

    /**
     * @return the certificate file named by the property, or null when unset
     */
    public PublicKeyStore getPublicKeyStoreProperty(String key)
    {
        String file = get(key);
        return StringUtil.isBlank(file) ? null : new PublicKeyStore(Paths.get(file));
    }

    /**
     * @return the OAuth2 context of key.tokenUrl, key.clientId and key.clientSecret, or null when no
     *         token URL is set
     */
    public OAuth2Context getOAuth2Context(String key)
    {
        String tokenUrl = get(key + ".tokenUrl");
        return StringUtil.isBlank(tokenUrl) ? null
                : new OAuth2Context(tokenUrl, get(key + ".clientId"), get(key + ".clientSecret"));
    }

    /**
     * @return the properties under "key.", keyed by the rest of their keys; empty when none are set
     */
    public PropertyMap getCustomProperties(String key)
    {
        PropertyMap properties = new PropertyMap();
        String prefix = key + ".";
        for (Map.Entry<String, String> entry : entrySet())
        {
            if (entry.getKey().startsWith(prefix))
            {
                properties.put(entry.getKey().substring(prefix.length()), entry.getValue());
            }
        }
        return properties;
    }
}
