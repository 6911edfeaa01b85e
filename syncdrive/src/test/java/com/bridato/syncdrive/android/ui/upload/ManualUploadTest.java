package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Manual upload: the gallery's upload action, the device gallery, two pictures ticked and the upload
 * button: both pictures reach the user's default repository with their bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ManualUploadTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // the user's storage, with its default repository
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        UploadScreens.deviceWithTwoPictures();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void twoPicturesTickedInTheGalleryReachTheCloud() throws Exception {
        GridActivity gallery = UploadScreens.galleryWithBothPicturesTicked(cloud, 80);
        gallery.findViewById(R.id.aj).performClick();
        assertTrue(gallery.isFinishing());

        for (String name : new String[] {"one.jpg", "two.jpg"}) {
            assertEquals("picture " + name, UploadScreens.uploaded(cloud, name));
        }
    }
}
