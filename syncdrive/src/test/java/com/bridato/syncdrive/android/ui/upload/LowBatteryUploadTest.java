/*
 * Drives a manual upload at a 5% battery and checks that it is refused. A SignedInApp is created
 * before each test and stopped after it, and setup also seeds two device pictures. The test opens
 * the gallery with both pictures ticked, clicks upload, reads the dialog that appears, and asks
 * the server how many files the user holds.
 */
package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * Manual upload's rule: the device gallery in upload mode lists the device's pictures and ticked tiles
 * enable the upload button, but with a low battery the button gets the app's warning and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class LowBatteryUploadTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        UploadScreens.deviceWithTwoPictures();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aLowBatteryGetsTheAppsWarning() throws Exception {
        // Level 5 with scale 100 is 5%, below the 15% that the warning's text names.
        GridActivity gallery = UploadScreens.galleryWithBothPicturesTicked(cloud, 5);
        // The button is enabled, so the refusal comes from the click itself rather than from a
        // disabled button.
        assertTrue(gallery.findViewById(R.id.aj).isEnabled());
        gallery.findViewById(R.id.aj).performClick();
        // Runs the main looper's pending work so the dialog is shown before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = SignedInApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Low battery") && shown.contains("at least 15%"));
        // The replace keeps only the totalCount attribute of the search reply, so totalCount="0"
        // shows that no file reached the user's storage.
        assertEquals("totalCount=\"0\"", cloud.call("GET", "/dv/user/lcid-ann/search", cloud.token, null)
                .replaceAll(".*(totalCount=\"\\d+\").*", "$1"));
    }
}
