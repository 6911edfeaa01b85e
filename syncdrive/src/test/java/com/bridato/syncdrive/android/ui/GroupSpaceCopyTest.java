package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.AbstractThreadedSyncAdapter;
import android.content.SyncResult;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.GroupspaceBrowsingFragment;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SyncService;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * S10 copy: in ann's group space Family, a long-pressed file copied with the action mode's copy item lands where the
 * app sends it, the root of ann's own repository, with the file's content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceCopyTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.repository(cloud);
        CloudScreens.familyGroupSpace(cloud);
        String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, "our holiday plans")
                .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
        cloud.call("POST", "/dv/user/lcid-ann/repository/Family/file", cloud.token, "<files><file><name>plans.txt</name>"
                + "<parentPath>/</parentPath><contentToken>" + content + "</contentToken>"
                + "<systemAttribute name=\"Mime-Type\">text/plain</systemAttribute></file></files>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aFileOfTheGroupSpaceIsCopiedToTheUsersRepository() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        Application app = RuntimeEnvironment.getApplication();
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        String authority = app.getPackageName() + ".cloudsdk.vault.sync";
        SignedInApp.waitFor(() -> ShadowContentResolver.getStatus(account, authority) != null);
        // the sync that opening the group space asked for, run by the system through the app's sync service
        Field syncAdapter = SyncService.class.getDeclaredField("syncAdapter");
        syncAdapter.setAccessible(true);
        ((AbstractThreadedSyncAdapter) syncAdapter.get(Robolectric.setupService(SyncService.class))).onPerformSync(account,
                ShadowContentResolver.getStatus(account, authority).syncExtras, authority, null, new SyncResult());
        View row = rowWith(browse.findViewById(R.id.lq), "plans.txt");
        row.performLongClick();
        GroupspaceBrowsingFragment screen = null;
        for (Fragment f : browse.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupspaceBrowsingFragment) {
                screen = (GroupspaceBrowsingFragment) f;
            }
        }
        Field actionMode = GroupspaceBrowsingFragment.class.getDeclaredField("actionMode");
        actionMode.setAccessible(true);
        MenuBuilder menu = (MenuBuilder) ((ActionMode) actionMode.get(screen)).getMenu();
        assertTrue(menu.findItem(R.id.d).isVisible());
        // a tap on the action mode's copy item; the app asks for no destination: the root of ann's own repository
        menu.performIdentifierAction(R.id.d, 0);
        SignedInApp.waitFor(() -> {
            try {
                return cloud.call("GET", "/dv/user/lcid-ann/repository/SyncDrive/file/content?path=%2Fplans.txt", cloud.token,
                        null).equals("our holiday plans");
            } catch (Exception | AssertionError e) {
                return false;
            }
        });
    }

    private static View rowWith(View rows, String text) throws InterruptedException {
        View[] found = new View[1];
        SignedInApp.waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            for (int i = 0; i < ((android.view.ViewGroup) rows).getChildCount(); i++) {
                if (SignedInApp.texts(((android.view.ViewGroup) rows).getChildAt(i)).contains(text)) {
                    found[0] = ((android.view.ViewGroup) rows).getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
