/*
 * Runs the file-existence check synchronously against a file written to the cache directory, with
 * a dynamic proxy as the download controller so that the destination path depends only on the item
 * type. One item is checked three ways. It is found when type and size match the file. It is
 * handed back with no local path when the destination does not exist. It is not found when its
 * size differs from the file's.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.util.LogImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The check before a download: is the file already at its download destination. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileExistenceTaskTest {

    /**
     * Calls doInBackground directly, so the check runs on the test thread with no executor; the
     * other constructor arguments are null.
     */
    private static ContentQueryResponse check(FileDownloadController controller, DescriptionItem item, String type) {
        FileExistenceTask task = new FileExistenceTask(new LogImpl(), controller, null, item, null, true);
        task.setItemType(type);
        return task.doInBackground();
    }

    @Test
    public void copyOfTheItemsSizeIsLocalElseTheItemIsHandedBack() throws Exception {
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Ten bytes, to match the item size set below.
        out.write(new byte[10]);
        out.close();
        // The destination depends on the item type: only PICTURE resolves to the existing file.
        FileDownloadController controller = (FileDownloadController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FileDownloadController.class},
                (proxy, method, args) -> "PICTURE".equals(args[1]) ? file.getPath() : file.getPath() + ".none");
        DescriptionItem item = new PictureDescriptionItem();
        item.setSize(10);

        ContentQueryResponse found = check(controller, item, "PICTURE");
        assertEquals(ContentQueryResponse.Location.LOCAL, found.getLocation());
        assertEquals(file.getPath(), found.getLocalPath());

        ContentQueryResponse missing = check(controller, item, "MOVIE");
        assertEquals(ContentQueryResponse.Location.NONE, missing.getLocation());
        assertNull(missing.getLocalPath());
        assertSame(item, missing.getItem());

        // With the size now 11 against the 10-byte file, the same existing path no longer counts
        // as a local copy.
        item.setSize(11);
        assertEquals(ContentQueryResponse.Location.NONE, check(controller, item, "PICTURE").getLocation());
    }
}
