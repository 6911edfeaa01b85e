/*
 * Checks that a picture shared into OneTouchUploadActivity still reaches the user's cloud when a
 * search is run from the home screen while the picture's upload is held at the server. Two latches
 * coordinate this: the server counts down arrived when upload content reaches it, then holds the
 * upload until release is counted down. The test waits for the arrival, runs the search through
 * SearchActivity into a GridActivity of results, then releases the upload and polls the server's
 * search listing until shared.jpg appears.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.OneTouchUploadActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SearchActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A search made from the gallery while a picture is on its way to the cloud leaves the upload running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class, SearchTest.SearchBox.class})
public class UploadDuringSearchTest {
    private SignedInApp cloud;
    // Counted down once to let held uploads finish; stopServer counts it down too, so a test that
    // fails before releasing still lets the held upload go before the server stops.
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // Places beach.png in the user's pictures; it is the single result the Beach query must
        // produce.
        CloudScreens.pictures(cloud, "beach.png");
    }

    @After
    public void stopServer() {
        release.countDown();
        cloud.stop();
    }

    @Test
    public void theUploadReachesTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GridListViewPager home = CloudScreens.home(cloud);
        // Sets device state before the share: a sticky battery broadcast at level 80 of scale 100,
        // then a line-1 phone number.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234567");
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/shared.jpg");
        // Creates the DCIM folder when it is absent, because Files.write fails on a missing parent
        // directory.
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), "shared picture bytes".getBytes("UTF-8"));

        // another app shares the picture; its content is held at the stand-in until the search is done
        CountDownLatch arrived = new CountDownLatch(1);
        // From here on, the server counts down arrived when an upload's content comes in, and
        // holds that upload until release reaches zero.
        cloud.server.holdUploads(arrived, release);
        Robolectric.buildActivity(OneTouchUploadActivity.class, new Intent(Intent.ACTION_SEND).setClass(app, OneTouchUploadActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))).setup();
        // Waiting for the arrival makes sure the upload is in flight, and not yet finished, when
        // the search starts.
        SignedInApp.waitFor(() -> arrived.getCount() == 0);

        // Retries onSearchRequested until it returns true.
        SignedInApp.waitFor(home::onSearchRequested);
        // The typed query is delivered directly as ACTION_SEARCH, together with the app data kept
        // in SearchTest.SearchBox.appData.
        Intent typed = new Intent(Intent.ACTION_SEARCH).setClass(home, SearchActivity.class)
                .putExtra(SearchManager.QUERY, "Beach").putExtra(SearchManager.APP_DATA, SearchTest.SearchBox.appData);
        Intent results = SignedInApp.nextStarted(Robolectric.buildActivity(SearchActivity.class, typed).setup().get());
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, results).setup().get();
        CloudScreens.row(grid, R.id.fP, "");
        // Exactly one result is expected while the upload is still being held.
        assertEquals(1, ((android.widget.GridView) grid.findViewById(R.id.fP)).getCount());
        // The held upload is released only after the search results have been checked.
        release.countDown();

        // the picture reaches the user's cloud
        SignedInApp.waitFor(() -> {
            try {
                return cloud.call("GET", "/dv/user/lcid-ann/search", cloud.token, null).contains("<name>shared.jpg</name>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
