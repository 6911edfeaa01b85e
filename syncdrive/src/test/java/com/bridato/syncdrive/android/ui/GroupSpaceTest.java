package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceCreateActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceManageActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceListFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A group space created from the share screen with two members, kept by the storage and sharing services, then browsed and managed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void createsBrowsesAndManagesAGroupSpaceWithTwoMembers() throws Exception {
        GridListViewPager home = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        ListView drawer = (ListView) home.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == R.string.iP) {
                row = i;
            }
        }
        drawer.performItemClick(null, row, R.string.iP);
        GridListViewPager shares = Robolectric.buildActivity(GridListViewPager.class, SignedInApp.nextStarted(home)).setup().get();
        ((ViewPager) shares.findViewById(R.id.jL)).setCurrentItem(0, false);
        GroupspaceListFragment listPage = null;
        for (Fragment page : shares.getSupportFragmentManager().getFragments()) {
            if (page instanceof GroupspaceListFragment) {
                listPage = (GroupspaceListFragment) page;
            }
        }
        View empty = listPage.getView();
        SignedInApp.waitFor(() -> empty.findViewById(R.id.by) != null);
        // the empty list's own button opens the create screen
        SignedInApp.laidOut(shares);
        SignedInApp.tap(empty.findViewById(R.id.by));
        Intent createIntent = SignedInApp.nextStarted(shares);
        assertEquals(GroupspaceCreateActivity.class.getName(), createIntent.getComponent().getClassName());
        GroupspaceCreateActivity screen = Robolectric.buildActivity(GroupspaceCreateActivity.class, createIntent).setup().get();
        // the sizes on offer come from the storage service first, as the user sees them
        SignedInApp.waitFor(() -> screen.findViewById(R.id.groupspace_size).isEnabled());
        String shown = SignedInApp.shownTexts(SignedInApp.laidOut(screen));
        assertTrue(shown, shown.contains("Members can add and change files") && shown.contains("Group space size"));
        // each field says what it takes, and nothing shows that does nothing: no divider, no field whose text goes nowhere
        assertEachShownViewSays(screen.findViewById(android.R.id.content));
        assertFalse(screen.findViewById(R.id.groupspace_description).isShown());
        // no name: the app's own message
        shadowOf(screen).clickMenuItem(R.id.menu_create);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SignedInApp.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.groupspace_name_empty)));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // a name and two members, typed as the screen takes them
        ((TextView) screen.findViewById(R.id.groupspace_name)).setText("Family");
        TextView to = (TextView) screen.findViewById(R.id.groupspace_contact_input);
        to.setText("bob@example.com,");
        to.setText("carol@example.com,");
        shadowOf(Looper.getMainLooper()).idle();
        // the bar's create button, tapped
        SignedInApp.tap(SignedInApp.laidOut(screen).findViewById(R.id.menu_create));
        SignedInApp.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.groupspace_created), ShadowToast.getTextOfLatestToast());
        // the storage service holds the group space, the sharing service its two members
        assertTrue(cloud.call("GET", "/dv/user/lcid-ann/repository", cloud.token, null).contains("<name>Family</name>"));
        String members = cloud.call("GET", "/cs/shares/Family/members", cloud.token, null);
        assertTrue(members, members.contains("<email>bob@example.com</email>") && members.contains("<email>carol@example.com</email>"));

        // back on the list, the new group space shows
        shadowOf(shares).receiveResult(createIntent, android.app.Activity.RESULT_OK, null);
        View list = listPage.getView().findViewById(R.id.gw);
        SignedInApp.waitFor(() -> SignedInApp.texts(list).contains("Family"));
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list;
        View family = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (SignedInApp.texts(rows.getChildAt(i)).contains("Family")) {
                family = rows.getChildAt(i);
            }
        }
        family.performClick();
        Intent browseIntent = shadowOf(shares).getNextStartedActivity();
        // browsed: the group space's own screen
        GroupspaceBrowsingActivity browse = Robolectric.buildActivity(GroupspaceBrowsingActivity.class, browseIntent).setup().get();
        View page = browse.getWindow().getDecorView();
        SignedInApp.waitFor(() -> SignedInApp.texts(page).contains("Family"));
        // managed: its menu's manage item opens the members
        shadowOf(browse).clickMenuItem(R.id.k);
        Intent manageIntent = shadowOf(browse).getNextStartedActivity();
        assertEquals(GroupspaceManageActivity.class.getName(), manageIntent.getComponent().getClassName());
        GroupspaceManageActivity manage = Robolectric.buildActivity(GroupspaceManageActivity.class, manageIntent).setup().get();
        View screenOfMembers = manage.getWindow().getDecorView();
        SignedInApp.waitFor(() -> SignedInApp.texts(screenOfMembers).contains("bob@example.com") && SignedInApp.texts(screenOfMembers).contains("carol@example.com"));
        SignedInApp.laidOut(manage);
        assertEachShownViewSays(manage.findViewById(android.R.id.content));
    }

    /** Each view that shows in it says what it is or takes: a field its hint, a text its words, an image its picture; a bare view (a divider, an empty box) fails. */
    private static void assertEachShownViewSays(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof EditText) {
            assertTrue(view + " says nothing of what it takes", ((EditText) view).getHint() != null && ((EditText) view).getHint().length() > 0);
        } else if (view instanceof TextView) {
            assertTrue(view + " shows no text", ((TextView) view).getText().length() > 0);
        } else if (view instanceof ImageView) {
            assertTrue(view + " shows no image", ((ImageView) view).getDrawable() != null);
        } else {
            assertTrue(view + " shows nothing", view instanceof ViewGroup);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertEachShownViewSays(((ViewGroup) view).getChildAt(i));
        }
    }
}
