/*
 * Stand-in for the host runtime's connector SDK, which no registry serves: only the members this
 * project calls, each doing its real work.
 */
package com.elsatia.connector.api;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Gets OAuth2 access tokens from a token endpoint with the client-credentials grant.
 */
public class OAuth2Context
{
    private final String _tokenUrl;
    private final String _clientId;
    private final String _clientSecret;
    private OAuth2Token _token;

    OAuth2Context(String tokenUrl, String clientId, String clientSecret)
    {
        _tokenUrl = tokenUrl;
        _clientId = clientId;
        _clientSecret = clientSecret;
    }

    /**
     * @param refresh true to ask the endpoint for a new token, false to take the one held, if any
     * @return the token
     * @throws IOException if the endpoint cannot be reached, refuses or answers no access_token
     */
    public synchronized OAuth2Token getOAuth2Token(boolean refresh) throws IOException
    {
        if (refresh || _token == null)
        {
            _token = new OAuth2Token(requestAccessToken());
        }
        return _token;
    }

    private String requestAccessToken() throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(_tokenUrl).openConnection();
        try
        {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "grant_type=client_credentials&client_id=" + encode(_clientId) + "&client_secret=" + encode(_clientSecret);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2)
            {
                throw new IOException("Token endpoint answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); JsonParser parser = new JsonFactory().createParser(in))
            {
                for (JsonToken token = parser.nextToken(); token != null; token = parser.nextToken())
                {
                    if (token == JsonToken.FIELD_NAME && "access_token".equals(parser.getCurrentName())
                            && parser.nextToken() == JsonToken.VALUE_STRING)
                    {
                        return parser.getText();
                    }
                }
            }
            throw new IOException("Token endpoint answered no access_token");
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static String encode(String value)
    {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
