/*
 * Checks that asking DataStorage for the preview folder with clearing requested does not delete a
 * file that sits directly in the writable root. It builds the storage stack on Robolectric with
 * external storage reported as mounted, creates a file in the root for the "test" account, calls
 * getPreviewDir, then checks that the file is still there.
 */
package com.minonia.storage;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.storage.factory.impl.StatFsFactoryImpl;
import com.minonia.storage.util.Environment;
import com.minonia.util.LogImpl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The preview folder with an empty download folder setting, on mounted storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataStoragePreviewTest {

    @Test
    public void clearingThePreviewFolderKeepsTheFilesOfTheStorageRoot() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        LogImpl log = new LogImpl();
        FileFactory fileFactory = new FileFactoryImpl();
        Storage storage = new Storage(log,
                new HandsetStorageHandler(log, context, false, fileFactory, new Environment()));
        DataStorage dataStorage = new DataStorage(log, context, storage, new StatFsFactoryImpl(),
                fileFactory, null, null, "clientconfig", "carrier", "sncconfig");
        // mkdirs covers a root that does not exist yet in a fresh sandbox, and createNewFile must
        // return true, so the photo is newly made by this test.
        File root = new File(dataStorage.getWritableRoot("test"));
        root.mkdirs();
        File photo = new File(root, "photo.jpg");
        assertTrue(photo.createNewFile());

        // The empty last argument is the empty download folder setting. The returned folder is
        // ignored because only the effect on the root matters.
        dataStorage.getPreviewDir("test", true, "");

        assertTrue(photo.exists());
    }
}
