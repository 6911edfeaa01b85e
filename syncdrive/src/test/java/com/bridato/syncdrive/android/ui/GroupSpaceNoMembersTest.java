/*
 * Checks that the members screen stops loading when a group space has no members. Setup creates a
 * GRP repository in the signed-in user's own space with an empty member list; the test opens the
 * members item and waits on the screen's loading dialog.
 */
package com.bridato.syncdrive.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.groupSpace.MembersDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Ann's group space "Family" has nobody in it yet; its menu's members item opens the members screen, whose
 * loading spinner goes away once the server's empty member list has come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceNoMembersTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // The repository is created in the signed-in user's own space with the user's token.
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>Family</name><type>GRP</type></repository>");
        // An empty members element, so the server's member list for this group space holds no
        // entries.
        cloud.call("PUT", "/cs/shares/Family/members", cloud.token, "<members xmlns=\"http://cloud.share.bridato.com/ns/1.0\"></members>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theMembersScreenOfAGroupSpaceWithoutMembersStopsLoading() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        shadowOf(browse).clickMenuItem(R.id.i);
        MembersDetailsActivity members = Robolectric.buildActivity(MembersDetailsActivity.class,
                SignedInApp.nextStarted(browse)).setup().get();
        // The private field "dialog" is read by reflection and kept, so the wait checks that same
        // Dialog object.
        Dialog spinner = ReflectionHelpers.getField(members, "dialog");
        // Ends once the dialog is no longer showing, which the server's empty reply must bring
        // about.
        SignedInApp.waitFor(() -> !spinner.isShowing());
    }
}
