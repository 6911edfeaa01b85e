/*
 * Runs the app's network jobs directly against the local DigitalLockerServer from SignedInLocker:
 * sign-in, upload through FileUploader, listing through BSCAAdapter, download by the listed URL,
 * and registration with a captcha. Each test gets a fresh server in startServer and stops it in
 * stopServer. Adapter calls go through run, which sets a listener and starts the call. It then
 * pumps the main looper through SignedInLocker.waitFor until an action arrives and requires that
 * action to have succeeded.
 */
package com.att.android.digitallocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.FileUploader;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.files.ListAllFiles;
import com.att.eds.digitallocker.bsca.actions.registration.GetCaptcha;
import com.att.eds.digitallocker.bsca.actions.registration.RegisterUser;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.TCAction;
import com.att.eds.digitallocker.bsca.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.digitallocker.DigitalLockerServer;

/** Runs the app's jobs against the stand-in cloud service at the app's configured address. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * Holds the server for one test; server and app are kept as its fields for shorter access.
     */
    private SignedInLocker locker;
    private DigitalLockerServer server;
    private DigitalLockerApplication app;

    @Before
    public void startServer() throws Exception {
        locker = new SignedInLocker();
        server = locker.server;
        app = locker.app;
    }

    @After
    public void stopServer() {
        locker.stop();
    }

    @Test
    public void signInThenUploadListAndDownloadAFile() throws Exception {
        // sign in through the sign-in screen (reached from the splash), which keeps the token and the customer
        locker.signIn();
        assertTrue(app.getSessionToken().length() > 0);
        assertEquals("user@example.com", app.getCustomer().getUserId());

        // A new server holds no files for the account, so the first listing must report a total of
        // zero.
        assertEquals(0, listAllFiles().getResponse().getTotal());

        byte[] bytes = "a note kept in the locker".getBytes(StandardCharsets.UTF_8);
        // The MediaItem points at a temp file that holds the bytes, and its size is the byte
        // count, 25 for this text.
        java.io.File local = java.io.File.createTempFile("note", ".txt");
        Files.write(local.toPath(), bytes);
        MediaItem media = new MediaItem();
        media.setPath(local.getPath());
        media.setDisplayName("note.txt");
        media.setSize(bytes.length);
        UploadItem upload = new UploadItem(media);
        upload.setName("note.txt");
        // The one-element array lets the listener lambda record the outcome; null means no report
        // yet, which is what waitFor polls on.
        Boolean[] uploaded = new Boolean[1];
        FileUploader uploader = new FileUploader();
        uploader.setOnUploadCompleteListener(success -> uploaded[0] = success);
        uploader.uploadFile(upload);
        SignedInLocker.waitFor(() -> uploaded[0] != null);
        assertTrue(uploaded[0]);

        ListAllFiles listed = listAllFiles();
        assertEquals(1, listed.getResponse().getTotal());
        File file = listed.getResponse().getFiles().get(0);
        // The UploadItem's content id after the upload must equal the id the server lists for the
        // file.
        assertEquals(upload.getContentId(), file.getId());
        assertEquals("note.txt", file.getName());
        assertEquals(bytes.length, file.getContentSize().intValue());
        // Downloads from the listed URL with plain java.net and copies one byte at a time until
        // read returns -1, then compares the result byte for byte.
        try (InputStream in = new URL(file.getUrl()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            assertArrayEquals(bytes, out.toByteArray());
        }
    }

    @Test
    public void registerANewAccountAndUseItsSession() {
        app.setSessionToken("left from an earlier session"); // the new account's token replaces it
        // as CreateIdActivity does: a captcha, then the account with the captcha's phrase and the terms accepted
        GetCaptcha captcha = (GetCaptcha) run(BSCAAdapter::getCaptcha);
        UserInfo user = new UserInfo();
        user.setUserId("new@example.com");
        user.setEmailAddress("new@example.com");
        user.setPassword("secret2");
        user.setCaptchaId(captcha.getResponse().getCaptchaId());
        // The phrase comes from the server's own record for the captcha id it issued.
        user.setCaptchaPhrase(server.getCaptchaPhrase(captcha.getResponse().getCaptchaId()));
        RegisterUser.Request request = new RegisterUser.Request();
        request.setUserInfo(user);
        request.setTcAction(TCAction.ACCEPT);
        // RegisterUser must return a non-empty session token; storing it replaces the earlier
        // value, and a listing with it must show the new account empty.
        String token = run(adapter -> adapter.registerUser(request)).getResponse().getSessionToken();
        assertTrue(token.length() > 0);
        app.setSessionToken(token);
        assertEquals(token, app.getSessionToken());
        assertEquals(0, listAllFiles().getResponse().getTotal());
    }

    private ListAllFiles listAllFiles() {
        return (ListAllFiles) run(adapter -> adapter.listAllFiles(new ListAllFiles.Request()));
    }

    /** Runs one call of the adapter as the screens do, through its task, and returns the finished action. */
    private Action run(Consumer<BSCAAdapter> call) {
        Action[] done = new Action[1];
        // A new adapter for each call keeps each listener tied to one action.
        BSCAAdapter adapter = new BSCAAdapter(app, false);
        adapter.setOnActionListener(action -> done[0] = action);
        call.accept(adapter);
        SignedInLocker.waitFor(() -> done[0] != null);
        // An unsuccessful action fails the test here, so callers can cast the result and read its
        // response directly.
        assertTrue(done[0].isSuccessful());
        return done[0];
    }
}
