/*
 * Checks that a sync rebuilds a repository when the version stored in the vault no longer matches
 * the server. A first sync fills the vault with two pictures. A file is then deleted on the
 * server, and the stored repository version is overwritten through the content provider so the
 * next sync cannot carry on from it. After the second sync the file rows must match what the
 * server still holds.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.SignInFlowTest;
import com.bridato.syncdrive.android.ui.SignedInApp;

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

/**
 * The vault rebuilds a repository whose stored version the server no longer knows: it ends up holding what the
 * server holds, so a file deleted on the server meanwhile goes from the vault.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class VaultRebuildTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        // Each picture is uploaded as content first, and its token then goes into a file entry at
        // the repository root.
        for (String name : new String[] {"beach.png", "dune.png"}) {
            // Cuts the contentToken text out of the reply; this relies on the reply being one
            // line, since '.' does not cross line breaks.
            String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, name)
                    .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
            cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/file", cloud.token, "<files><file><name>" + name
                    + "</name><parentPath>/</parentPath><contentToken>" + content + "</contentToken>"
                    + "<systemAttribute name=\"Mime-Type\">image/png</systemAttribute></file></files>");
        }
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aRebuiltRepositoryDropsTheFilesDeletedOnTheServer() throws Exception {
        cloud.signInToHome();
        Application app = RuntimeEnvironment.getApplication();
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        String authority = app.getPackageName() + ".cloudsdk.vault.sync";
        SyncService service = Robolectric.setupService(SyncService.class);
        // The first sync is needed so that a repository row with a stored version exists for the
        // test to overwrite.
        VaultSyncTest.sync(service, account, authority);
        // Both uploaded pictures, sorted by name, show that the first sync mirrored the server.
        assertEquals("[beach.png, dune.png]", files(app, authority));

        // the server no longer knows the version the vault stored, so the next sync rebuilds the repository
        cloud.call("DELETE", "/dv/user/lcid-ann/repository/SyncDrive/file?path=/beach.png", cloud.token, null);
        ContentValues stale = new ContentValues();
        // A version string the server does not know; the update is limited to the SyncDrive
        // repository row by its name.
        stale.put("version", "unknown");
        app.getContentResolver().update(Uri.parse("content://" + authority + "/repository"), stale, "name = ?",
                new String[] {"SyncDrive"});
        // This second sync has to notice the unknown version and rebuild; without the rebuild,
        // beach.png would survive only if the sync missed the delete.
        VaultSyncTest.sync(service, account, authority);
        assertEquals("[dune.png]", files(app, authority));
    }

    // Lists the names of file rows (file = 1, so no folders), sorted by name and joined as a
    // bracketed list, for example [dune.png].
    private static String files(Application app, String authority) {
        Cursor files = app.getContentResolver().query(Uri.parse("content://" + authority + "/file"),
                new String[] {"name"}, "file = ?", new String[] {"1"}, "name");
        List<String> rows = new ArrayList<String>();
        while (files.moveToNext()) {
            rows.add(files.getString(0));
        }
        files.close();
        return rows.toString();
    }
}
