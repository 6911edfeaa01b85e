package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertTrue;

import android.support.v7.view.menu.MenuBuilder;

import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Copy: in ann's group space Family, a long-pressed file copied with the action mode's copy item lands where the
 * app sends it, the root of ann's own repository, with the file's content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceCopyTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud);
        CloudScreens.familyGroupSpace(cloud);
        CloudScreens.familyPlans(cloud);
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aFileOfTheGroupSpaceIsCopiedToTheUsersRepository() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        // the sync that opening the group space asked for, run by the system through the app's sync service
        CloudScreens.requestedVaultSync();
        MenuBuilder menu = CloudScreens.groupSpaceRowMenu(browse, "plans.txt");
        assertTrue(menu.findItem(R.id.d).isVisible());
        // a tap on the action mode's copy item; the app asks for no destination: the root of ann's own repository
        menu.performIdentifierAction(R.id.d, 0);
        SignedInApp.waitFor(() -> {
            try {
                return cloud.call("GET", "/dv/user/lcid-ann/repository/SyncDrive/file/content?path=%2Fplans.txt", cloud.token,
                        null).equals("our holiday plans");
            } catch (Exception | AssertionError e) {
                return false;
            }
        });
    }
}
