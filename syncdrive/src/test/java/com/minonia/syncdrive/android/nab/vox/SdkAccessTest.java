/*
 * Checks that an account file path set while the contacts permissions are missing is not lost.
 * After the permissions are granted, the next connect, made on a new NabServiceImpl, must write
 * the path to the sync_launcher preferences.
 */
package com.minonia.syncdrive.android.nab.vox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.LogImpl;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkAccessTest {

    /**
     * Connects and blocks until the observer's onEnd fires, failing the test if that takes more
     * than ten seconds. The result passed to onEnd is not checked.
     */
    private static void connect(NabServiceImpl service, Application app) throws Exception {
        final CountDownLatch ended = new CountDownLatch(1);
        service.connect(app, new LogImpl(), new IOperationObserver() {
            public void onEnd(OperationResult result) {
                ended.countDown();
            }
        });
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void accountFileSetWithoutPermissionsReachesTheSyncLauncherOnTheNextConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File accounts = new File(app.getFilesDir(), "accounts.xml");
        FileWriter out = new FileWriter(accounts);
        out.write("<Accounts/>");
        out.close();

        NabServiceImpl first = new NabServiceImpl();
        connect(first, app);
        first.setAccountFilePath(accounts.getPath()); // the contacts permissions are not granted yet

        shadowOf(app).grantPermissions(UtilsPermission.PERMISSIONS);
        // A new instance is used here, so the path has to be kept beyond the first object for the
        // check below to pass.
        connect(new NabServiceImpl(), app);
        assertEquals(accounts.getPath(),
                app.getSharedPreferences("sync_launcher", Context.MODE_PRIVATE).getString("account_file", null));
    }
}
