package com.bridato.syncdrive.android.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.OneTouchUploadActivity;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionDialogActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Another app shares a picture before the app may read storage: the permission screen waits for the user's answer
 * to the system's request, and once storage is allowed the picture reaches the user's cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class OneTouchUploadPermissionTest {
    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aSharedPictureWaitsForTheStoragePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud.signInToHome();
        // the device: storage not allowed yet, a charged battery, a phone number, a picture in its storage
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] bytes = "asked picture bytes".getBytes("UTF-8");
        File picture = UploadScreens.sharedPicture("asked.jpg", bytes);

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))
                .setClassName(app, OneTouchUploadActivity.class.getName());
        OneTouchUploadActivity oneTouch = Robolectric.buildActivity(OneTouchUploadActivity.class, share).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(oneTouch).getNextStartedActivityForResult();
        assertEquals(PermissionDialogActivity.class.getName(), ask.intent.getComponent().getClassName());
        PermissionDialogActivity permission = Robolectric.buildActivity(PermissionDialogActivity.class, ask.intent).setup().get();

        // allow: the system asks, and the screen stays until the answer comes
        permission.findViewById(R.id.dialog_positive_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        assertFalse(permission.isFinishing());
        // the user allows storage; the screen ends and the share screen gets its result
        shadowOf(app).grantPermissions(request.requestedPermissions);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(oneTouch).receiveResult(ask.intent, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());

        assertEquals(new String(bytes, "UTF-8"), UploadScreens.uploaded(cloud, "asked.jpg"));
    }
}
