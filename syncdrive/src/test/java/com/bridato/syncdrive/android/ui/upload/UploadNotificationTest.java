/*
 * Opens the gallery with both seeded pictures ticked at an 80% battery, clicks upload and watches
 * the notification manager's shadow. Notification id 3 must be present right after the click.
 * Later, once the server lists two files, id 3 must be gone and id 47857 present with the title
 * Upload complete.
 */
package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Upload notifications: a manual upload of two gallery pictures shows the upload's notification while it
 * runs, and once both pictures are in the cloud the app's completion notification takes its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class UploadNotificationTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        UploadScreens.deviceWithTwoPictures();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void uploadShowsItsProgressThenTheCompletionNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow records the notifications the app posts, so they can be looked up by id.
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        GridActivity gallery = UploadScreens.galleryWithBothPicturesTicked(cloud, 80);
        gallery.findViewById(R.id.aj).performClick();
        // the upload's notification is up as soon as it starts (its end is handled on the main looper)
        assertNotNull(notifications.getNotification(3));

        // Checks all three conditions together, so the test goes on only once both files are
        // listed and the notifications have been swapped.
        SignedInApp.waitFor(() -> {
            try {
                return cloud.call("GET", "/dv/user/lcid-ann/search", cloud.token, null).contains("totalCount=\"2\"")
                        && notifications.getNotification(3) == null && notifications.getNotification(47857) != null;
            } catch (Exception e) {
                // The lambda cannot throw the call's checked exception, so it is rethrown
                // unchecked and fails the wait.
                throw new IllegalStateException(e);
            }
        });
        Notification done = notifications.getNotification(47857);
        // Reads the completion notification's title from its extras.
        assertEquals("Upload complete", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
