/*
 * Turns on instant photo upload through the settings screens, then adds a picture to the device's
 * storage and media store and checks that its bytes reach the server. Setup registers DeviceMedia
 * as the media provider. The test goes from home's drawer to settings, then to the data-class
 * list, where it ticks the photos row and saves. It then switches Wi-Fi off and runs the upload
 * service the app started, and only after that adds the picture and signals the change. BackupTest
 * reuses the wifi helper.
 */
package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.util.sync.ZeroClickUploadService;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Automatic upload: the user switches on the photos' instant upload in the app's settings; a picture
 * that then appears in the device's media store reaches the user's default repository with its bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class AutoUploadTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // the user's storage, with its default repository
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        // Registers DeviceMedia under the "media" authority, so content resolver queries on
        // MediaStore URIs reach its rows.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aNewPictureIsUploadedAutomatically() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        // The broadcast is sticky, so a receiver registered later still gets it; level 80 of scale
        // 100 is an 80% charge.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Runs the work that the home screen and the broadcast queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // drawer, Settings, what to back up: the photos' instant upload ticked and saved
        ListView menu = (ListView) pager.findViewById(android.R.id.list);
        ListAdapter rows = menu.getAdapter();
        // The drawer row is found by its text rather than its position; every row reading
        // "Settings" after trimming is clicked.
        for (int i = 0; i < rows.getCount(); i++) {
            if ("Settings".equals(SignedInApp.texts(rows.getView(i, null, menu)).trim())) {
                menu.performItemClick(rows.getView(i, null, menu), i, rows.getItemId(i));
            }
        }
        // The intent that the drawer click started opens the settings screen.
        NabSettingsActivity settings = Robolectric.buildActivity(NabSettingsActivity.class,
                shadowOf(pager).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) settings.getSettingsFragment().getView().findViewById(android.R.id.list);
        // Clicking the first settings row starts the data-class list, which is built from the next
        // started activity below.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SettingsDataclassesActivity dataClasses = Robolectric.buildActivity(SettingsDataclassesActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView classes = (ListView) dataClasses.findViewById(android.R.id.list);
        // Only rows whose text contains "photos" are touched, and their checkbox must be visible.
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            View row = classes.getAdapter().getView(i, null, classes);
            CheckBox instant = (CheckBox) row.findViewById(R.id.hc);
            if (SignedInApp.texts(row).contains("photos")) {
                assertEquals(View.VISIBLE, instant.getVisibility());
                // Clicking only when unticked keeps a checkbox that was already on from being
                // switched off.
                if (!instant.isChecked()) {
                    instant.performClick();
                }
                assertTrue(instant.isChecked());
            }
        }
        // The platform's button1 saves the choice; the wait that follows holds until the screen
        // finishes.
        dataClasses.findViewById(android.R.id.button1).performClick();
        SignedInApp.waitFor(dataClasses::isFinishing);

        // on mobile data, Wi-Fi off: the service that the app started runs; a new picture appears in the media store
        wifi(false);
        // Runs the upload services the app has started so far; the picture is only written and
        // announced after this.
        cloud.runStartedServices(ZeroClickUploadService.class);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/new.jpg");
        picture.getParentFile().mkdirs();
        // The bytes "new picture" are what the final assertion expects back from the server.
        Files.write(picture.toPath(), "new picture".getBytes("UTF-8"));
        // Adds an "images" row for the file, so a query on the images path now returns it.
        DeviceMedia.add("images", picture, "image/jpeg");
        // Notifies observers of the external images URI, as the media store would after a new
        // picture.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

        // uploaded gives the server's contents for new.jpg, which must equal the bytes written
        // above.
        assertEquals("new picture", UploadScreens.uploaded(cloud, "new.jpg"));
    }

    /** The device's Wi-Fi, named as a device names it ("WIFI"), connected or not (the phone stays on mobile data). */
    static void wifi(boolean connected) {
        // Builds a TYPE_WIFI NetworkInfo with subtype 0 whose availability and state follow
        // connected: false gives DISCONNECTED and not available.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Written straight into the private field so that getTypeName on this info returns "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Registers the info for TYPE_WIFI on the shadow ConnectivityManager, so lookups by that
        // type return it.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }
}
