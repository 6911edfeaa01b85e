/*
 * Runs the upload watchdog thread under Robolectric. The manager is given a pending HttpPost and
 * marked as in flight, and the watchdog is started and given time to start listening. A Wi-Fi
 * connectivity broadcast is then delivered to the shared ConnectivityState and the main looper is
 * drained. The watchdog should then have ended and the post should be aborted.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsContentProvider;
import com.minonia.util.LogImpl;

import org.apache.http.client.methods.HttpPost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The upload's watchdog: a change of network type while the request runs aborts it, so that the upload tries again. */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerImplTest {
    @Test
    public void networkTypeChangeDuringTheRequestAbortsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device, the manifest's provider has created the cloud SDK that the app's start needs
        Robolectric.setupContentProvider(CsContentProvider.class, "com.bridato.syncdrive.android.ui.cloudsdk.cscontentprovider");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityState state = new ConnectivityState(app, new LogImpl(), connectivity);
        // Only the app, the log and the connectivity state are supplied; the request fields are
        // set directly below.
        ContentManagerImpl manager = new ContentManagerImpl(app, new LogImpl(), null, null, null, null, null, null, state, null, null);
        HttpPost post = new HttpPost("http://127.0.0.1:8080/content");
        manager.postRequest = post;
        manager.requestInFlight = true;
        ContentManagerImpl$ConnCheckThread watchdog = new ContentManagerImpl$ConnCheckThread(manager, "connCheckThread");
        watchdog.start();
        // Polls for at most 100 × 20 ms = 2 s so that the network change is only sent once the
        // watchdog listens.
        for (int i = 0; i < 100 && !watchdog.isListening(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // the phone moves from no network to Wi-Fi while the request runs
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        // The active network is changed before the broadcast, so anything that queries
        // ConnectivityManager while handling it also sees Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        state.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();
        // The bounded wait makes a watchdog that never stops fail the assertion rather than hang
        // the test.
        watchdog.join(5000);

        try {
            assertFalse(watchdog.isAlive());
            assertTrue(post.isAborted());
        } finally {
            // Stops a still-running watchdog even when an assertion fails.
            watchdog.interrupt();
        }
    }
}
