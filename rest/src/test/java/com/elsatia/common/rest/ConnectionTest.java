/*
 * Exercises the REST connector's connection handling against local HTTP and HTTPS servers: proxy
 * routing and proxy authentication, connection pooling and its eviction, server and client
 * certificates, and multipart bodies through a connector subclass. Servers record what reaches
 * them (proxy headers, client ports, content type and body) or answer by status. Each test asserts
 * on the results of run or on a pooled connection manager. The https, httpsUrl, load and resource
 * helpers build TLS servers from PKCS12 files under /tls and turn classpath resources into file
 * paths for the settings.
 */
package com.elsatia.common.rest;

import static com.elsatia.common.rest.LocalServer.body;
import static com.elsatia.common.rest.LocalServer.respond;
import static com.elsatia.common.rest.LocalServer.run;
import static com.elsatia.common.rest.LocalServer.serve;
import static com.elsatia.common.rest.LocalServer.settings;
import static com.elsatia.common.rest.LocalServer.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elsatia.common.rest.pool.RestPoolingService;
import com.elsatia.connector.api.AtomConfig;
import com.elsatia.connector.api.AtomProxyConfig;
import com.elsatia.connector.api.Operation;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.OperationStatus;
import com.elsatia.connector.api.PropertyMap;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpHost;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionTest
{
    @TempDir
    Path _folder;

    @Test
    void goesThroughTheProxyUnlessTheTargetIsANonProxyHost() throws Exception
    {
        List<String> proxyAuthorizations = new CopyOnWriteArrayList<>();
        HttpServer proxy = serve(exchange -> {
            // A missing header is recorded as null; any value other than the expected one gets a
            // 407 with a Basic proxy challenge.
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
            proxyAuthorizations.add(authorization);
            exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
            // Through a proxy, the request line carries the absolute URL, so the echoed URI is the
            // target's full address.
            respond(exchange, authorization.equals("Basic cHVzZXI6cHBhc3M=") ? 200 : 407, "proxied " + exchange.getRequestURI());
        });
        HttpServer target = serve(exchange -> respond(exchange, 200, "direct"));
        try
        {
            PropertyMap settings = settings("GET", url(target) + "x", "proxy.enabled", "true", "proxy.host", "127.0.0.1",
                    "proxy.port", String.valueOf(proxy.getAddress().getPort()), "proxy.authentication", "true",
                    "proxy.user", "puser", "proxy.password", "ppass");
            assertEquals("proxied " + url(target) + "x", run(settings, _folder).get(0).getPayloadText());
            // Two requests reached the proxy: the first without credentials, refused with 407, and
            // the retry carrying them.
            assertEquals(List.of("null", "Basic cHVzZXI6cHBhc3M="), proxyAuthorizations);

            // With nonProxyHosts set, the test expects the target's own answer rather than the
            // proxy's.
            settings.put("proxy.nonProxyHosts", "*.example.com");
            assertEquals("direct", run(settings, _folder).get(0).getPayloadText());
        }
        finally
        {
            proxy.stop(0);
            target.stop(0);
        }
    }

    @Test
    void poolingReusesOneConnectionAcrossExecutions() throws Exception
    {
        Set<Integer> clientPorts = ConcurrentHashMap.newKeySet();
        HttpServer server = serve(exchange -> {
            // The client-side port identifies the TCP connection, so the number of distinct ports
            // counts the connections opened.
            clientPorts.add(exchange.getRemoteAddress().getPort());
            respond(exchange, 200, "ok");
        });
        try
        {
            PropertyMap settings = settings("GET", url(server), "connection.enableConnectionPooling", "true");
            run(settings, _folder);
            run(settings, _folder);
            // Both runs used one connection, which the pool kept between executions.
            assertEquals(1, clientPorts.size());

            clientPorts.clear();
            settings.remove("connection.enableConnectionPooling");
            run(settings, _folder);
            run(settings, _folder);
            // Without pooling, each run opens its own connection.
            assertEquals(2, clientPorts.size());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void evictionLeavesAPooledManagerThatWasJustHandedOut() throws Exception
    {
        PropertyMap connection = new PropertyMap();
        connection.put("url", "http://127.0.0.1:1/handed-out");
        OperationContext context = new OperationContext("GET", connection, new PropertyMap(),
                new AtomConfig(new AtomProxyConfig(new PropertyMap())));
        // Leasing from a connection manager does not connect, so nothing has to listen on port 1.
        HttpRoute route = new HttpRoute(new HttpHost("127.0.0.1", 1));
        // The manager has served a request and holds no connection, as eviction finds it.
        RestPoolingService.getConnectionManager(context, SSLConnectionSocketFactory.getSocketFactory())
                .requestConnection(route, null);

        HttpClientConnectionManager handedOut =
                RestPoolingService.getConnectionManager(context, SSLConnectionSocketFactory.getSocketFactory());
        // evictIdleConnections is private inside a nested class, so it is reached by reflection
        // and invoked as a static method.
        Method evict = Class.forName(RestPoolingService.class.getName() + "$RestPoolingEvictionManager")
                .getDeclaredMethod("evictIdleConnections");
        evict.setAccessible(true);
        evict.invoke(null);
        // The lease has to complete within one second on the manager handed out before eviction
        // ran; releasing it afterwards leaves the pool holding no lease.
        HttpClientConnection leased = handedOut.requestConnection(route, null).get(1, TimeUnit.SECONDS);
        handedOut.releaseConnection(leased, null, 0, TimeUnit.SECONDS);
    }

    @Test
    void trustsThePublicCertificateAndSendsThePrivateOne() throws Exception
    {
        HttpsServer server = https(false);
        HttpsServer clientAuthServer = https(true);
        try
        {
            PropertyMap settings = settings("GET", httpsUrl(server));
            // The server's certificate is self-signed, so the default trust fails the handshake,
            // and the result is a failure status instead of a status code.
            assertEquals(OperationStatus.FAILURE, run(settings, _folder).get(0).getStatus());
            // Given as a file path, server.pem makes the client trust that server.
            settings.put("connection.publicCertificate", resource("server.pem"));
            assertEquals("200", run(settings, _folder).get(0).getStatusCode());

            // Both servers use server.p12, so the trust just added still holds, and only the
            // missing client certificate makes this run fail.
            settings.put("connection.url", httpsUrl(clientAuthServer));
            assertEquals(OperationStatus.FAILURE, run(settings, _folder).get(0).getStatus());
            settings.put("connection.privateCertificate", resource("client.p12"));
            // With this password the client can open client.p12 and present the certificate that
            // the server's trust store holds.
            settings.put("connection.privateCertificate.password", "changeit");
            assertEquals("200", run(settings, _folder).get(0).getStatusCode());
        }
        finally
        {
            server.stop(0);
            clientAuthServer.stop(0);
        }
    }

    @Test
    void multipartConnectionSendsTheDocumentAsAFilePart() throws Exception
    {
        HttpServer server = serve(exchange -> respond(exchange, 200,
                exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body(exchange)));
        try
        {
            PropertyMap settings = settings("POST", url(server));
            settings.put("connector", MultipartConnector.class.getName());
            String sent = run(settings, _folder, "doc.json", "{\"a\":1}").get(0).getPayloadText();
            // The server echoes the Content-Type and the body, so these checks see the multipart
            // boundary and a part named file that carries the document's name and content.
            assertTrue(sent.startsWith("multipart/form-data; boundary="), sent);
            assertTrue(sent.contains("Content-Disposition: form-data; name=\"file\"; filename=\"doc.json\""), sent);
            assertTrue(sent.contains("{\"a\":1}"), sent);
        }
        finally
        {
            server.stop(0);
        }
    }

    /**
     * A connector whose connection sends documents as multipart form data.
     */
    public static class MultipartConnector extends RestConnector
    {
        @Override
        protected Operation createExecuteOperation(OperationContext context)
        {
            // Only the entity content type differs from the default connection, and that alone
            // makes the body multipart.
            return new RestOperation(new RestOperationConnection(context)
            {
                @Override
                public ContentType getEntityContentType()
                {
                    return ContentType.MULTIPART_FORM_DATA;
                }
            });
        }
    }

    /**
     * An HTTPS server with the self-signed certificate of server.p12 that, if asked, requires the
     * client certificate of client.p12.
     */
    private static HttpsServer https(boolean needClientAuth) throws Exception
    {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(load("server.p12"), "changeit".toCharArray());
        // The trust store holds only the certificate from client.p12, so when client
        // authentication is required, that is the one client certificate accepted.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store, which is needed before entries can be set.
        trusted.load(null, null);
        trusted.setCertificateEntry("client", load("client.p12").getCertificate("client"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        // Port 0 takes a free port on the loopback address; httpsUrl reads it back.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context)
        {
            @Override
            public void configure(HttpsParameters parameters)
            {
                // Applied to each connection, this turns required client authentication on or off.
                SSLParameters ssl = context.getDefaultSSLParameters();
                ssl.setNeedClientAuth(needClientAuth);
                parameters.setSSLParameters(ssl);
            }
        });
        server.createContext("/", exchange -> respond(exchange, 200, "secure"));
        server.start();
        return server;
    }

    private static String httpsUrl(HttpsServer server)
    {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static KeyStore load(String name) throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Every PKCS12 file under /tls is opened with the password changeit.
        try (InputStream in = ConnectionTest.class.getResourceAsStream("/tls/" + name))
        {
            keyStore.load(in, "changeit".toCharArray());
        }
        return keyStore;
    }

    private static String resource(String name) throws Exception
    {
        // The settings take a file path, so the classpath resource's URL is converted into one.
        return Paths.get(ConnectionTest.class.getResource("/tls/" + name).toURI()).toString();
    }
}
