/*
 * Runs the HTTP client against the JDK's built-in HTTP server on the loopback address and checks
 * that a request that gets an answer leaves the offline-mode manager online. The setup builds the
 * network status provider from Robolectric's system services, builds the offline-mode manager on
 * top of it, and builds the client from a factory that holds that manager. Each test sends a GET
 * or a POST to the one route and reads the manager's private offline flag by reflection.
 */
package com.minonia.cloudsdk.utils.transport.http;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.util.LogImpl;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The cloud SDK's HTTP client against a local HTTP server, on a device that is online. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionClientTest {

    private HttpServer server;
    private OfflineModeManager offlineMode;
    private ConnectionClient client;
    private HttpHost host;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs do not collide; the real port
        // is read back when the host is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x", exchange -> {
            // Status 204 with length -1 sends no response body, so the exchange ends as soon as
            // the headers are sent.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // Built after start so that getAddress reports the port the server actually bound.
        host = new HttpHost("127.0.0.1", server.getAddress().getPort());
        Context context = RuntimeEnvironment.getApplication();
        LogImpl log = new LogImpl();
        // The Wi-Fi, connectivity and telephony managers come from the Robolectric application, so
        // the provider sees the emulated network state.
        WifiStatusProvider network = new WifiStatusProvider((WifiManager) context.getSystemService(Context.WIFI_SERVICE),
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE),
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), log, context.getContentResolver());
        // The factory below receives this same manager, so whatever the client records about
        // connectivity is what the assertions read.
        offlineMode = new OfflineModeManager(context, network, log, new PreferenceManager(log, context.getPackageName(), context), true);
        client = new ConnectionClientFactoryImpl(offlineMode, log, new HttpRequestHelper(log)).a();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void anAnsweredRequestLeavesTheSdkOnline() throws Exception {
        client.executeWithRetry(host, new HttpGet("/x"), false);
        // The flag is private, so ReflectionHelpers reads it directly; false means the answered
        // request did not put the SDK offline.
        assertFalse(ReflectionHelpers.<Boolean>getField(offlineMode, "offline"));
    }

    @Test
    public void anAnsweredPostLeavesTheSdkOnline() throws Exception {
        client.executePost(host, new HttpPost("/x"));
        assertFalse(ReflectionHelpers.<Boolean>getField(offlineMode, "offline"));
    }
}
