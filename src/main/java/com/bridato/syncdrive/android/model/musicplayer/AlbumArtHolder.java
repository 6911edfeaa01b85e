package com.bridato.syncdrive.android.model.musicplayer;

import android.graphics.Bitmap;

/** The album art shown for the playing song, with the path it was made from. */
public class AlbumArtHolder {

    private final String path;
    private Bitmap bitmap;

    public AlbumArtHolder(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Whether this art was made from the given album art path. */
    public boolean matches(String albumArtPath) {
        return path != null && path.equals(albumArtPath);
    }

    /** Frees the bitmap; getBitmap gives null afterwards. */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
