/*
 * Registers a query-only provider under the media store authority that answers with one picture
 * row, then asks the local detail factory for that picture's details by its content URI. The row's
 * file path points at no file on the test device. The test only needs the factory to return
 * details that carry the row's title.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.ui.QueryOnlyProvider;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.containers.detail.DetailDescriptionItem;
import com.minonia.util.LogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The details of a picture on the device, as the media store lists it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDetailDescriptionFactoryTest {

    /** The media store with one picture whose file can't be opened (gone from the storage). */
    public static class OnePicture extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The row is built to match whatever projection the caller asks for, so the test does
            // not depend on which columns the factory requests.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                row[i] = MediaStore.Images.Media.TITLE.equals(column) ? "beach"
                        : MediaStore.Images.Media.DISPLAY_NAME.equals(column) ? "beach.jpg"
                        : MediaStore.Images.Media.DATA.equals(column) ? "/sdcard/DCIM/beach.jpg"
                        : MediaStore.Images.Media.SIZE.equals(column) ? 2048L
                        : MediaStore.Images.Media.DATE_TAKEN.equals(column) ? 1700000000000L : 7L;
            }
            cursor.addRow(row);
            return cursor;
        }
    }

    @Test
    public void aPictureWhoseFileCannotBeOpenedStillHasDetails() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(OnePicture.class, MediaStore.AUTHORITY);
        LocalDetailDescriptionFactory factory = new LocalDetailDescriptionFactory(
                new LocalDescriptionHelper(app, null), new LogImpl(), null, null);
        ItemQueryDto query = new ItemQueryDto();
        query.setPath(new Path("content://media/external/images/media/7"));
        query.setTypeOfItem("PICTURE");

        DetailDescriptionItem details = factory.getDetailDescription(app, query);

        assertNotNull(details);
        // The title comes from the TITLE column, "beach", not from the display name "beach.jpg".
        assertEquals("beach", details.getTitle());
    }
}
