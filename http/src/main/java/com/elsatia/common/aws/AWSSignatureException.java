package com.elsatia.common.aws;

/**
 * A request could not be signed.
 */
public class AWSSignatureException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message
     *      what failed
     * @param cause
     *      why it failed
     */
    public AWSSignatureException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
