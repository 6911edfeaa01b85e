package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/**
 * Manual upload to an account without room for the pictures: the gallery's upload action, two pictures ticked
 * and the upload button: the upload ends with its error notification, and nothing reaches the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class UploadWithoutRoomTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        // room for 4 bytes, less than either picture
        cloud.server.setQuota("ann", 4);
        UploadScreens.deviceWithTwoPictures();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void picturesLargerThanTheRoomLeftEndWithTheUploadErrorNotification() throws Exception {
        GridActivity gallery = UploadScreens.galleryWithBothPicturesTicked(cloud, 80);
        gallery.findViewById(R.id.aj).performClick();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        SignedInApp.waitFor(() -> shadowOf(notifications).getNotification(64017) != null);
        String found = cloud.call("GET", "/dv/user/lcid-ann/search", cloud.token, null);
        assertTrue(found, found.contains("totalCount=\"0\""));
    }
}
