package com.bridato.syncdrive.android.ui;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.AbstractThreadedSyncAdapter;
import android.content.SyncResult;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceBrowsingActivity;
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
 * S10: a group space that ann has on the server, with a file in it, is listed after sign-in; opening it asks the
 * system to sync its repository, and once the system has run the app's sync service its screen lists the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class GroupSpaceBrowseTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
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
    public void anOpenedGroupSpaceListsTheFileOnTheServer() throws Exception {
        GroupspaceBrowsingActivity browse = CloudScreens.listedGroupSpace(cloud);
        // the sync that opening the group space asked for, run by the system through the app's sync service
        Application app = RuntimeEnvironment.getApplication();
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        String authority = app.getPackageName() + ".cloudsdk.vault.sync";
        SignedInApp.waitFor(() -> ShadowContentResolver.getStatus(account, authority) != null);
        Bundle requested = ShadowContentResolver.getStatus(account, authority).syncExtras;
        assertEquals("Family", requested.getString("vault_sync_repo"));
        Field syncAdapter = SyncService.class.getDeclaredField("syncAdapter");
        syncAdapter.setAccessible(true);
        ((AbstractThreadedSyncAdapter) syncAdapter.get(Robolectric.setupService(SyncService.class))).onPerformSync(account,
                requested, authority, null, new SyncResult());
        View rows = browse.findViewById(R.id.lq);
        SignedInApp.waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            return SignedInApp.texts(rows).contains("plans.txt");
        });
    }
}
