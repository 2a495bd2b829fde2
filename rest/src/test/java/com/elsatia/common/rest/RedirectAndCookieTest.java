/*
 * Checks two connector settings against a loopback server: operation.followRedirects and
 * connection.cookieScope. In the redirect test, the server answers /start with a 302 to /end and
 * /end with 200. In the cookie test, /set adds Set-Cookie id=1, and every path echoes back the
 * Cookie header it received. Each helper call is one separate runner execution, so cookie state is
 * checked both within and across executions.
 */
package com.elsatia.common.rest;

import static com.elsatia.common.rest.LocalServer.body;
import static com.elsatia.common.rest.LocalServer.respond;
import static com.elsatia.common.rest.LocalServer.run;
import static com.elsatia.common.rest.LocalServer.serve;
import static com.elsatia.common.rest.LocalServer.settings;
import static com.elsatia.common.rest.LocalServer.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elsatia.connector.api.OperationResponse.Result;
import com.elsatia.connector.api.PropertyMap;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RedirectAndCookieTest
{
    @TempDir
    Path _folder;

    @Test
    void followsRedirectsAsTheStrategySays() throws Exception
    {
        HttpServer server = serve(exchange -> {
            // The request body is drained before answering, even though it is unused.
            body(exchange);
            if (exchange.getRequestURI().getPath().equals("/start"))
            {
                exchange.getResponseHeaders().add("Location", "/end");
                respond(exchange, 302, "");
            }
            else
            {
                respond(exchange, 200, "end");
            }
        });
        try
        {
            // GET with STRICT follows /start to /end and reports 200. POST is followed only under
            // LAX. NONE, and an absent setting, leave the 302 as the result.
            assertEquals("200", statusCode(server, "GET", "STRICT"));
            assertEquals("302", statusCode(server, "POST", "STRICT"));
            assertEquals("200", statusCode(server, "POST", "LAX"));
            assertEquals("302", statusCode(server, "GET", "NONE"));
            assertEquals("302", statusCode(server, "GET", null));
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void keepsCookiesForTheirScope() throws Exception
    {
        HttpServer server = serve(exchange -> {
            body(exchange);
            if (exchange.getRequestURI().getPath().equals("/set"))
            {
                exchange.getResponseHeaders().add("Set-Cookie", "id=1");
            }
            // String.valueOf turns a missing header into "null", the text the assertions compare
            // against.
            respond(exchange, 200, String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
        });
        try
        {
            // CONNECTOR_SHAPE keeps the cookie within one execution: document 1 hits /set, and
            // document 2 sends id=1 to /check.
            assertEquals("id=1", cookieSent(server, "CONNECTOR_SHAPE", true));
            // Without /set in this execution, no cookie is sent, so the one set just before did
            // not carry over.
            assertEquals("null", cookieSent(server, "CONNECTOR_SHAPE", false));
            // IGNORED drops the cookie even within one execution.
            assertEquals("null", cookieSent(server, "IGNORED", true));
            // Under GLOBAL, this execution stores id=1, and the next execution sends it without
            // visiting /set.
            cookieSent(server, "GLOBAL", true);
            assertEquals("id=1", cookieSent(server, "GLOBAL", false));
            // SESSION is rejected as a scope.
            assertThrows(IllegalArgumentException.class, () -> cookieSent(server, "SESSION", true));
        }
        finally
        {
            server.stop(0);
        }
    }

    private String statusCode(HttpServer server, String method, String followRedirects) throws Exception
    {
        PropertyMap settings = settings(method, url(server) + "start");
        if (followRedirects != null)
        {
            settings.put("operation.followRedirects", followRedirects);
        }
        // No documents are written, and the test relies on the runner still returning a first
        // result.
        return run(settings, _folder).get(0).getStatusCode();
    }

    /**
     * Runs one execution: a document that is set a cookie, if asked, then one that shows the cookie
     * it sends.
     */
    private String cookieSent(HttpServer server, String scope, boolean setFirst) throws Exception
    {
        // The per-document path is appended to the base url: document 1 goes to /set or /other,
        // document 2 to /check.
        PropertyMap settings = settings("GET", url(server), "connection.cookieScope", scope,
                "document.1.path", setFirst ? "set" : "other", "document.2.path", "check");
        List<Result> results = run(settings, _folder, "1", "", "2", "");
        // Index 1 is document 2's result, whose payload is the Cookie header the server saw.
        return results.get(1).getPayloadText();
    }
}
