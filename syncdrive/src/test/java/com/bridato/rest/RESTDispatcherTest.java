/*
 * Runs share client operations against a local HttpServer whose handler stores each request's
 * method, Authorization and Accept headers and query in a shared map. It then answers by path with
 * a fixed share, a count, the posted body with 201, or a 404 errors document. Each test builds an
 * operation from the factory, calls run() on its own thread, and afterwards checks the recorded
 * request and what reached the callback.
 */
package com.bridato.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.cs.CSOperationFactory;
import com.bridato.lcc.cs.model.Error;
import com.bridato.lcc.cs.model.Errors;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The cloud share client against a local HTTP server: requests carry the configured token header
 * and media type, XML answers are read into the model, model objects are written as XML, and
 * error answers become exceptions holding the parsed errors.
 */
public class RESTDispatcherTest {

    /**
     * Namespace of every answer document the handler writes.
     */
    private static final String NS = "http://cloud.share.bridato.com/ns/1.0";
    /**
     * Sent as the Content-Type of every answer, and expected back as the Accept header of
     * requests.
     */
    private static final String TYPE = "application/vnd.bridato.cloud.share-1.0+xml";

    private HttpServer server;
    private CSOperationFactory factory;
    private Configuration configuration;
    /**
     * Written by the server's handler thread and read by the test once run() has returned; each
     * request overwrites the previous values.
     */
    private final Map<String, String> seen = new HashMap<String, String>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when building the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context matches every path under /cs/, so paths the handler does not recognise still
        // arrive here and get the 404 branch.
        server.createContext("/cs/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                seen.put("method", exchange.getRequestMethod());
                seen.put("auth", exchange.getRequestHeaders().getFirst("Authorization"));
                seen.put("accept", exchange.getRequestHeaders().getFirst("Accept"));
                seen.put("query", exchange.getRequestURI().getQuery());
                // Read fully before answering, so the 201 branch can send the request body back
                // unchanged.
                byte[] body = read(exchange.getRequestBody());
                int status = 200;
                if (path.equals("/cs/shares/s1")) {
                    body = ("<share xmlns=\"" + NS + "\"><uid>s1</uid><name>Trip</name>"
                            + "<totalMemberCount>3</totalMemberCount></share>").getBytes("UTF-8");
                } else if (path.equals("/cs/shares/count")) {
                    body = ("<count xmlns=\"" + NS + "\"><value>2</value></count>").getBytes("UTF-8");
                } else if (path.equals("/cs/user/u1/shares")) {
                    status = 201; // echoes the posted share
                } else {
                    status = 404;
                    body = ("<errors xmlns=\"" + NS + "\"><error><code>404</code><message>no share</message>"
                            + "</error></errors>").getBytes("UTF-8");
                }
                // Errors get the same media type as successful answers.
                exchange.getResponseHeaders().add("Content-Type", TYPE);
                // With an empty body this length would be 0, which HttpServer treats as chunked
                // encoding rather than an empty answer.
                exchange.sendResponseHeaders(status, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        final Map<String, String> settings = new HashMap<String, String>();
        settings.put("defaultServer", "http://127.0.0.1:" + server.getAddress().getPort() + "/cs");
        settings.put("userAgent", "test");
        settings.put("logLevel", "8");
        settings.put("disableCookies", "true");
        settings.put("sendAuthorizationHeader", "true");
        settings.put("authorizationHttpHeaderName", "Authorization");
        // The {token} placeholder is replaced by the token set on the factory, as the
        // Authorization check in the first test shows.
        settings.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        configuration = new Configuration() {
            public String getProperty(String name) {
                return settings.get(name);
            }
        };
        factory = new CSOperationFactory(AndroidPlatformFactory.createPlatform(null, configuration), configuration, null, null);
        // Must be set before any operation is run, since the auth header and the user-specific
        // paths are built from these values.
        factory.setAuthToken("tok");
        factory.setUserUid("u1");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Keeps only the last success or error reported; progress calls are ignored.
     */
    private static final class Result implements LCCCallback {
        LCCResponse response;
        Throwable error;

        public void onSuccess(LCCResponse r) {
            response = r;
        }

        public void onError(Throwable t) {
            error = t;
        }

        public void onProgress(long done, long total) {
        }
    }

    @Test
    public void readsXmlAnswerIntoModel() {
        Result result = new Result();
        // Asks for share s1, which maps to the /cs/shares/s1 branch of the handler.
        factory.getShareUid("s1", null, result).run();
        assertNull(result.error);
        assertEquals("GET", seen.get("method"));
        assertEquals("NWB token=\"tok\" authVersion=\"1.0\"", seen.get("auth"));
        assertEquals(TYPE, seen.get("accept"));
        // The answer's totalMemberCount text "3" comes back as Integer 3.
        Share share = (Share) result.response.getResult();
        assertEquals("s1", share.getUid());
        assertEquals("Trip", share.getName());
        assertEquals(Integer.valueOf(3), share.getTotalMemberCount());
    }

    @Test
    public void writesModelAsXml() {
        Share share = new Share();
        // The ampersand must be escaped when written and unescaped when read; because the server
        // echoes the body unchanged, equality after the round trip proves both steps.
        share.setName("Photos & more");
        share.setTotalMemberCount(Integer.valueOf(2));
        Result result = new Result();
        factory.createShare(share, null, result).run();
        assertNull(result.error);
        assertEquals("POST", seen.get("method"));
        assertEquals(201, result.response.getStatusCode());
        Share echoed = (Share) result.response.getResult();
        assertEquals("Photos & more", echoed.getName());
        assertEquals(Integer.valueOf(2), echoed.getTotalMemberCount());
    }

    @Test
    public void shareCountSendsTypeAndDates() {
        Result result = new Result();
        // 1622548800000 is 2021-06-01T12:00Z and 1591012800000 is 2020-06-01T12:00Z; noon keeps
        // the date the same across time zones, and the assertions check only the date up to the T.
        factory.getShareCount("photo", "inbound", new Date(1622548800000L), new Date(1591012800000L), null, result).run();
        assertNull(result.error);
        String query = seen.get("query");
        assertTrue(query, query.contains("filter=inbound"));
        assertTrue(query, query.contains("type=photo"));
        assertTrue(query, query.contains("since=2020-06-01T"));
        assertTrue(query, query.contains("until=2021-06-01T"));
    }

    @Test
    public void sdkShareCountSendsUserAndDates() {
        Result result = new Result();
        // A second factory type from the SDK package, built on the same configuration and local
        // server; its count operation puts the user uid into the query.
        new com.minonia.cloudsdk.impl.pdstorage.media.cs.CSOperationFactory(AndroidPlatformFactory.createPlatform(null, configuration),
                configuration, null, null).newCountOperation("u1", "inbound", new Date(1591012800000L), new Date(1622548800000L), null, result).run();
        String query = seen.get("query");
        assertTrue(query, query.contains("userUid=u1"));
        assertTrue(query, query.contains("since=2020-06-01T"));
        assertTrue(query, query.contains("until=2021-06-01T"));
    }

    @Test
    public void errorStatusCarriesParsedErrors() {
        Result result = new Result();
        // Share "gone" has no branch in the handler, so the answer is a 404 with an errors
        // document.
        factory.leaveShare("gone", null, result).run();
        assertTrue(result.error instanceof RESTException);
        RESTException e = (RESTException) result.error;
        assertEquals(404, e.getStatusCode());
        // The parsed errors hold one entry, read from the first index of the list.
        Error error = (Error) ((Errors) e.getObject()).getErrors().elementAt(0);
        assertEquals(Integer.valueOf(404), error.getCode());
        assertEquals("no share", error.getMessage());
    }
}
