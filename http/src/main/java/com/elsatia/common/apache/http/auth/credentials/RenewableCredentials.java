package com.elsatia.common.apache.http.auth.credentials;

import org.apache.http.auth.Credentials;

/**
 * Credentials whose password may change after a successful renew call.
 */
public interface RenewableCredentials extends Credentials {

    /**
     * Renew the credentials if they exist.
     *
     * @return {@code true} if the token was renewed, else {@code false}.
     */
    boolean renew();
}
