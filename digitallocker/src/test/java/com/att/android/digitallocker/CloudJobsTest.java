package com.att.android.digitallocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.FileUploader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.files.ListAllFiles;
import com.att.eds.digitallocker.bsca.actions.security.LoginWithUserId;
import com.att.eds.digitallocker.bsca.model.File;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.digitallocker.DigitalLockerServer;

/** Runs the app's jobs against the stand-in cloud service at the app's configured address. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    private DigitalLockerServer server;
    private DigitalLockerApplication app;

    @Before
    public void startServer() throws Exception {
        app = (DigitalLockerApplication) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Preferences.class, UserPreferenceMetadata.AUTHORITY);
        Uri url = Uri.parse(app.getString(R.string.rest_server_url));
        server = new DigitalLockerServer(url.getPort(), url.getPath());
        server.addAccount("user@example.com", "secret");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInThenUploadListAndDownloadAFile() throws Exception {
        // sign in as SignInActivity.startSession does, and keep what its listener keeps on success
        LoginWithUserId.Request login = new LoginWithUserId.Request();
        login.setUser("user@example.com");
        login.setPassword("secret");
        login.setRememberId(false);
        LoginWithUserId signedIn = (LoginWithUserId) run(adapter -> adapter.loginWithUserId(login));
        String token = signedIn.getResponse().getSessionToken();
        assertTrue(token.length() > 0);
        app.setSessionToken(token);
        Customer customer = new Customer();
        customer.setUserId(login.getUser());
        app.setCustomer(customer);

        assertEquals(0, listAllFiles().getResponse().getTotal());

        byte[] bytes = "a note kept in the locker".getBytes(StandardCharsets.UTF_8);
        java.io.File local = java.io.File.createTempFile("note", ".txt");
        Files.write(local.toPath(), bytes);
        MediaItem media = new MediaItem();
        media.setPath(local.getPath());
        media.setDisplayName("note.txt");
        media.setSize(bytes.length);
        UploadItem upload = new UploadItem(media);
        upload.setName("note.txt");
        Boolean[] uploaded = new Boolean[1];
        FileUploader uploader = new FileUploader();
        uploader.setOnUploadCompleteListener(success -> uploaded[0] = success);
        uploader.uploadFile(upload);
        waitFor(() -> uploaded[0] != null);
        assertTrue(uploaded[0]);

        ListAllFiles listed = listAllFiles();
        assertEquals(1, listed.getResponse().getTotal());
        File file = listed.getResponse().getFiles().get(0);
        assertEquals(upload.getContentId(), file.getId());
        assertEquals("note.txt", file.getName());
        assertEquals(bytes.length, file.getContentSize().intValue());
        try (InputStream in = new URL(file.getUrl()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            assertArrayEquals(bytes, out.toByteArray());
        }
    }

    private ListAllFiles listAllFiles() {
        return (ListAllFiles) run(adapter -> adapter.listAllFiles(new ListAllFiles.Request()));
    }

    /** Runs one call of the adapter as the screens do, through its task, and returns the finished action. */
    private Action run(Consumer<BSCAAdapter> call) {
        Action[] done = new Action[1];
        BSCAAdapter adapter = new BSCAAdapter(app, false);
        adapter.setOnActionListener(action -> done[0] = action);
        call.accept(adapter);
        waitFor(() -> done[0] != null);
        assertTrue(done[0].isSuccessful());
        return done[0];
    }

    /**
     * The per-user preference store that UserPreferenceMetadata reads and writes (the session token
     * the uploader sends). The app's own provider for this authority is not in the tree yet.
     */
    public static class Preferences extends ContentProvider {
        private final Map<String, String> values = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            values.put(v.getAsString(UserPreferenceMetadata.Columns.USER_ID) + "/"
                    + v.getAsString(UserPreferenceMetadata.Columns.USER_PREFERENCE_KEY),
                    v.getAsString(UserPreferenceMetadata.Columns.USER_PREFERENCE_VALUE));
            return Uri.withAppendedPath(uri, String.valueOf(values.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            String value = values.get(args[0] + "/" + args[1]);
            if (value != null) cursor.addRow(new Object[] {value});
            return cursor;
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
