/*
 * Checks leaving a group space the user is only a member of. Setup signs in a second user as
 * owner, creates a GRP repository under that owner and puts the signed-in user on its member list.
 * The test picks the leave menu item, confirms the alert, waits for the screen to finish and reads
 * the member list with the owner's token.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Carol's group space "Family" has ann as a member; ann, signed in, opens it and leaves it through its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceLeaveTest {

    private SignedInApp cloud;
    // The owner's access token, kept for the check after the leave, which reads the member list as
    // the owner.
    private String carol;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.server.addUser("carol", "secret");
        // Signs the owner in with a password grant; the regex keeps only the access_token value
        // from the JSON reply.
        carol = cloud.call("POST", "/atp/oauth2/sessions", null, "grant_type=password&username=carol&password=secret")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        cloud.call("POST", "/dv/user/lcid-carol/repository", carol, "<repository><name>Family</name><type>GRP</type></repository>");
        // The signed-in user becomes a viewer of the owner's group space, which is what lets it
        // show in that user's list.
        cloud.call("PUT", "/cs/shares/Family/members", carol, "<members xmlns=\"http://cloud.share.bridato.com/ns/1.0\">"
                + "<member><email>ann</email><permissions>viewer</permissions></member></members>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void leavingAGroupSpaceTakesTheMemberOffItOnTheServer() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        shadowOf(browse).clickMenuItem(R.id.g);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the screen closes once the leave succeeded
        SignedInApp.waitFor(browse::isFinishing);
        // Read only after the screen is finishing, which the wait above ties to the leave having
        // succeeded.
        assertFalse(cloud.call("GET", "/cs/shares/Family/members", carol, null).contains("<email>ann</email>"));
    }
}
