/*
 * Both methods take caller-built BitmapFactory.Options, so the caller chooses a bounds-only read,
 * the sample size and any reused buffers.
 */
package com.minonia.thumbnails;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

/** Decodes bitmaps from content uris and files. */
interface BitmapDecoder {
    Bitmap decode(ContentResolver resolver, Uri uri, Rect boundsRect, BitmapFactory.Options options);

    /**
     * With ignoreOom set, an OutOfMemoryError gives null instead of being rethrown.
     */
    Bitmap decodeFile(String path, BitmapFactory.Options options, boolean ignoreOom);
}
