package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** For the upload tests: a device with two pictures, the way to the device gallery in upload mode, and the sync service run. */
final class UploadScreens {
    private UploadScreens() {
    }

    /** The device: storage granted, two pictures ("one.jpg", "two.jpg": "picture " and the name) in its media store. */
    static void deviceWithTwoPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        for (String name : new String[] {"one.jpg", "two.jpg"}) {
            File picture = new File(dcim, name);
            Files.write(picture.toPath(), ("picture " + name).getBytes("UTF-8"));
            DeviceMedia.add("images", picture, "image/jpeg");
        }
    }

    /** The device of a share from another app: a charged battery, a phone number, and a picture of that name and those bytes in its storage. */
    static File sharedPicture(String name, byte[] bytes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234567");
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), bytes);
        return picture;
    }

    /**
     * From the launcher through sign-in to the gallery, its upload action and the source "gallery": the device's
     * gallery in upload mode with both pictures ticked, the battery at the given level (of 100).
     */
    static GridActivity galleryWithBothPicturesTicked(SignedInApp cloud, int battery) throws Exception {
        Intent home = cloud.signInToHome();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, battery).putExtra(BatteryManager.EXTRA_SCALE, 100));
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(pager).clickMenuItem(R.id.pl);
        shadowOf(Looper.getMainLooper()).idle();
        ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hK);
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        GridActivity gallery = Robolectric.buildActivity(GridActivity.class, SignedInApp.nextStarted(pager)).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.fP);
        SignedInApp.waitFor(() -> grid.getChildCount() == 2);
        // the tiles' pictures load in the background
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
        }
        return gallery;
    }

    /** Waits until the stand-in lists a file of that name among ann's files, and gives the content that it keeps for it. */
    static String uploaded(SignedInApp cloud, String name) throws Exception {
        String[] found = new String[1];
        SignedInApp.waitFor(() -> {
            try {
                found[0] = cloud.call("GET", "/dv/user/lcid-ann/search", cloud.token, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return found[0].contains("<name>" + name + "</name>");
        });
        String content = found[0].replaceAll(".*<link rel=\"content\">http://[^/]+([^<]+" + name.replace(".", "\\.") + ")</link>.*", "$1");
        // a backup lands in the handset's folder (its model's name), the one that the restore screen lists for it
        assertTrue(content, content.contains("?path=%2F" + Build.MODEL + "%2F"));
        return cloud.call("GET", content.replace("&amp;", "&"), cloud.token, null);
    }

    /** Runs the sync service that the app has started, as the system runs it, until it stops itself. */
    static void runSyncService() throws InterruptedException {
        Intent[] start = new Intent[1];
        SignedInApp.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && next.getComponent() != null && SyncService.class.getName().equals(next.getComponent().getClassName())) {
                start[0] = next;
            }
            return start[0] != null;
        });
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, start[0]).create().startCommand(0, 1);
        SignedInApp.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
