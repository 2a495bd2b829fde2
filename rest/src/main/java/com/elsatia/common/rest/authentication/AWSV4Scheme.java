/*
 * Builds an Authorization header signed with AWS Signature Version 4 from HTTP client credentials.
 * authenticate checks that the credentials are the AWS type and wraps the request, the derived AWS
 * credentials and the client context in one signable request. It passes that request to the signer
 * and returns the request's signing key as the header value.
 */
package com.elsatia.common.rest.authentication;

import com.elsatia.common.apache.http.auth.HttpAWSSignableRequest;
import com.elsatia.common.apache.http.auth.credentials.HttpAWSCredentials;
import com.elsatia.common.aws.AWSSignatureException;
import com.elsatia.common.aws.AWSV4Signer;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

/**
 * Authorization scheme that signs requests with AWS Signature Version 4.
 */
public class AWSV4Scheme extends SimpleAuthorizationScheme {

    private static final long serialVersionUID = 20190528L;
    
    public AWSV4Scheme(String schemeName) {
        super(schemeName);
    }

    @Override
    public Header authenticate (Credentials credentials, HttpRequest request, HttpContext context)
            throws AuthenticationException {
        if (!(credentials instanceof HttpAWSCredentials)) {
            throw new AuthenticationException("Expected AWS Credentials, got " + credentials.getClass());
        }
        HttpAWSCredentials awsCredentials = (HttpAWSCredentials) credentials;
        // The context is cast without a check, so callers must pass an HttpClientContext or get a
        // ClassCastException.
        HttpClientContext httpContext = (HttpClientContext) context;
        HttpAWSSignableRequest httpAWSSignableRequest =
                new HttpAWSSignableRequest(request, awsCredentials.createAWSCredentials(), httpContext);
        try {
            AWSV4Signer.sign(httpAWSSignableRequest);
            // The key is read after sign has run on the same wrapped request.
            return new BasicHeader("Authorization", httpAWSSignableRequest.getSigningKey());
        } catch (AWSSignatureException e) {
            // Signer failures are rethrown so callers only see AuthenticationException.
            throw new AuthenticationException("Unable to sign AWS Request", e);
        }
    }
}
