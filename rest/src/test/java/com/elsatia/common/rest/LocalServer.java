/*
 * Gives the tests a loopback HTTP server and runs the REST connector through ConnectorRunner over
 * documents written as temporary files. serve starts a handler for every path on a free port, and
 * url builds the base address from that port. body and respond read and write exchanges as UTF-8.
 * settings builds the connector's property map, and run passes it with the written files to the
 * runner.
 */
package com.elsatia.common.rest;

import com.elsatia.connector.api.OperationResponse;
import com.elsatia.connector.api.PropertyMap;
import com.elsatia.connector.host.ConnectorRunner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: a server on 127.0.0.1 at an ephemeral port, and the connector run as the host
 * runner runs it.
 */
final class LocalServer
{
    private LocalServer()
    {
    }

    static HttpServer serve(HttpHandler handler) throws IOException
    {
        // Port 0 lets the system pick a free port, so tests do not collide; a backlog of 0 takes
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context matches every request path, so one handler sees /start, /end, /api/...
        // alike.
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static String url(HttpServer server)
    {
        // The trailing slash lets callers append a bare path, as in url(server) + "start".
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static String body(HttpExchange exchange) throws IOException
    {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void respond(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer that no body follows, whereas 0 would mean chunked; so
        // respond(exchange, 302, "") sends headers only.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /**
     * Settings for the REST connector: the HTTP method, the connection's url, then key, value pairs.
     */
    static PropertyMap settings(String method, String url, String... keyValues)
    {
        PropertyMap settings = new PropertyMap();
        settings.put("connector", RestConnector.class.getName());
        settings.put("operationType", method);
        settings.put("connection.url", url);
        // The pairs are read two at a time; an odd count, such as ("a", "1", "b"), throws at
        // keyValues[3].
        for (int i = 0; i < keyValues.length; i += 2)
        {
            settings.put(keyValues[i], keyValues[i + 1]);
        }
        return settings;
    }

    /**
     * Runs the connector on one document per name, content pair, written as files in the folder.
     */
    static List<OperationResponse.Result> run(PropertyMap settings, Path folder, String... documents) throws Exception
    {
        List<Path> files = new ArrayList<>();
        for (int i = 0; i < documents.length; i += 2)
        {
            files.add(Files.writeString(folder.resolve(documents[i]), documents[i + 1]));
        }
        return ConnectorRunner.run(settings, files).getResults();
    }
}
