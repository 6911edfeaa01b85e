/*
 * Checks that a contact typed on the manage screen joins the list beside an existing member. The
 * browse screen's manage item starts the manage screen, the existing member's row is found, an
 * address is typed, and both rows are then looked up again.
 */
package com.bridato.syncdrive.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ann's group space "Family" has bob as a member; a contact typed on its manage screen shows beside bob. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceNewMemberTest {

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
    public void aContactTypedOnTheManageScreenShowsBesideTheMembers() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        shadowOf(browse).clickMenuItem(R.id.k);
        // Built from the intent the manage item started, so the screen manages the group space it
        // was opened for.
        GroupspaceManageActivity manage = Robolectric.buildActivity(GroupspaceManageActivity.class, SignedInApp.nextStarted(browse)).setup().get();
        // Found before typing, so the member list has loaded from the server first.
        CloudScreens.row(manage, R.id.groupspace_list, "bob@example.com");
        ((TextView) manage.findViewById(R.id.groupspace_contact_input)).setText("dave@example.com,");
        CloudScreens.row(manage, R.id.groupspace_list, "dave@example.com");
        // Looked up again after typing, showing the new contact was added beside the existing
        // member rather than replacing it.
        CloudScreens.row(manage, R.id.groupspace_list, "bob@example.com");
    }
}
