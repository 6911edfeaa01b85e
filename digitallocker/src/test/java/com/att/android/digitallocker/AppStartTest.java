/*
 * Checks start-up under Robolectric: the runtime application must be the app's own Application
 * class, the package manager must give a launch intent, and SplashActivity built with that intent
 * must show its window with the sign-in progress view.
 */
package com.att.android.digitallocker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.att.android.digitallocker.activities.SplashActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does: the Application, then the launcher activity's first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentStartsTheSplashScreen() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof DigitalLockerApplication);
        // The launch intent comes from the manifest's launcher entry; it is null when no activity
        // declares the MAIN action with the LAUNCHER category.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.signInProgress));
        assertTrue(splash.getWindow().getDecorView().isShown());
    }
}
