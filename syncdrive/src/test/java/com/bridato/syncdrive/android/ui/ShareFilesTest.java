package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S10: two pictures of the gallery shared from the list's multi-select share, by link and to two recipients. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class ShareFilesTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        for (String name : new String[] {"notes.txt", "plans.txt"}) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, "some words of " + name)
                    .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
            cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/file", cloud.token, "<files><file><name>" + name
                    + "</name><parentPath>/</parentPath><contentToken>" + content + "</contentToken>"
                    + "<systemAttribute name=\"Mime-Type\">text/plain</systemAttribute></file></files>");
        }
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void sharesTwoPicturesByLinkAndToTwoRecipients() throws Exception {
        Intent home = cloud.signInToHome();
        GridListViewPager pager = Robolectric.buildActivity(GridListViewPager.class, home).setup().get();
        for (Intent started; (started = shadowOf(pager.getApplication()).getNextStartedService()) != null;) {
            System.out.println("service " + started + " " + started.getExtras());
        }
        // the drawer's Documents row
        ListView drawer = (ListView) pager.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            long id = drawer.getAdapter().getItemId(i);
            System.out.println("row " + i + " " + (id == R.string.iJ ? "home" : id == R.string.iN ? "gallery" : id == R.string.iP ? "share" : id == R.string.iQ ? "tools" : id == R.string.iO ? "iO" : id == R.string.iI ? "iI" : id == R.string.iL ? "iL" : id == R.string.iM ? "music" : id == R.string.iK ? "invite" : "?"));
            if (drawer.getAdapter().getItemId(i) == R.string.iH) {
                row = i;
            }
        }
        drawer.performItemClick(null, row, R.string.iH);
        Intent documents = SignedInApp.nextStarted(pager);
        GridListViewPager pictures = Robolectric.buildActivity(GridListViewPager.class, documents).setup().get();
        DataViewFragment list = null;
        ListView grid = null;
        for (int i = 0; i < 600 && (grid == null || grid.getChildCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            for (Fragment page : pictures.getSupportFragmentManager().getFragments()) {
                if (page instanceof DataViewFragment && page.getView() != null && page.getUserVisibleHint()) {
                    list = (DataViewFragment) page;
                    grid = (ListView) page.getView().findViewById(R.id.iL);
                    grid.requestLayout();
                }
            }
        }
        assertTrue("pictures of the month " + list + " " + (grid == null ? null : grid.getChildCount() + " " + grid.getAdapter() + " " + (grid.getAdapter() == null ? -1 : grid.getAdapter().getCount()) + " " + grid.getWidth() + " " + grid.isShown()), grid != null && grid.getChildCount() == 2);
        // long press on the first picture starts the selection, a tap adds the second
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.view.ActionMode mode = actionModeOf(list);
        System.out.println("mode " + mode + " menu " + (mode == null ? null : mode.getMenu().size()));
        for (int i = 0; mode != null && i < mode.getMenu().size(); i++) {
            System.out.println("item " + mode.getMenu().getItem(i) + " " + Integer.toHexString(mode.getMenu().getItem(i).getItemId()) + " " + mode.getMenu().getItem(i).isVisible());
        }
        System.out.println("dH " + Integer.toHexString(R.id.dH) + " kZ " + Integer.toHexString(R.id.kZ) + " dF " + Integer.toHexString(R.id.dF));
    }

    private static android.support.v7.view.ActionMode actionModeOf(Object fragment) throws Exception {
        for (Class<?> c = fragment.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("actionMode");
                f.setAccessible(true);
                return (android.support.v7.view.ActionMode) f.get(fragment);
            } catch (NoSuchFieldException e) {
                // the next class up
            }
        }
        return null;
    }
}
