package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceCreateActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceListFragment;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** S10: a group space created from the share screen, with two members, kept by the storage and sharing services. */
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
    public void createsAGroupSpaceWithTwoMembers() throws Exception {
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
        View create = null;
        for (int i = 0; i < 600 && create == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            for (Fragment page : shares.getSupportFragmentManager().getFragments()) {
                if (page instanceof GroupspaceListFragment && page.getView() != null) {
                    create = page.getView().findViewById(R.id.by);
                }
            }
        }
        create.performClick();
        Intent createIntent = SignedInApp.nextStarted(shares);
        assertEquals(GroupspaceCreateActivity.class.getName(), createIntent.getComponent().getClassName());
        GroupspaceCreateActivity screen = Robolectric.buildActivity(GroupspaceCreateActivity.class, createIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(screen).clickMenuItem(R.id.menu_create);
        SignedInApp.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.groupspace_created), ShadowToast.getTextOfLatestToast());
        // the storage service holds the group space, the sharing service its two members
        assertTrue(cloud.call("GET", "/dv/user/lcid-ann/repository", cloud.token, null).contains("<name>Family</name>"));
        String members = cloud.call("GET", "/cs/shares/Family/members", cloud.token, null);
        assertTrue(members, members.contains("<email>bob@example.com</email>") && members.contains("<email>carol@example.com</email>"));

        // back on the list, the new group space shows
        shadowOf(shares).receiveResult(createIntent, android.app.Activity.RESULT_OK, null);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        android.support.v7.widget.RecyclerView list = null;
        for (Fragment page : shares.getSupportFragmentManager().getFragments()) {
            if (page instanceof GroupspaceListFragment) {
                list = (android.support.v7.widget.RecyclerView) page.getView().findViewById(R.id.gw);
            }
        }
        View family = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInApp.texts(list.getChildAt(i)).contains("Family")) {
                family = list.getChildAt(i);
            }
        }
        family.performClick();
        Intent browseIntent = SignedInApp.nextStarted(shares);
        System.out.println("browse " + browseIntent + " " + (browseIntent == null ? null : browseIntent.getExtras()));
        android.app.Activity browse = Robolectric.buildActivity(com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity.class, browseIntent).setup().get();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        System.out.println("browse screen " + SignedInApp.texts(browse.getWindow().getDecorView()));
    }
}
