/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

/**
 * An OAuth2 access token.
 */
public class OAuth2Token
{
    private final String _accessToken;

    OAuth2Token(String accessToken)
    {
        _accessToken = accessToken;
    }

    /**
     * @return the access token
     */
    public String getAccessToken()
    {
        return _accessToken;
    }
}
