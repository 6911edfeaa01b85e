package com.bridato.syncdrive.android.model.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.minonia.util.LogImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The media of two stores merged by title, read row by row as a list reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortedCursorWrapperTest {

    @Test
    public void mergedRowsAreReadOnceEachInTitleOrder() {
        MatrixCursor internal = new MatrixCursor(new String[] {"title"});
        internal.addRow(new Object[] {"Beach"});
        MatrixCursor external = new MatrixCursor(new String[] {"title"});
        external.addRow(new Object[] {"Attic"});
        external.addRow(new Object[] {"Canyon"});
        // false sorts ascending, as the factory passes it for an ascending order
        SortedCursorWrapper merged = new SortedCursorWrapper(new LogImpl(), new Cursor[] {internal, external}, "title",
                SortedCursorWrapper.SortingColumnType.FIELD_TYPE_STRING, false);

        List<String> rows = new ArrayList<String>();
        while (merged.moveToNext()) {
            assertEquals(Cursor.FIELD_TYPE_STRING, merged.getType(0));
            rows.add(merged.getString(0));
        }

        assertEquals("[Attic, Beach, Canyon]", rows.toString());
    }
}
