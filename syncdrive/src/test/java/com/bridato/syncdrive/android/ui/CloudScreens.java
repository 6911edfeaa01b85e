package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceBrowsingFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceListFragment;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SyncService;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * For the browse and play job tests: files put on the stand-in storage as any client puts them, the home screen
 * after sign-in, its drawer's items, and the rows that a list shows.
 */
public final class CloudScreens {

    private CloudScreens() {
    }

    /** Makes ann's repository "SyncDrive" with the given folders (paths such as "/Trips"). */
    static void repository(SignedInApp cloud, String... folders) throws Exception {
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        for (String folder : folders) {
            int slash = folder.lastIndexOf('/');
            cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/folder", cloud.token, "<folder><name>"
                    + folder.substring(slash + 1) + "</name><parentPath>" + (slash == 0 ? "/" : folder.substring(0, slash))
                    + "</parentPath></folder>");
        }
    }

    /** Uploads a file to the path in ann's "SyncDrive", with its MIME type and system attributes (name, value, ...). */
    static void file(SignedInApp cloud, String path, String mimeType, byte[] data, String... attributes) throws Exception {
        String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, new String(data, "ISO-8859-1"))
                .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
        StringBuilder system = new StringBuilder("<systemAttribute name=\"Mime-Type\">" + mimeType + "</systemAttribute>");
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            system.append("<systemAttribute name=\"").append(attributes[i]).append("\">").append(attributes[i + 1])
                    .append("</systemAttribute>");
        }
        int slash = path.lastIndexOf('/');
        cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/file", cloud.token, "<files><file><name>"
                + path.substring(slash + 1) + "</name><parentPath>" + (slash == 0 ? "/" : path.substring(0, slash))
                + "</parentPath><contentToken>" + content + "</contentToken>" + system + "</file></files>");
    }

    /** Ann's repository "SyncDrive" with PNG pictures of the given names at its root; the device lets the app read storage. */
    static void pictures(SignedInApp cloud, String... names) throws Exception {
        repository(cloud);
        for (String name : names) {
            file(cloud, "/" + name, "image/png", png());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A small PNG picture. */
    static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Signs in from the launcher and opens the home screen that sign-in leads to. */
    static GridListViewPager home(SignedInApp cloud) throws Exception {
        GridListViewPager home = Robolectric.buildActivity(GridListViewPager.class, cloud.signInToHome()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Clicks the item of the screen's navigation drawer whose label is that string; returns the screen it starts. */
    /** The first tile of the gallery's month timeline, once its page has loaded (as a device's next layout pass does). */
    static View monthTile(GridListViewPager home) throws InterruptedException {
        home.findViewById(R.id.jL).requestLayout();
        View[] tile = new View[1];
        SignedInApp.waitFor(() -> {
            for (Fragment page : home.getSupportFragmentManager().getFragments()) {
                View grid = page.getUserVisibleHint() && page.getView() != null ? page.getView().findViewById(R.id.fP) : null;
                if (grid instanceof GridView && ((GridView) grid).getChildCount() > 0) {
                    tile[0] = ((GridView) grid).getChildAt(0);
                }
            }
            return tile[0] != null;
        });
        return tile[0];
    }

    static Intent drawer(Activity screen, int label) throws InterruptedException {
        ListView menu = (ListView) screen.getWindow().getDecorView().findViewById(android.R.id.list);
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == label) {
                menu.performItemClick(adapter.getView(i, null, menu), i, label);
                return SignedInApp.nextStarted(screen);
            }
        }
        throw new AssertionError("no drawer item " + screen.getString(label));
    }

    /** Waits until a list of the screen shows a row with that text; returns the row. */
    public static View row(Activity screen, int listId, String text) throws InterruptedException {
        return row(screen.getWindow().getDecorView(), listId, text);
    }

    /** Waits until a list in the view shows a row with that text; returns the row. */
    static View row(View screen, int listId, String text) throws InterruptedException {
        View[] found = new View[1];
        SignedInApp.waitFor(() -> {
            View list = screen.findViewById(listId);
            if (list instanceof ViewGroup) {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                    if (found[0] == null && SignedInApp.texts(((ViewGroup) list).getChildAt(i)).contains(text)) {
                        found[0] = ((ViewGroup) list).getChildAt(i);
                    }
                }
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    /** Holds the row of that name down in the documents list, then taps the selection's action mode item (shown; no title is shown twice). */
    static void rowMenuItem(GridListViewPager pager, String name, int item) throws InterruptedException {
        rowMenuItem(pager, pager.getWindow().getDecorView(), R.id.iL, name, item);
    }

    /** The same in the list of that id within that view of the screen (a page of a pager, or the whole screen). */
    static void rowMenuItem(android.support.v4.app.FragmentActivity pager, View screen, int listId, String name, int item) throws InterruptedException {
        View row = row(screen, listId, name);
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        DataViewFragment page = null;
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof DataViewFragment && f.getView() != null && f.getView().findViewById(listId) == list) {
                page = (DataViewFragment) f;
            }
        }
        ActionMode mode = ReflectionHelpers.getField(page, "actionMode");
        MenuItem menuItem = mode.getMenu().findItem(item);
        assertTrue(menuItem.isVisible());
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < mode.getMenu().size(); i++) {
            MenuItem shown = mode.getMenu().getItem(i);
            assertTrue("twice: " + shown.getTitle(), !shown.isVisible() || titles.add(shown.getTitle().toString()));
        }
        ((ActionMode.Callback) ReflectionHelpers.getField(page, "modeCallback")).onActionItemClicked(mode, menuItem);
    }

    /** Holds the row of that name down in the group space's list, and gives the menu of the action mode it starts. */
    static MenuBuilder groupSpaceRowMenu(GroupspaceBrowsingActivity browse, String name) throws InterruptedException {
        row(browse, R.id.lq, name).performLongClick();
        GroupspaceBrowsingFragment screen = null;
        for (Fragment f : browse.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupspaceBrowsingFragment) {
                screen = (GroupspaceBrowsingFragment) f;
            }
        }
        return (MenuBuilder) ReflectionHelpers.<ActionMode>getField(screen, "actionMode").getMenu();
    }

    /** Clicks the row as a finger does. */
    public static void click(View row) {
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Ann's group space "Family" on the server, with bob as its member, as the app makes one. */
    static void familyGroupSpace(SignedInApp cloud) throws Exception {
        groupSpace(cloud, "Family");
    }

    /** Ann's group space of that name on the server, with bob as its member, as the app makes one. */
    static void groupSpace(SignedInApp cloud, String name) throws Exception {
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>" + name + "</name><type>GRP</type></repository>");
        cloud.call("PUT", "/cs/shares/" + name + "/members", cloud.token, "<members xmlns=\"http://cloud.share.bridato.com/ns/1.0\">"
                + "<member><email>bob@example.com</email><permissions>read</permissions></member></members>");
    }

    /** Puts plans.txt ("our holiday plans") into the group space Family. */
    static void familyPlans(SignedInApp cloud) throws Exception {
        String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, "our holiday plans")
                .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
        cloud.call("POST", "/dv/user/lcid-ann/repository/Family/file", cloud.token, "<files><file><name>plans.txt</name>"
                + "<parentPath>/</parentPath><contentToken>" + content + "</contentToken>"
                + "<systemAttribute name=\"Mime-Type\">text/plain</systemAttribute></file></files>");
    }

    /** Waits for the vault sync that the app asked the system for, runs it through the app's sync service as the
     * system does, and returns the extras it was asked with. */
    static Bundle requestedVaultSync() throws Exception {
        AbstractThreadedSyncAdapter adapter = vaultSyncAdapter();
        SignedInApp.waitFor(() -> vaultSyncRequest() != null);
        return runVaultSync(adapter);
    }

    /** The vault sync that the app will ask for, run by the system on a thread of its own (sign-in waits for it). */
    static Thread vaultSyncThread() throws Exception {
        AbstractThreadedSyncAdapter adapter = vaultSyncAdapter();
        Thread system = new Thread(() -> {
            try {
                while (vaultSyncRequest() == null) {
                    Thread.sleep(50);
                }
                runVaultSync(adapter);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        system.start();
        return system;
    }

    private static AbstractThreadedSyncAdapter vaultSyncAdapter() throws Exception {
        Field syncAdapter = SyncService.class.getDeclaredField("syncAdapter");
        syncAdapter.setAccessible(true);
        return (AbstractThreadedSyncAdapter) syncAdapter.get(Robolectric.setupService(SyncService.class));
    }

    /** The status of the vault sync that the app asked for with ann's account; null before it asked. */
    private static ShadowContentResolver.Status vaultSyncRequest() {
        Application app = RuntimeEnvironment.getApplication();
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
        return accounts.length == 0 ? null : ShadowContentResolver.getStatus(accounts[0], app.getPackageName() + ".cloudsdk.vault.sync");
    }

    private static Bundle runVaultSync(AbstractThreadedSyncAdapter adapter) {
        Application app = RuntimeEnvironment.getApplication();
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        Bundle requested = vaultSyncRequest().syncExtras;
        adapter.onPerformSync(account, requested, app.getPackageName() + ".cloudsdk.vault.sync", null, new SyncResult());
        return requested;
    }

    /**
     * From sign-in, the drawer's shares: the group spaces page, laid out in its window, shows "Family" (and what the
     * patterns given match), whose row opens its screen.
     */
    static GroupspaceBrowsingActivity listedGroupSpace(SignedInApp cloud, String... alsoShown) throws Exception {
        GridListViewPager home = home(cloud);
        GridListViewPager shares = Robolectric.buildActivity(GridListViewPager.class, drawer(home, R.string.iP)).setup().get();
        View page = null;
        for (Fragment f : shares.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupspaceListFragment) {
                page = f.getView();
            }
        }
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) page.findViewById(R.id.gw);
        SignedInApp.waitFor(() -> {
            String shown = SignedInApp.shownTexts(SignedInApp.laidOut(shares));
            return shown.contains("Family") && Arrays.stream(alsoShown).allMatch(a -> java.util.regex.Pattern.compile(a).matcher(shown).find());
        });
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (SignedInApp.texts(rows.getChildAt(i)).contains("Family")) {
                rows.getChildAt(i).performClick();
            }
        }
        GroupspaceBrowsingActivity browse = Robolectric.buildActivity(GroupspaceBrowsingActivity.class,
                shadowOf(shares).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return browse;
    }
}
