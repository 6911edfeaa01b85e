/*
 * Runs the settings store and get requests against a com.sun.net.httpserver server on a random
 * local port; each test installs its own /settings handler through serve. Both requests report to
 * a shared listener that appends one word per callback to a synchronized list. awaitCall polls
 * that list while draining the Robolectric main looper, so callbacks posted there are delivered.
 * The server is stopped after each test.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.util.LogImpl;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings backup's store request and the restore's get request against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsRequestsTest {

    private HttpServer server;

    /**
     * It is synchronized because the listener may be called from a worker thread while the test
     * thread reads the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final SettingsManager.SettingsOperationListener listener = new SettingsManager.SettingsOperationListener() {
        public void onStart() { calls.add("start"); }
        public void onStatusList(ArrayList<SettingsRequestStatus> list) { calls.add("statusList"); }
        public void onResult(Bundle bundle) { calls.add("result"); }
        public void onError(int code) { calls.add("error " + code); }
        public void onFinish() { calls.add("finish"); }
    };

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void anEmptyAnswerFinishesTheBackup() throws Exception {
        // An HTTP 200 with an empty JSON object; only finish is expected, with no start, result or
        // error call.
        String url = serve(exchange -> {
            byte[] body = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        StoreSettingsRequest.storeSettings(RuntimeEnvironment.getApplication(), new LogImpl(), new Settings(), null, null,
                "token", url, "device", null, listener);
        awaitCall();
        assertEquals(Collections.singletonList("finish"), calls);
    }

    @Test
    public void anAnswerCutOffInItsBodyFailsTheRestore() throws Exception {
        String url = serve(exchange -> {
            // the connection drops after the first part of the body
            exchange.sendResponseHeaders(200, 0);
            // Headers were sent with length 0, which HttpServer treats as a chunked body, so the
            // client learns that the body is short only when the exchange breaks mid-stream.
            exchange.getResponseBody().write("{\"settings\":[".getBytes("UTF-8"));
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        GetSettingsRequest.requestSettings(RuntimeEnvironment.getApplication(), new LogImpl(), null, "token",
                url, null, null, listener);
        awaitCall();
        // Exactly one callback is expected, an error with code 7; no start or finish comes before
        // or after it.
        assertEquals(Collections.singletonList("error 7"), calls);
    }

    private String serve(HttpHandler handler) throws IOException {
        // Port 0 lets the OS pick a free port, which is read back through getAddress to build the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/settings", handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/settings";
    }

    private void awaitCall() throws InterruptedException {
        // It waits at most ten seconds for the first callback, idling the main looper each round;
        // a last idle after the loop delivers anything posted in the final round.
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
