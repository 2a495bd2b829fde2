package com.elsatia.common.aws;

/**
 * The credentials and scope that sign an AWS request.
 */
public class AWSCredentials
{
    /** The AWS Service Name */
    private final String _service;

    /** The AWS Region of the service */
    private final String _region;

    /** The AWS User's Access Key */
    private final String _accessKey;

    /** The AWS User's Secret Key */
    private final String _secretKey;

    /**
     * @param service
     *      name of the AWS Service (e.g. "s3")
     * @param region
     *      the AWS Service Region
     * @param accessKey
     *      user access key
     * @param secretKey
     *      user secret key
     */
    public AWSCredentials(String service, String region, String accessKey, String secretKey)
    {
        _service = service;
        _region = region;
        _accessKey = accessKey;
        _secretKey = secretKey;
    }

    /**
     * @return the AWS Service Name
     */
    public String getService()
    {
        return _service;
    }

    /**
     * @return the AWS Region
     */
    public String getRegion()
    {
        return _region;
    }

    /**
     * @return the AWS Access Key
     */
    public String getAccessKey()
    {
        return _accessKey;
    }

    /**
     * @return the AWS Secret Key
     */
    public String getSecretKey()
    {
        return _secretKey;
    }
}
