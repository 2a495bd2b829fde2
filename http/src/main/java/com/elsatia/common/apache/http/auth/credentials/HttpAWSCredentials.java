package com.elsatia.common.apache.http.auth.credentials;

import com.elsatia.common.aws.AWSCredentials;

import java.security.Principal;

import org.apache.http.auth.Credentials;

/**
 * The AWS Credentials definition for HTTP
 */
public class HttpAWSCredentials implements Credentials
{
    /** The AWS Service Name */
    private final String _awsServiceName;

    /** The AWS Region of the service */
    private final String _awsRegion;

    /** The AWS User's Access Key */
    private final String _awsAccessKey;

    /** The AWS User's Secret Key */
    private final String _awsSecretKey;

    /**
     * Default constructor
     *
     * @param awsServiceName
     *      name of the AWS Service (e.g. "s3")
     * @param awsRegion
     *      the AWS Service Region
     * @param awsAccessKey
     *      user access key
     * @param awsSecretKey
     *      user secret key
     */
    public HttpAWSCredentials(String awsServiceName, String awsRegion, String awsAccessKey, String awsSecretKey)
    {
        // No argument is checked, so any of the four values may be null and is passed on as is.
        _awsServiceName = awsServiceName;
        _awsRegion = awsRegion;
        _awsAccessKey = awsAccessKey;
        _awsSecretKey = awsSecretKey;
    }

    @Override
    public Principal getUserPrincipal()
    {
        return null;
    }

    @Override
    public String getPassword()
    {
        // The secret key doubles as the Credentials password. The access key is only available
        // from getAwsAccessKey.
        return _awsSecretKey;
    }

    /**
     * Get AWS Service Name
     *
     * @return the {@link String} representing the AWS Service Name
     */
    public String getAwsServiceName()
    {
        return _awsServiceName;
    }

    /**
     * Get AWS Region
     *
     * @return the {@link String} representing the AWS Region
     */
    public String getAwsRegion()
    {
        return _awsRegion;
    }

    /**
     * Get AWS Access Key
     *
     * @return the {@link String} representing the AWS Access Key
     */
    public String getAwsAccessKey()
    {
        return _awsAccessKey;
    }

    /**
     * Create the AWSCredentials object from the HttpAWSCredentials
     *
     * @return the created AWSCredentials object
     */
    public AWSCredentials createAWSCredentials()
    {
        // Builds a new AWSCredentials on every call from the same four values, in service, region,
        // access key, secret key order.
        return new AWSCredentials(_awsServiceName, _awsRegion, _awsAccessKey, _awsSecretKey);
    }
}
