package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.OneTouchUploadActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Another app shares a picture with the app: the picture reaches the user's cloud with its bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class OneTouchUploadTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // the user's storage, with its default repository
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aSharedPictureReachesTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud.signInToHome();
        // the device: storage granted, a charged battery, a phone number, a picture in its storage
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] bytes = "shared picture bytes".getBytes("UTF-8");
        File picture = UploadScreens.sharedPicture("shared.jpg", bytes);

        // another app's share finds the app as a target
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, 0);
        assertEquals(OneTouchUploadActivity.class.getName(), targets.get(0).activityInfo.name);
        share.setClassName(app, targets.get(0).activityInfo.name);
        Robolectric.buildActivity(OneTouchUploadActivity.class, share).setup();

        // the picture reaches the user's default repository, with its bytes
        assertEquals(new String(bytes, "UTF-8"), UploadScreens.uploaded(cloud, "shared.jpg"));
    }
}
