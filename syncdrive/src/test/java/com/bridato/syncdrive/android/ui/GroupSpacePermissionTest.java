package com.bridato.syncdrive.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ann's group space "Family" has bob as a reader; its manage screen, from the group space's menu, lists bob, and
 * his permission chosen there as read and write reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpacePermissionTest {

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
    public void aMembersPermissionChangedOnTheManageScreenReachesTheServer() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        shadowOf(browse).clickMenuItem(R.id.k);
        Intent manageIntent = SignedInApp.nextStarted(browse);
        GroupspaceManageActivity manage = Robolectric.buildActivity(GroupspaceManageActivity.class, manageIntent).setup().get();
        View bob = CloudScreens.row(manage, R.id.groupspace_list, "bob@example.com");
        Spinner permission = (Spinner) bob.findViewById(R.id.permission_spinner);
        permission.setSelection(1);
        // the list laid out again, as the screen's next frame does: the spinner reports the choice
        bob.getParent().requestLayout();
        CloudScreens.row(manage, R.id.groupspace_list, "bob@example.com");
        SignedInApp.waitFor(() -> {
            try {
                return cloud.call("GET", "/cs/shares/Family/members", cloud.token, null)
                        .matches(".*<member>((?!</member>).)*bob@example.com((?!</member>).)*>contributor<.*");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
