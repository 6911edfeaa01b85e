package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Application;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.bridato.syncdrive.android.model.util.AlarmReceiver;
import com.bridato.syncdrive.android.model.util.sync.BackupService;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scheduled backup: after the backup of sign-in, a picture new on the device reaches the stand-in when the
 * alarm that the app set for its backup schedule (daily, as the default settings give) goes off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ScheduledBackupTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        UploadScreens.deviceWithTwoPictures();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theAlarmBacksUpANewPicture() throws Exception {
        Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup();
        firstBackupDone(cloud);
        newPicture("three.jpg");
        alarmGoesOff();
        UploadScreens.runSyncService();
        assertEquals("picture three.jpg", UploadScreens.uploaded(cloud, "three.jpg"));
    }

    /** On mobile data with the battery charged: the backup of sign-in runs to its end (its contacts part too). */
    static void firstBackupDone(SignedInApp cloud) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        AutoUploadTest.wifi(false);
        shadowOf(Looper.getMainLooper()).idle();
        UploadScreens.runSyncService();
        UploadScreens.uploaded(cloud, "two.jpg");
        SyncDrive sync = ReflectionHelpers.getField(app, "syncDrive");
        SignedInApp.waitFor(() -> !sync.isSyncRunning());
    }

    /** A picture of that name ("picture " and the name) new on the device. */
    static void newPicture(String name) throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        Files.write(picture.toPath(), ("picture " + name).getBytes("UTF-8"));
        DeviceMedia.add("images", picture, "image/jpeg");
    }

    /**
     * The backup's alarm (the one the app set for its AlarmReceiver) goes off; the system runs the backup's sync
     * adapter with the extras of the sync that the receiver asked for (its onPerformSync is called here directly:
     * the manifest declares no content provider for the backup's authority, which the framework's sync thread wants).
     */
    static void alarmGoesOff() throws Exception {
        // it goes off now, which must be when the app sets it: outside the nightly window (01:00-05:00 on the phone's
        // clock) of the daily backup that the settings give; the phone's time zone is one where it is now about noon
        int toNoon = (24 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(toNoon)));
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Account account = new Account(app.getString(R.string.account_name), app.getString(R.string.account_type));
        String authority = app.getString(R.string.sync_authority);
        SignedInApp.waitFor(() -> ShadowContentResolver.getStatus(account, authority) != null);
        Bundle extras = ShadowContentResolver.getStatus(account, authority).syncExtras;
        AbstractThreadedSyncAdapter adapter = ReflectionHelpers.getField(
                Robolectric.buildService(BackupService.class).create().get(), "syncAdapter");
        Thread adapterThread = new Thread(() -> adapter.onPerformSync(account, extras, authority, null, new SyncResult()));
        adapterThread.setDaemon(true);
        adapterThread.start();
    }
}
