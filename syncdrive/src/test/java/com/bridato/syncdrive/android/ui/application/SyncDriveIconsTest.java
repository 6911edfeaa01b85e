/*
 * Checks SyncDrive's icon lookup. Bare extensions in upper case, full file names, dotted
 * extensions and MIME types each map to a drawable, and anything unmatched returns the caller's
 * fallback.
 */
package com.bridato.syncdrive.android.ui.application;

import static org.junit.Assert.assertEquals;

import com.bridato.syncdrive.android.ui.R;

import org.junit.Test;

public class SyncDriveIconsTest {

    @Test
    public void extensionsAndMimeTypesPickTheirIcon() {
        assertEquals(R.drawable.default_picture_icon, SyncDrive.getExtensionIcon("JPG", 0));
        assertEquals(R.drawable.default_picture_icon, SyncDrive.getExtensionIcon("photo.png", 0));
        assertEquals(R.drawable.default_song_icon, SyncDrive.getExtensionIcon("audio/mpeg", 0));
        assertEquals(R.drawable.default_movie_icon, SyncDrive.getExtensionIcon(".mp4", 0));
        assertEquals(R.drawable.default_document_icon, SyncDrive.getExtensionIcon("pdf", 0));
    }

    @Test
    public void unknownOrEmptyFallsBackToTheDefault() {
        // The second argument is the value returned when nothing matches, including for the empty
        // string and null.
        assertEquals(7, SyncDrive.getExtensionIcon("xyz", 7));
        assertEquals(7, SyncDrive.getExtensionIcon("", 7));
        assertEquals(7, SyncDrive.getExtensionIcon(null, 7));
        assertEquals(9, SyncDrive.getFileIcon("xyz", 9));
    }
}
