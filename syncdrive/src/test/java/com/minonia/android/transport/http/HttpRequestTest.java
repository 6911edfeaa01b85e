/*
 * Starts a JDK HttpServer on the loopback interface that answers 204 with no body, points the
 * app's HttpRequest at it and checks that the status comes back. Each test creates its own server;
 * serve204 registers the handler and starts it, url() reads the bound port back, and the
 * after-method stops whatever was started. The HttpRequest is built around stub network and
 * authentication objects that always report a connection and a fixed account.
 */
package com.minonia.android.transport.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.LogImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's GET requests against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    /**
     * Null until a test creates it; the after-method checks for that.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aGetAnsweredWithoutABodyReturnsItsStatus() throws Exception {
        // Port 0 lets the system pick any free port; url() reads back the one it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve204();
        HttpResponseData response = httpRequest().get(new HttpRequestData(url()));
        assertEquals(204, response.getStatusCode());
    }

    @Test
    public void aGetToAPortStartingWith443ReachesThatPort() throws Exception {
        // Tries ports 44300 to 44399, each starting with the digits 443, the same number passed to
        // HttpRequest below; the loop stops at the first port free to bind.
        for (int port = 44300; server == null && port < 44400; port++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException taken) {
                // try the next one
            }
        }
        serve204();
        assertEquals(204, httpRequest().get(new HttpRequestData(url())).getStatusCode());
    }

    private void serve204() {
        server.createContext("/x", exchange -> {
            // A length of -1 tells the JDK server that the response has no body.
            exchange.sendResponseHeaders(204, -1);
            // Closing ends the exchange, so the client's read returns.
            exchange.close();
        });
        server.start();
    }

    private String url() {
        // Built from the bound port, so it works both for a chosen port and for one the system
        // picked.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
    }

    private static HttpRequest httpRequest() {
        LogImpl log = new LogImpl();
        // Always connected and online, so the request is never held back for want of a network.
        NetworkStatusProvider network = new NetworkStatusProvider() {
            public boolean isConnected() { return true; }
            public void setConnected(boolean connected) { }
            public boolean isOnline() { return true; }
            public void goOffline(Exception cause) { }
        };
        AuthenticationHelper auth = new AuthenticationHelper() {
            public String getAccountName() { return "ann"; }
            public String getAuthToken(String accountName) { return "token"; }
            public String getAuthHeaderName() { return "Authorization"; }
            public String getSessionId(org.apache.http.HttpRequest httpRequest) { return null; }
            public String getAccountNameForSession(String sessionId) { return null; }
            public void resetAccount(String accountName) { }
        };
        ConnectionClient client = new ConnectionClientFactoryImpl(log, network, new HttpRequestHelper(log, auth), false, 5000)
                .createConnectionClient();
        // The request-base hook does nothing; 443 is the number the second test's ports begin
        // with.
        return new HttpRequest(log, client, network, requestBase -> { }, auth, false, true, 443, 5000, 1000, 1, null);
    }
}
