/*
 * Runs a full vault sync against a local server holding one folder with one song in it, then reads
 * the folder rows back through the content provider to check that the folder has a creation date.
 * The setup builds the server tree in order: repository first, then folder, then uploaded content,
 * then the file entry that refers to that content by its token. Sign-in must happen before the
 * sync so that the account the sync runs for exists.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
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
 * A folder synced into the vault keeps the date the server gave it, also when files inside it are synced after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class VaultFolderTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        cloud.call("POST", "/dv/user/lcid-ann/repository", cloud.token, "<repository><name>SyncDrive</name></repository>");
        cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/folder", cloud.token,
                "<folder><name>Music</name><parentPath>/</parentPath></folder>");
        // Keeps only the text between the contentToken tags of the reply; '.' does not match line
        // breaks, so this works only on a one-line reply.
        String content = cloud.call("POST", "/dv/user/lcid-ann/content", cloud.token, "song.mp3")
                .replaceAll(".*<contentToken>([^<]+)<.*", "$1");
        // The file points to the uploaded content through the token and names /Music as its
        // parent, so the folder has to exist before this call.
        cloud.call("POST", "/dv/user/lcid-ann/repository/SyncDrive/file", cloud.token, "<files><file><name>song.mp3"
                + "</name><parentPath>/Music</parentPath><contentToken>" + content + "</contentToken>"
                + "<systemAttribute name=\"Mime-Type\">audio/mpeg</systemAttribute></file></files>");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void aSyncedFolderKeepsItsDate() throws Exception {
        cloud.signInToHome();
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in is expected to have created exactly one account of the app's type; index 0 fails
        // if it has not.
        Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type))[0];
        String authority = app.getPackageName() + ".cloudsdk.vault.sync";
        SyncService service = Robolectric.setupService(SyncService.class);
        // Uses the shared helper, which requests the sync and then runs the service's sync adapter
        // directly, failing on any sync error.
        VaultSyncTest.sync(service, account, authority);

        // A file value of 0 selects folder rows only, sorted by name, with the name and
        // versionCreated columns.
        Cursor folders = app.getContentResolver().query(Uri.parse("content://" + authority + "/file"),
                new String[] {"name", "versionCreated"}, "file = ?", new String[] {"0"}, "name");
        List<String> rows = new ArrayList<String>();
        while (folders.moveToNext()) {
            // Only whether versionCreated is null is recorded, not its value, so the check does
            // not depend on the server's timestamp.
            rows.add(folders.getString(0) + (folders.isNull(1) ? " without date" : " with date"));
        }
        folders.close();
        // One row, Music, with a date: the song synced into the folder afterwards did not clear
        // the folder's date.
        assertEquals("[Music with date]", rows.toString());
    }
}
