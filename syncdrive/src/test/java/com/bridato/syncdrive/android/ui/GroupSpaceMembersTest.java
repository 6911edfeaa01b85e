/*
 * Checks the members screen of a group space owned by another user. Setup creates two more users,
 * signs in the owner, creates the GRP repository and sets two members with different permissions.
 * The test opens the members item, finds a row for each member, then counts the rows the app
 * stored through its share content provider.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.groupSpace.MembersDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Carol's group space "Family" has ann and bob as members; ann, signed in, opens it from her group spaces and
 * its menu's members item shows the members that the server holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceMembersTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        // Both users exist on the server before the owner's session is opened below.
        cloud.server.addUser("carol", "secret");
        cloud.server.addUser("bob@example.com", "secret");
        // The owner's token, used only in setup; the regex takes the access_token value from the
        // JSON reply.
        String carol = cloud.call("POST", "/atp/oauth2/sessions", null, "grant_type=password&username=carol&password=secret")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        cloud.call("POST", "/dv/user/lcid-carol/repository", carol, "<repository><name>Family</name><type>GRP</type></repository>");
        // Two members with different permissions, a viewer and a contributor; both must come back
        // as rows.
        cloud.call("PUT", "/cs/shares/Family/members", carol, "<members xmlns=\"http://cloud.share.bridato.com/ns/1.0\">"
                + "<member><email>ann</email><permissions>viewer</permissions></member>"
                + "<member><email>bob@example.com</email><permissions>contributor</permissions></member></members>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theMembersItemOfAGroupSpaceShowsItsMembers() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        shadowOf(browse).clickMenuItem(R.id.i);
        Intent details = SignedInApp.nextStarted(browse);
        assertEquals(MembersDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Built from the intent the members item started, so the screen gets the group space that
        // intent names.
        MembersDetailsActivity members = Robolectric.buildActivity(MembersDetailsActivity.class, details).setup().get();
        // Both rows are looked up in the same list, one call per member.
        CloudScreens.row(members, R.id.in, "ann");
        CloudScreens.row(members, R.id.in, "bob@example.com");
        // the app's share store keeps both members, one row each
        try (Cursor stored = members.getContentResolver().query(Uri.parse("content://" + members.getPackageName()
                + ".cloudsdk.cscontentprovider/members"), null, null, null, null)) {
            // Two rows match the two members set in setup; a stored duplicate would make the count
            // three.
            assertEquals(2, stored.getCount());
        }
    }
}
