package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A group space that ann has on the server, with a file in it, shows after sign-in in the list of her group
 * spaces, with her other one; opening it asks the system to sync its repository, and once the system has run the
 * app's sync service its screen lists the file. Until then the page is empty, and its "Add files" offers what to add;
 * the page holds no control that does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceBrowseTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.familyGroupSpace(cloud);
        CloudScreens.familyPlans(cloud);
        CloudScreens.groupSpace(cloud, "Work");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void anOpenedGroupSpaceListsTheFileOnTheServer() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud, "Work",
                "Updated (\\d+|an?) \\w+ ago, \\d+ members? "); // each row: when it changed, how many take part
        View page = SignedInApp.laidOut(browse);
        String shown = SignedInApp.shownTexts(page);
        assertTrue(shown, shown.contains("Nothing in this group space yet. Add files"));
        assertFalse(shown, shown.contains("Import"));
        SignedInApp.tap(browse.findViewById(R.id.lq).findViewById(R.id.by));
        assertTrue(SignedInApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(browse.getString(R.string.vg)));
        ShadowDialog.getLatestDialog().dismiss();
        // the sync that opening the group space asked for, run by the system through the app's sync service
        assertEquals("Family", CloudScreens.requestedVaultSync().getString("vault_sync_repo"));
        CloudScreens.row(browse, R.id.lq, "plans.txt");
        // with the file listed, no divider stands above the list (nor the empty view's)
        assertNull(browse.findViewById(R.id.fR));
    }
}
