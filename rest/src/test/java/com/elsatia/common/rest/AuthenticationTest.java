/*
 * Drives the REST connector against local servers built with the LocalServer helpers, one test per
 * authentication mode: Basic, Digest, OAuth2, AWS and custom. Each handler inspects the
 * Authorization header it receives and answers with a status, sometimes echoing the body or the
 * credential scope. The tests then assert on the status code or payload of the first result that
 * run returns. Servers are stopped in finally blocks, so a failed assertion does not leave a port
 * bound.
 */
package com.elsatia.common.rest;

import static com.elsatia.common.rest.LocalServer.body;
import static com.elsatia.common.rest.LocalServer.respond;
import static com.elsatia.common.rest.LocalServer.run;
import static com.elsatia.common.rest.LocalServer.serve;
import static com.elsatia.common.rest.LocalServer.settings;
import static com.elsatia.common.rest.LocalServer.url;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elsatia.common.aws.AWSCredentials;
import com.elsatia.common.aws.AWSV4Signer;
import com.elsatia.common.aws.FixedSignableRequest;
import com.elsatia.connector.api.OperationResponse.Result;
import com.elsatia.connector.api.PropertyMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthenticationTest
{
    /**
     * Matches one name=value pair of a Digest header: a quoted value lands in group 2, and a bare
     * one such as nc=00000001 lands in group 3.
     */
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    @TempDir
    Path _folder;

    @Test
    void basicSendsPreemptivelyOrAnswersTheChallenge() throws Exception
    {
        List<String> sent = new CopyOnWriteArrayList<>();
        HttpServer server = serve(exchange -> {
            // String.valueOf turns a missing header into the text null, which is what the first
            // expected list entry records.
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            sent.add(authorization);
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
            // Every answer carries the Basic challenge, so a client that sent no credentials gets
            // 401 together with the challenge it answers.
            respond(exchange, authorization.equals("Basic dXNlcjpzZWNyZXQ=") ? 200 : 401, "");
        });
        try
        {
            PropertyMap settings = settings("GET", url(server), "connection.auth", "BASIC",
                    "connection.username", "user", "connection.password", "secret");
            assertEquals("200", run(settings, _folder).get(0).getStatusCode());
            // Without preemptive sending, the client first sends the request bare, is refused, and
            // then retries with credentials, so two requests arrive.
            assertEquals(List.of("null", "Basic dXNlcjpzZWNyZXQ="), sent);

            sent.clear();
            settings.put("connection.preemptive", "true");
            assertEquals("200", run(settings, _folder).get(0).getStatusCode());
            assertEquals(List.of("Basic dXNlcjpzZWNyZXQ="), sent);
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void digestAnswersTheChallengeWithTheRightHash() throws Exception
    {
        HttpServer server = serve(exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Map<String, String> digest = new HashMap<>();
            Matcher matcher = PARAMETER.matcher(String.valueOf(authorization));
            while (matcher.find())
            {
                digest.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
            }
            // Recomputes the qop=auth response: the MD5 of HA1, the nonce, nc, cnonce, qop and
            // HA2. HA1 hashes the user, realm test and password, and HA2 hashes the method and the
            // uri the client declared.
            String expected = md5(md5("user:test:secret") + ":nonce1:" + digest.get("nc") + ":" + digest.get("cnonce")
                    + ":auth:" + md5("GET:" + digest.get("uri")));
            exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"test\", nonce=\"nonce1\", qop=\"auth\"");
            respond(exchange, expected.equals(digest.get("response")) ? 200 : 401, "");
        });
        try
        {
            PropertyMap settings = settings("GET", url(server) + "data", "connection.auth", "DIGEST",
                    "connection.username", "user", "connection.password", "secret");
            assertEquals("200", run(settings, _folder).get(0).getStatusCode());
            settings.put("connection.password", "wrong");
            // With a wrong password the response hash never matches, so the client ends with the
            // 401.
            assertEquals("401", run(settings, _folder).get(0).getStatusCode());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void oauth2RenewsARefusedTokenOnceAndSendsTheBodyAgain() throws Exception
    {
        AtomicInteger issued = new AtomicInteger();
        AtomicBoolean rotate = new AtomicBoolean(true);
        HttpServer server = serve(exchange -> {
            String body = body(exchange);
            if (exchange.getRequestURI().getPath().equals("/token"))
            {
                // While rotate is set, each token request gets the next number, token1 then
                // token2; once rotate is cleared, every request gets token1.
                int token = rotate.get() ? issued.incrementAndGet() : 1;
                // A token request whose form body lacks client_id=client is refused with 400.
                respond(exchange, body.contains("client_id=client") ? 200 : 400, "{\"access_token\":\"token" + token + "\"}");
                return;
            }
            // Only token2 is accepted, so the preemptively sent token1 is refused with 401, and
            // the client must fetch a new token and resend the request to succeed.
            boolean valid = "Bearer token2".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.getResponseHeaders().add("WWW-Authenticate", "Bearer");
            respond(exchange, valid ? 200 : 401, body);
        });
        try
        {
            PropertyMap settings = settings("POST", url(server) + "data", "connection.auth", "OAUTH2",
                    "connection.preemptive", "true", "connection.oauthContext.tokenUrl", url(server) + "token",
                    "connection.oauthContext.clientId", "client", "connection.oauthContext.clientSecret", "secret");
            Result renewed = run(settings, _folder, "a.json", "{\"a\":1}").get(0);
            assertEquals("200", renewed.getStatusCode());
            assertEquals("{\"a\":1}", renewed.getPayloadText());
            // Exactly two token requests were made: the first token and one renewal.
            assertEquals(2, issued.get());

            rotate.set(false);
            // With only token1 on offer, the renewed token is refused as well, and the run ends in
            // 401.
            assertEquals("401", run(settings, _folder, "a.json", "{\"a\":1}").get(0).getStatusCode());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void awsSignsTheRequestAndItsBody() throws Exception
    {
        HttpServer server = serve(AuthenticationTest::checkAwsSignature);
        try
        {
            PropertyMap settings = settings("POST", url(server) + "items?b=2&a=1", "connection.auth", "AWS",
                    "connection.awsAccessKey", "AKID", "connection.awsSecretKey", "SECRET",
                    "connection.awsService", "execute-api", "connection.awsRegion", "eu-west-1");
            Result signed = run(settings, _folder, "a.json", "{\"a\":1}").get(0);
            assertEquals("200", signed.getStatusCode());
            // The scope the server parsed from Credential, together with the echoed body, shows
            // that region, service and body all went into a matching signature.
            assertEquals("eu-west-1/execute-api {\"a\":1}", signed.getPayloadText());

            settings.put("connection.awsService", "custom");
            settings.put("connection.customAwsService", "myservice");
            // With awsService set to custom, the scope takes its service name from
            // customAwsService.
            assertEquals("eu-west-1/myservice {\"a\":1}", run(settings, _folder, "a.json", "{\"a\":1}").get(0).getPayloadText());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void customSendsTheRawCredentials() throws Exception
    {
        HttpServer server = serve(exchange -> respond(exchange, 200, exchange.getRequestHeaders().getFirst("Authorization")));
        try
        {
            // The header arrives as the configured text unchanged, with no scheme name added.
            assertEquals("Token abc=1", run(settings("GET", url(server), "connection.auth", "CUSTOM",
                    "connection.customAuthCredentials", "Token abc=1"), _folder).get(0).getPayloadText());
        }
        finally
        {
            server.stop(0);
        }
    }

    /**
     * Signs again what arrived, from the signed headers the request declares, and answers 200 with
     * the credential scope and the body when the signatures match, 403 when not.
     */
    private static void checkAwsSignature(HttpExchange exchange) throws java.io.IOException
    {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Group 1 is the region, group 2 the service and group 3 the semicolon-separated list of
        // signed header names.
        Matcher declared = Pattern.compile("Credential=AKID/\\d{8}/([^/]+)/([^/]+)/aws4_request, SignedHeaders=([^,]+),")
                .matcher(authorization);
        declared.find();
        Map<String, Object> headers = new HashMap<>();
        for (String name : declared.group(3).split(";"))
        {
            // X-Amz-Date is left out because sign adds it again from the time parsed below; the
            // other signed headers are copied under their lower-case names.
            if (!name.equals("x-amz-date"))
            {
                headers.put(name, exchange.getRequestHeaders().getFirst(name));
            }
        }
        // Pattern letter X reads the trailing Z as the UTC offset.
        long time = ZonedDateTime.parse(exchange.getRequestHeaders().getFirst("X-Amz-Date"),
                DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssX")).withZoneSameInstant(ZoneOffset.UTC).toInstant().toEpochMilli();
        // Only the URL's path and query enter the canonical request, so the http scheme is enough;
        // the host is signed through the Host header.
        FixedSignableRequest request = new FixedSignableRequest(
                new AWSCredentials(declared.group(2), declared.group(1), "AKID", "SECRET"), exchange.getRequestMethod(),
                "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI(), headers, time,
                new ByteArrayEntity(body));
        try
        {
            AWSV4Signer.sign(request);
        }
        catch (Exception e)
        {
            throw new java.io.IOException(e);
        }
        // A match means that signing the received method, path, query, declared headers, time and
        // body with the same secret reproduced the client's signature.
        respond(exchange, authorization.equals(request.getSigningKey()) ? 200 : 403,
                declared.group(1) + "/" + declared.group(2) + " " + new String(body, StandardCharsets.UTF_8));
    }

    private static String md5(String text)
    {
        try
        {
            // Signum 1 keeps the digest positive, and %032x pads leading zeros, so each hash is 32
            // lower-case hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
