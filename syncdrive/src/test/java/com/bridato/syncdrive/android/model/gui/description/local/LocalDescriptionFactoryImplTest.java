/*
 * Feeds two media store playlist rows through the local description factory, one cursor position
 * at a time. Each built item must keep its playlist name and turn the seconds-based date added
 * into a Date.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.LogImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device's playlists, read from the media store's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDescriptionFactoryImplTest {

    @Test
    public void playlistsKeepTheirNamesAndTheDatesTheyWereAdded() {
        Application app = RuntimeEnvironment.getApplication();
        LocalDescriptionFactoryImpl factory = new LocalDescriptionFactoryImpl(app, null,
                new LocalDescriptionHelper(app, null), new LogImpl(), null, null, null, null, null);
        // the media store keeps a playlist's date added in seconds
        MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATE_ADDED, MediaStore.Audio.Playlists._ID});
        rows.addRow(new Object[] {"Road trip", 1700000000L, 3L});
        rows.addRow(new Object[] {"Workout", 1710000000L, 4L});
        ListQueryDto query = new ListQueryDto();
        // The query's item type tells the factory which kind of item the row holds.
        query.setTypeOfItem("PLAYLISTS");

        List<DescriptionItem> playlists = new ArrayList<DescriptionItem>();
        // createDescriptionItem reads whatever row the cursor sits on, so the loop moves the
        // cursor from the first row until it passes the last.
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            playlists.add(factory.createDescriptionItem(rows, query, app, false));
        }

        assertEquals(2, playlists.size());
        assertEquals("Road trip", playlists.get(0).getCollectionName());
        // 1700000000 seconds times 1000 gives 1700000000000, the milliseconds Date.getTime
        // returns.
        assertEquals(1700000000000L, playlists.get(0).getCreationDate().getTime());
        assertEquals("Workout", playlists.get(1).getCollectionName());
        assertEquals(1710000000000L, playlists.get(1).getCreationDate().getTime());
    }
}
