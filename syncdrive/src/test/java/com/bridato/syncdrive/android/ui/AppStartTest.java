package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsContentProvider;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does: the Application, the splash screen, then the screen after it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentShowsTheSplashScreenThenConnects() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof SyncDriveApplication);
        // On a device the manifest's providers start with the process, and this one creates the cloud
        // SDK; Robolectric starts providers on demand.
        Robolectric.setupContentProvider(CsContentProvider.class, "com.bridato.syncdrive.android.ui.cloudsdk.cscontentprovider");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        SplashLogoActivity splash = Robolectric.buildActivity(SplashLogoActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.splash_logo_layout));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SplashConnectingActivity.class.getName(), next.getComponent().getClassName());
    }
}
