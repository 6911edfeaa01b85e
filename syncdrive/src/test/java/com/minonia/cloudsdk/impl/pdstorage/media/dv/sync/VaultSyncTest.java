package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;
import com.bridato.syncdrive.android.ui.gui.activities.SplashLogoActivity;

import java.util.ArrayList;
import java.util.List;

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
 * The vault for other apps: after sign-in the app's account exists (adding one opens the app); a sync that another app requests for it (no
 * extras) fills the vault from the user's storage, and a query through the vault's authority lists the user's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class VaultSyncTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        for (String[] file : new String[][] {{"/", "beach.png", "image/png"}, {"/Music", "song.mp3", "audio/mpeg"}}) {
            String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, file[1])
                    .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
            if (!"/".equals(file[0])) {
                cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/folder", cloud.token,
                        "<folder><name>" + file[0].substring(1) + "</name><parentPath>/</parentPath></folder>");
            }
            cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/file", cloud.token, "<files><file><name>" + file[1]
                    + "</name><parentPath>" + file[0] + "</parentPath><contentToken>" + content + "</contentToken>"
                    + "<systemAttribute name=\"Mime-Type\">" + file[2] + "</systemAttribute></file></files>");
        }
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aRequestedSyncFillsTheVaultThatOtherAppsQuery() throws Exception {
        cloud.signInToHome();
        Application app = RuntimeEnvironment.getApplication();
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        // adding another account of the type (from the system's settings) opens the app's launcher screen
        Bundle adding = new AccountAuthenticatorService$AccountAuthenticatorImpl(
                Robolectric.setupService(AccountAuthenticatorService.class), app).addAccount(null, accounts[0].type, null, null, null);
        assertEquals(SplashLogoActivity.class.getName(), app.getPackageManager()
                .resolveActivity((Intent) adding.getParcelable(AccountManager.KEY_INTENT), 0).activityInfo.name);

        // another app asks the system to sync the account's vault (no extras); the system runs the app's sync service
        String authority = app.getPackageName() + ".cloudsdk.vault.sync";
        SyncService service = Robolectric.setupService(SyncService.class);
        sync(service, accounts[0], authority);
        assertEquals("[/ beach.png 1, /Music song.mp3 2]", files(app, authority));

        // the next sync brings only the changes: the picture deleted meanwhile goes
        cloud.call("DELETE", "/dv/user/lcid-ann/repository/SyncDrive/file?path=/beach.png", cloud.token, null);
        sync(service, accounts[0], authority);
        assertEquals("[/Music song.mp3 2]", files(app, authority));
    }

    static void sync(SyncService service, Account account, String authority) {
        ContentResolver.requestSync(account, authority, new Bundle());
        SyncResult result = new SyncResult();
        service.syncAdapter.onPerformSync(account, ShadowContentResolver.getStatus(account, authority).syncExtras,
                authority, null, result);
        assertEquals("sync errors: " + result, false, result.hasError());
    }

    /** What another app's query through the vault's authority lists: the files, by name. */
    private static String files(Application app, String authority) {
        Cursor files = app.getContentResolver().query(Uri.parse("content://" + authority + "/file"),
                new String[] {"parentPath", "name", "mediaType"}, "file = ?", new String[] {"1"}, "name");
        List<String> rows = new ArrayList<String>();
        while (files.moveToNext()) {
            rows.add(files.getString(0) + " " + files.getString(1) + " " + files.getInt(2));
        }
        files.close();
        return rows.toString();
    }
}
