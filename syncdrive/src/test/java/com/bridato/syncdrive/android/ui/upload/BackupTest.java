package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.bridato.syncdrive.android.model.util.AlarmReceiver;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;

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

/**
 * Backup: the data classes saved at sign-in start the app's backup, whose sync service puts the device's
 * pictures and its video on the stand-in with their bytes; and the app has set the scheduled backup's alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class BackupTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // the user's storage, with its default repository
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        UploadScreens.deviceWithTwoPictures();
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        Files.write(clip.toPath(), "video clip.mp4".getBytes("UTF-8"));
        DeviceMedia.add("video", clip, "video/mp4");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theBackupStartedAtSignInPutsThePicturesAndVideoOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        AutoUploadTest.wifi(false);
        shadowOf(Looper.getMainLooper()).idle();

        // the scheduled backup's alarm is set, for the app's alarm receiver
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());

        // the sync service that the backup started runs, as the system runs it, until it stops itself
        UploadScreens.runSyncService();

        for (String name : new String[] {"one.jpg", "two.jpg"}) {
            assertEquals("picture " + name, UploadScreens.uploaded(cloud, name));
        }
        assertEquals("video clip.mp4", UploadScreens.uploaded(cloud, "clip.mp4"));
    }
}
