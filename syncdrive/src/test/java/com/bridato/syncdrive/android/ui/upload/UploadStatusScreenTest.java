package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.Button;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadDownloadStatusActivity;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The upload status screen: tapping the notification of a running manual upload opens the status screen
 * with the upload's progress, and its cancel button stops the upload: the queue empties and the picture after the
 * one under way never reaches the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class UploadStatusScreenTest {
    private final CountDownLatch release = new CountDownLatch(1);
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        UploadScreens.deviceWithTwoPictures();
        // as on a device, the installed app is signed
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
    }

    @After
    public void stopServer() {
        release.countDown();
        cloud.stop();
    }

    @Test
    public void notificationOpensTheRunningUploadAndItsCancelStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch arrived = new CountDownLatch(1);
        cloud.server.holdUploads(arrived, release);
        GridActivity gallery = UploadScreens.galleryWithBothPicturesTicked(cloud, 80);
        gallery.findViewById(R.id.aj).performClick();
        SignedInApp.waitFor(() -> arrived.getCount() == 0);

        // the user taps the upload's notification
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(3).contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        UploadDownloadStatusActivity status =
                Robolectric.buildActivity(UploadDownloadStatusActivity.class, started).setup().get();
        assertFalse(status.isFinishing());
        TextView progress = (TextView) status.findViewById(R.id.pd);
        TextView files = (TextView) status.findViewById(R.id.pf);
        // the progress row and the upload's text (the pictures to go, or the transfer's status once it reports)
        SignedInApp.waitFor(() -> progress.getText().toString().endsWith("%") && files.getText().length() > 0);
        Button cancel = (Button) status.findViewById(R.id.pb);
        assertEquals(app.getString(R.string.vb), cancel.getText().toString());

        // cancel: the upload's notification goes, the screen closes, the held picture is let go
        cancel.performClick();
        SignedInApp.waitFor(() -> status.isFinishing() && shadowOf(notifications).getNotification(3) == null);
        release.countDown();
        // nothing is left to upload: the status screen, opened again, closes at once
        assertTrue(Robolectric.buildActivity(UploadDownloadStatusActivity.class, started).setup().get().isFinishing());
        String found = cloud.call("GET", "/dv/user/lcid-ann/search", cloud.token, null);
        assertFalse(found, found.contains("totalCount=\"2\""));
    }
}
