/*
 * Builds an AWS Signature Version 4 Authorization value for any AWSSignableRequest. sign first
 * stamps X-Amz-Date, then assembles the canonical request from the method, the path from
 * canonicalPath, the sorted query from canonicalQuery (which uses decode and encode), the
 * lower-cased sorted headers and the body digest from hashPayload. The SHA-256 of that text goes
 * into the string to sign. That string is signed with a key made by chaining hmac over date,
 * region, service and terminator, and hex renders each digest. The class holds only constants and
 * cannot be instantiated.
 */
package com.elsatia.common.aws;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests with AWS Signature Version 4: every header of the request is signed, with the
 * SHA-256 of its body.
 */
public final class AWSV4Signer
{
    private static final String ALGORITHM = "AWS4-HMAC-SHA256";
    private static final String TERMINATOR = "aws4_request";
    private static final String S3_SERVICE = "s3";
    /**
     * Formats in UTC whatever the JVM's default zone is; sign takes the first eight characters,
     * the yyyyMMdd part, for the scope and the key.
     */
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

    private AWSV4Signer()
    {
    }

    /**
     * Adds the X-Amz-Date header to the request and hands it the Authorization header value.
     *
     * @param request
     *      the request to sign
     * @throws AWSSignatureException
     *      if the request cannot be read or signed
     */
    public static void sign(AWSSignableRequest request) throws AWSSignatureException
    {
        try
        {
            AWSCredentials credentials = request.getCredentials();
            String dateTime = DATE_TIME.format(Instant.ofEpochMilli(request.getTimeStamp()));
            String date = dateTime.substring(0, 8);
            // Added before the headers are read so that X-Amz-Date is one of the signed headers;
            // moving it below the loop would leave it out of SignedHeaders.
            request.addHeader("X-Amz-Date", dateTime);

            // Header names are lower case and sorted; values are trimmed with inner spaces folded.
            Map<String, String> headers = new TreeMap<>();
            // TreeMap orders the lower-cased names, so two names that differ only in case collapse
            // into one entry, and the entry that comes later from getHeaders wins. A null value
            // becomes the text null, and '  a   b ' becomes 'a b'.
            for (Map.Entry<String, Object> header : request.getHeaders().entrySet())
            {
                headers.put(header.getKey().toLowerCase(Locale.ROOT),
                        String.valueOf(header.getValue()).trim().replaceAll(" +", " "));
            }
            StringBuilder canonicalHeaders = new StringBuilder();
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                canonicalHeaders.append(header.getKey()).append(':').append(header.getValue()).append('\n');
            }
            String signedHeaders = String.join(";", headers.keySet());

            URI uri = new URI(request.getUrl());
            // canonicalHeaders already ends in a newline, so the added one leaves the empty line
            // the format needs between the header block and the signed header list.
            String canonicalRequest = request.getMethod() + '\n'
                    + canonicalPath(uri.getRawPath(), credentials.getService()) + '\n'
                    + canonicalQuery(uri.getRawQuery()) + '\n'
                    + canonicalHeaders + '\n'
                    + signedHeaders + '\n'
                    + hashPayload(request.getPayload());

            String scope = date + '/' + credentials.getRegion() + '/' + credentials.getService() + '/' + TERMINATOR;
            String stringToSign = ALGORITHM + '\n' + dateTime + '\n' + scope + '\n'
                    + hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));

            // AWS4 plus the secret keys the HMAC of the date, and each result then keys the HMAC
            // of region, service and aws4_request in turn; the array order is the order the
            // derivation fixes.
            byte[] key = ("AWS4" + credentials.getSecretKey()).getBytes(StandardCharsets.UTF_8);
            for (String part : new String[] { date, credentials.getRegion(), credentials.getService(), TERMINATOR })
            {
                key = hmac(key, part);
            }

            request.sign(ALGORITHM + " Credential=" + credentials.getAccessKey() + '/' + scope
                    + ", SignedHeaders=" + signedHeaders + ", Signature=" + hex(hmac(key, stringToSign)));
        }
        catch (Exception e)
        {
            // Every failure, from a malformed URL or an unreadable body to a missing algorithm,
            // surfaces as this one checked exception with its cause kept.
            throw new AWSSignatureException("Unable to sign the AWS request", e);
        }
    }

    /**
     * The path as sent is encoded once; every service but S3 has it encoded a second time.
     */
    private static String canonicalPath(String rawPath, String service)
    {
        if (rawPath == null || rawPath.isEmpty())
        {
            return "/";
        }
        // The raw path is already percent-encoded, so encoding it again turns '/a%20b' into
        // '/a%2520b'; slashes are kept so the segments survive.
        return S3_SERVICE.equals(service) ? rawPath : encode(rawPath, true);
    }

    /**
     * Each name and value is decoded, encoded again as AWS encodes, and the pairs are sorted by name,
     * then by value.
     */
    private static String canonicalQuery(String rawQuery)
    {
        if (rawQuery == null || rawQuery.isEmpty())
        {
            return "";
        }
        List<String[]> parameters = new ArrayList<>();
        for (String parameter : rawQuery.split("&"))
        {
            // Empty pieces are skipped, so 'a=1&&b=2' yields two pairs; a name without '=' gets an
            // empty value, so 'a' becomes 'a='.
            if (!parameter.isEmpty())
            {
                int equals = parameter.indexOf('=');
                String name = equals < 0 ? parameter : parameter.substring(0, equals);
                String value = equals < 0 ? "" : parameter.substring(equals + 1);
                // Decoding first makes '/' and '%2F' the same value, and both encode to '%2F';
                // '%252F' decodes to '%2F' and encodes back to '%252F', so it stays distinct.
                parameters.add(new String[] { encode(decode(name), false), encode(decode(value), false) });
            }
        }
        parameters.sort(Comparator.<String[], String>comparing(parameter -> parameter[0]).thenComparing(parameter -> parameter[1]));
        StringBuilder query = new StringBuilder();
        for (String[] parameter : parameters)
        {
            query.append(query.length() == 0 ? "" : "&").append(parameter[0]).append('=').append(parameter[1]);
        }
        return query.toString();
    }

    private static String decode(String text)
    {
        // a plus sign is itself in a URL query, not a space
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /**
     * Percent-encodes every byte but the unreserved characters (and the slash, if kept).
     */
    private static String encode(String text, boolean keepSlash)
    {
        StringBuilder encoded = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8))
        {
            // Masking gives 0 to 255, so each UTF-8 byte above 127 falls outside the unreserved
            // set and is escaped: 'é' is C3 A9 and becomes '%C3%A9', and a space becomes '%20'.
            char c = (char) (b & 0xFF);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~' || (keepSlash && c == '/'))
            {
                encoded.append(c);
            }
            else
            {
                encoded.append(String.format("%%%02X", (int) c));
            }
        }
        return encoded.toString();
    }

    /**
     * A null payload digests zero bytes, the SHA-256 of empty input. A given stream is read to its
     * end and closed here, so a request that is signed twice has to return a new stream from
     * getPayload each time.
     */
    private static String hashPayload(InputStream payload) throws IOException, GeneralSecurityException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        if (payload != null)
        {
            try (InputStream in = payload)
            {
                byte[] buffer = new byte[8192];
                for (int read = in.read(buffer); read >= 0; read = in.read(buffer))
                {
                    digest.update(buffer, 0, read);
                }
            }
        }
        return hex(digest.digest());
    }

    private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
        {
            // A negative byte formats as its unsigned value, so -1 prints as ff and each byte adds
            // exactly two characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
