package com.bridato.syncdrive.android.model.util.sync.settings.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.util.LogImpl;
import com.sun.net.httpserver.HttpServer;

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

/** The settings backup's store request against a local HTTP server that takes the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreSettingsRequestTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void anEmptyAnswerFinishesTheBackup() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/settings", exchange -> {
            byte[] body = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        SettingsManager.SettingsOperationListener listener = new SettingsManager.SettingsOperationListener() {
            public void onStart() { calls.add("start"); }
            public void onStatusList(ArrayList<SettingsRequestStatus> list) { calls.add("statusList"); }
            public void onResult(Bundle bundle) { calls.add("result"); }
            public void onError(int code) { calls.add("error " + code); }
            public void onFinish() { calls.add("finish"); }
        };

        StoreSettingsRequest.storeSettings(RuntimeEnvironment.getApplication(), new LogImpl(), new Settings(), null, null,
                "token", "http://127.0.0.1:" + server.getAddress().getPort() + "/settings", "device", null, listener);
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("finish"), calls);
    }
}
