/*
 * Runs the cloud SDK's sign-in, listing, upload and download against a SyncDriveServer on port
 * 8080 that knows one user. Each test gets a new server from the @Before method, and the @After
 * method closes the SDK instance and stops the server. The test calls each asynchronous SDK step
 * with a callback that writes to the shared outcome array and counts down a latch of its own. It
 * then waits up to 20 seconds on that latch before checking the result. The access info returned
 * by sign-in is passed to every storage call that follows.
 */
package stubs.syncdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.LabConfigHelper;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PDOperationImpl;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaItem;
import com.minonia.util.LogImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Signs in, lists, uploads and downloads through the cloud SDK against the stand-in services at
 * the app's configured address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncDriveServerTest {

    /**
     * Set in startServer and stopped in stopServer, so each test method runs against its own
     * server.
     */
    private SyncDriveServer server;

    @Before
    public void startServer() throws Exception {
        server = new SyncDriveServer(8080);
        // These are the credentials the test later passes to authenticate.
        server.addUser("ann", "secret");
        server.start();
    }

    @After
    public void stopServer() {
        // Pairs with the CloudSDK.createInstance call made inside the test.
        CloudSDK.closeInstance();
        server.stop();
    }

    @Test
    public void signsInListsUploadsAndDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LogImpl log = new LogImpl();
        CloudSDK sdk = CloudSDK.createInstance(context, log);

        // as the sign-in screen does: the configuration first, then the user's credentials
        final Object[] outcome = new Object[1];
        // Every asynchronous step gets its own latch, while the single-slot outcome array is
        // reused. Each callback overwrites outcome with either the info or the exception.
        final CountDownLatch configured = new CountDownLatch(1);
        sdk.getConfigurationManager().retrieveConfig(new LabConfigHelper(context, log, null).getPrimaryLabel(),
                new IConfigurationManager.IConfigurationCallback() {
                    public void onSuccess(IConfigInfo info) {
                        outcome[0] = info;
                        configured.countDown();
                    }

                    public void onError(ConfigurationException e) {
                        outcome[0] = e;
                        configured.countDown();
                    }
                });
        // await returns false on timeout, so this fails if neither callback ran within 20 seconds.
        // The next check uses String.valueOf(outcome[0]) as its message, so a
        // ConfigurationException's text is shown when onError ran.
        assertTrue(configured.await(20, TimeUnit.SECONDS));
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof IConfigInfo);

        IAuthenticationManager auth = sdk.getAuthenticationManager();
        final CountDownLatch signedIn = new CountDownLatch(1);
        auth.authenticate(EAuthenticationKey.LOGIN, "ann", "secret", new IAuthenticationManager.IAuthenticationCallback() {
            public void onSuccess(IAuthenticationInfo info) {
                outcome[0] = info;
                signedIn.countDown();
            }

            public void onError(AuthenticationException e) {
                outcome[0] = e;
                signedIn.countDown();
            }
        });
        assertTrue(signedIn.await(20, TimeUnit.SECONDS));
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof IAuthenticationInfo);
        // The same id "1" is used for the forced refresh and the second lookup. The token is
        // copied into first because the access info is fetched again after the refresh.
        IAccessInfo access = auth.getAuthenticationInfo().getAccessInfo("1");
        String first = access.getAccessToken();
        assertNotNull(first);
        // a forced refresh trades the stored token for a new one
        assertTrue(((IAuthenticationManagerEx) auth).refreshAccessToken("1", true, null));
        access = auth.getAuthenticationInfo().getAccessInfo("1");
        // The access info is looked up again so the comparison sees the refreshed token, not the
        // value read before the refresh.
        assertNotEquals(first, access.getAccessToken());

        IPDStorageController storage = PDStorageControllerFactory.getStorageController(context);
        // The storage controller receives the signed-in access info before any listing or
        // transfer.
        storage.updateRepository(null, null, access);
        PDFolderItem root = new PDFolderItem("/");
        // Here the result of uploadToFolder on the root is asserted as an item count: 0 on the
        // empty server, and 1 after the upload.
        assertEquals(0, storage.uploadToFolder(null, root, null, 100, 1, null, access));

        File local = new File(context.getCacheDir(), "note.txt");
        FileUtils.writeStringToFile(local, "hello from the app", "UTF-8");
        PDFileItem item = new PDFileItem(local, "text/plain");
        PDOperationImpl upload = new PDOperationImpl("up-1", item.getKey(), EPDOperationType.CREATE, EPDOperationState.ONGOING);
        // uploadFileAsync returns a pausable operation. continueUpload is then given the same
        // operation record, item and access info, and its result must be non-null.
        BPDPausableOperation op = storage.uploadFileAsync(upload, item, "/", null, null, access, null);
        assertNotNull(storage.continueUpload(upload, item, op, access));

        root = new PDFolderItem("/");
        // The root is listed again into a new folder item. A count of 1, with the path /note.txt,
        // shows the file arrived at the root under the local file's name.
        assertEquals(1, storage.uploadToFolder(null, root, null, 100, 1, null, access));
        PDFileItem listed = (PDFileItem) (Object) root.getContents().get(0);
        assertEquals("/note.txt", listed.getKey().getPath());

        PDOperationImpl download = new PDOperationImpl("down-1", listed.getKey(), EPDOperationType.RETRIEVE, EPDOperationState.ONGOING);
        final File[] downloaded = new File[1];
        // onEnd records the file it receives, and onError throws an AssertionError so any storage
        // error fails the test. If onEnd never runs, downloaded[0] stays null and the read below
        // fails.
        assertNotNull(storage.downloadFileSync(download, (PDFileKey) listed.getKey(), new IPDFileStorageManager.IPDStorageContentCallback() {
            public void onStart(String id, IPDFileKey key) {
            }

            public void onProgress(String id, IPDFileKey key, IPDStorageProgressInfo progress) {
            }

            public void onEnd(String id, IPDFileKey key, File file) {
                downloaded[0] = file;
            }

            public void onError(String id, IPDFileKey key, PDStorageManagerException e) {
                throw new AssertionError(e);
            }
        }, null, access));
        // The downloaded copy must hold exactly the text written locally before the upload.
        assertEquals("hello from the app", FileUtils.readFileToString(downloaded[0], "UTF-8"));
    }
}
