/*
 * Invites a new member to an existing group space through two screens. The browse screen's manage
 * item starts GroupspaceManageActivity; its options menu's add item starts
 * GroupSpaceInviteActivity. The test types an address, clicks the Invite button found by the
 * button helper, and polls the sharing service's member list. The final check counts occurrences
 * of the existing member so the invite is shown to have added rather than replaced.
 */
package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GroupSpaceInviteActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceManageActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A member invited to a group space that ann already has, from its manage screen: the sharing service holds the new member. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceInviteTest {

    // A new server is made before each test and stopped after it; every server call below uses its
    // token.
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
    public void invitesAMemberToAListedGroupSpace() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        // managed: its menu's manage item, the manage screen's add item
        shadowOf(browse).clickMenuItem(R.id.k);
        // getNextStartedActivity takes the intent the manage item started, so it is read once and
        // used to build the manage screen.
        Intent manageIntent = shadowOf(browse).getNextStartedActivity();
        GroupspaceManageActivity manage = Robolectric.buildActivity(GroupspaceManageActivity.class, manageIntent).setup().get();
        View members = manage.getWindow().getDecorView();
        // Waits until the existing member shows, so the member list has come from the server
        // before the menu is used.
        SignedInApp.waitFor(() -> SignedInApp.texts(members).contains("bob@example.com"));
        // A PopupMenu with a null anchor is used only to get an empty Menu; the activity fills it
        // in onCreateOptionsMenu, and its add item is then selected directly.
        Menu menu = new PopupMenu(manage, null).getMenu();
        manage.onCreateOptionsMenu(menu);
        manage.onOptionsItemSelected(menu.findItem(R.id.menu_add));
        Intent inviteIntent = shadowOf(manage).getNextStartedActivity();
        assertEquals(GroupSpaceInviteActivity.class.getName(), inviteIntent.getComponent().getClassName());
        GroupSpaceInviteActivity invite = Robolectric.buildActivity(GroupSpaceInviteActivity.class, inviteIntent).setup().get();
        // Idled so work posted while the invite screen starts has run before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = SignedInApp.shownTexts(SignedInApp.laidOut(invite));
        assertTrue(shown, shown.contains("Choose from contacts") && shown.contains("Add members"));
        // carol typed as the screen takes addresses, listed as a recipient
        ((TextView) invite.findViewById(R.id.gc)).setText("carol@example.com,");
        // Waits until the typed address shows in the recipient area, so the Invite click has a
        // recipient to send.
        SignedInApp.waitFor(() -> SignedInApp.texts(invite.findViewById(R.id.gd)).contains("carol@example.com"));
        // the screen's invite button: the sharing service holds carol as a member beside bob
        button(invite.getWindow().getDecorView(), "Invite").performClick();
        // A one-element array lets the lambda keep the last reply for the assertion that follows
        // the wait.
        String[] found = new String[1];
        SignedInApp.waitFor(() -> {
            try {
                found[0] = cloud.call("GET", "/cs/shares/Family/members", cloud.token, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return found[0].contains("<email>carol@example.com</email>");
        });
        // split with limit -1 keeps trailing empty strings, so the number of pieces minus one
        // counts occurrences: one match gives two pieces, 2 - 1 = 1, so the earlier member is
        // there once, neither dropped nor duplicated.
        assertEquals(found[0], 1, found[0].split("<email>bob@example.com</email>", -1).length - 1);
    }

    /** The button of the view tree that shows the text. */
    private static View button(View view, String text) {
        // Depth-first: the view itself is checked before its children; contentEquals compares the
        // shown CharSequence without converting it to a String.
        if (view instanceof android.widget.Button && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop condition also guards the cast: a view that is not a ViewGroup runs no
        // iterations, and the first match in child order is returned.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = button(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Reached when no Button in this subtree shows exactly that text.
        return null;
    }
}
