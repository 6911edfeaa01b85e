/*
 * Checks that a sign-out broadcast empties the group-space list on screen. GridListViewPager opens
 * from the drawer entry, the test waits until Family shows, sends the LOGOUT broadcast, idles the
 * looper and reads only the list area's texts.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Signing out while ann's group spaces show empties the list at once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceSignOutTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.familyGroupSpace(cloud);
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void signingOutEmptiesTheShownListOfGroupSpaces() throws Exception {
        GridListViewPager shares = Robolectric.buildActivity(GridListViewPager.class,
                CloudScreens.drawer(CloudScreens.home(cloud), R.string.iP)).setup().get();
        // Waits until Family is shown, so the list was filled before the sign-out.
        SignedInApp.waitFor(() -> SignedInApp.shownTexts(SignedInApp.laidOut(shares)).contains("Family"));
        // The broadcast action is the package name followed by ".LOGOUT".
        shares.sendBroadcast(new Intent(shares.getPackageName() + ".LOGOUT"));
        // Idled once so the receiver's work runs before the list is read; no further wait follows,
        // matching the immediate emptying.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the texts under R.id.gw are read.
        String shown = SignedInApp.shownTexts(SignedInApp.laidOut(shares).findViewById(R.id.gw));
        assertFalse(shown, shown.contains("Family"));
    }
}
