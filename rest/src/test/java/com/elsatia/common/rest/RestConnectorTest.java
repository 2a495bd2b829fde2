/*
 * Posts three JSON documents to one loopback server and checks each result in document order. The
 * server answers 200 under /api/found and 404 elsewhere. Its body is the method, the path and the
 * request body, and it echoes the X-Doc request header back as X-Echo. Each document takes its own
 * path and headers from document.<name>.path and document.<name>.requestHeaders.X-Doc.
 */
package com.elsatia.common.rest;

import static com.elsatia.common.rest.LocalServer.body;
import static com.elsatia.common.rest.LocalServer.respond;
import static com.elsatia.common.rest.LocalServer.run;
import static com.elsatia.common.rest.LocalServer.serve;
import static com.elsatia.common.rest.LocalServer.settings;
import static com.elsatia.common.rest.LocalServer.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elsatia.connector.api.OperationResponse.Result;
import com.elsatia.connector.api.OperationStatus;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestConnectorTest
{
    @TempDir
    Path _folder;

    @Test
    void postsEachDocumentToItsPathWithItsHeaders() throws Exception
    {
        HttpServer server = serve(exchange -> {
            exchange.getResponseHeaders().add("X-Echo", exchange.getRequestHeaders().getFirst("X-Doc"));
            String path = exchange.getRequestURI().getPath();
            // The body is read while the arguments are built, after the echo header is added; it
            // is sent back as, for example, "POST /api/found/a {"a":1}".
            respond(exchange, path.startsWith("/api/found") ? 200 : 404,
                    exchange.getRequestMethod() + " " + path + " " + body(exchange));
        });
        try
        {
            // The base url ends in "api", and "found/a" becomes /api/found/a. The path "bad path"
            // contains a space.
            List<Result> results = run(settings("POST", url(server) + "api",
                            "document.a.json.path", "found/a", "document.a.json.requestHeaders.X-Doc", "first",
                            "document.b.json.path", "missing", "document.b.json.requestHeaders.X-Doc", "second",
                            "document.c.json.path", "bad path"),
                    _folder, "a.json", "{\"a\":1}", "b.json", "{\"b\":2}", "c.json", "{}");

            assertEquals(3, results.size());
            assertResult(results.get(0), "a.json", "200", "OK", OperationStatus.SUCCESS, "first",
                    "POST /api/found/a {\"a\":1}");
            // A 404 still yields a result with its payload and headers, marked APPLICATION_ERROR
            // rather than FAILURE.
            assertResult(results.get(1), "b.json", "404", "Not Found", OperationStatus.APPLICATION_ERROR, "second",
                    "POST /api/missing {\"b\":2}");
            assertEquals("c.json", results.get(2).getInput().getUniqueId());
            // The space-containing path yields FAILURE with no status code and a message naming
            // the path.
            assertEquals(OperationStatus.FAILURE, results.get(2).getStatus());
            assertNull(results.get(2).getStatusCode());
            assertTrue(results.get(2).getStatusMessage().contains("bad path"));
        }
        finally
        {
            server.stop(0);
        }
    }

    private static void assertResult(Result result, String id, String code, String message, OperationStatus status,
                                     String echo, String payload)
    {
        assertEquals(id, result.getInput().getUniqueId());
        assertEquals(code, result.getStatusCode());
        assertEquals(message, result.getStatusMessage());
        assertEquals(status, result.getStatus());
        // The JDK's Headers writes names with only the first letter upper case, so X-Echo arrives
        // as X-echo, the key looked up in the "response" group.
        assertEquals(echo, result.getMetadata().getTrackedGroups().get("response").get("X-echo"));
        assertEquals(payload, result.getPayloadText());
    }
}
