package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;


import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * S10: a group space that ann has on the server, with a file in it, shows after sign-in in the list of her group
 * spaces, with her other one; opening it asks the system to sync its repository, and once the system has run the
 * app's sync service its screen lists the file.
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
        // the sync that opening the group space asked for, run by the system through the app's sync service
        assertEquals("Family", CloudScreens.requestedVaultSync().getString("vault_sync_repo"));
        CloudScreens.row(browse, R.id.lq, "plans.txt");
    }
}
