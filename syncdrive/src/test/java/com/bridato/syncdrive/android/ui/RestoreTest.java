/*
 * Checks that restoring the handset's backup folder downloads its pictures to the device. Setup
 * puts a repository and two JPEG files under a folder named after Build.MODEL, then fakes a ready
 * device: a signed package, mounted storage with room, and a charged battery. The test goes from
 * the drawer to Tools, then Restore, then the model's row. It waits for the media check box to be
 * ticked and labelled with the count, then taps restore. Finally it runs the download service
 * repeatedly until each file in CloudDownloads holds the uploaded bytes.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.ui.gui.activities.RestoreActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ToolsActivity;
import com.bridato.syncdrive.android.ui.settings.SettingsJobTest;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Restore: drawer, Tools, Restore, the handset's backup folder and the restore button bring the pictures
 * that the handset backed up (under its folder, by year and month) back to the device's download folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class RestoreTest {
    // One per test, made in setup and stopped after it.
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // The repository is made before the files are put into it.
        CloudScreens.repository(cloud);
        // the handset's backup folder, named as the app names it (by the handset's model)
        CloudScreens.file(cloud, "/" + Build.MODEL + "/2026/12/one.jpg", "image/jpeg", "picture one".getBytes("UTF-8"));
        CloudScreens.file(cloud, "/" + Build.MODEL + "/2026/12/two.jpg", "image/jpeg", "picture two".getBytes("UTF-8"));
        // Device state is set before any screen is built, so every screen sees it.
        deviceWithFreeStorage();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    /** As on a device: the installed app is signed, storage is mounted with room, the battery is charged. */
    static void deviceWithFreeStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the signatures in Robolectric's package info for this app with a single
        // three-byte signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage directory reports 100000 blocks in total, free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Being sticky, the broadcast stays readable after it is sent: a level of 80 on a scale of
        // 100, or 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Waits, running the download service that the app starts, until the file holds the bytes. */
    static void waitForDownload(SignedInApp cloud, File file, byte[] bytes) throws InterruptedException {
        SignedInApp.waitFor(() -> {
            // Each poll first runs any DownloadQueueService the app has started, so the downloads
            // progress between checks.
            cloud.runStartedServices(DownloadQueue.DownloadQueueService.class);
            try {
                // A missing or partly written file fails the comparison, and polling goes on.
                return file.isFile() && java.util.Arrays.equals(bytes, Files.readAllBytes(file.toPath()));
            } catch (java.io.IOException e) {
                // A failed read counts as not done yet rather than as an error.
                return false;
            }
        });
    }

    @Test
    public void restoreButtonPutsTheHandsetsPicturesOnTheDevice() throws Exception {
        Intent tools = SettingsJobTest.fromDrawer(cloud.signInToHome(), R.string.iQ);
        ToolsActivity toolsScreen = Robolectric.buildActivity(ToolsActivity.class, tools).setup().get();
        ((ListView) toolsScreen.findViewById(R.id.on)).performItemClick(null, 0, 0);
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, SignedInApp.nextStarted(toolsScreen))
                .setup().get();
        CloudScreens.click(CloudScreens.row(restore, android.R.id.list, Build.MODEL));
        // Waits until the check box exists and is ticked, since it is only checked once the
        // folder's content is shown.
        SignedInApp.waitFor(() -> restore.findViewById(R.id.restore_action_media) != null
                && ((CheckBox) restore.findViewById(R.id.restore_action_media)).isChecked());
        CheckBox media = (CheckBox) restore.findViewById(R.id.restore_action_media);
        // The label is formatted with 2, the number of pictures under the folder.
        assertEquals(restore.getString(R.string.restore_action_media, 2), media.getText().toString());
        restore.findViewById(R.id.restore_action_button).performClick();
        // Runs the click's posted work before checking that the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restore.isFinishing());

        File downloads = new File(Environment.getExternalStorageDirectory(), "CloudDownloads");
        waitForDownload(cloud, new File(downloads, "one.jpg"), "picture one".getBytes("UTF-8"));
        waitForDownload(cloud, new File(downloads, "two.jpg"), "picture two".getBytes("UTF-8"));
        // Sorting through a TreeSet makes the check independent of the order of list(); the folder
        // must hold exactly these two names.
        assertArrayEquals(new String[] {"one.jpg", "two.jpg"}, new java.util.TreeSet<String>(
                java.util.Arrays.asList(downloads.list())).toArray(new String[0]));
    }
}
