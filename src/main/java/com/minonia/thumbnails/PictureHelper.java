package com.minonia.thumbnails;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.minonia.util.Log;

/**
 * Decodes pictures from files, content uris and resources at about the size they are shown in:
 * the bounds are read first, then the picture is decoded with the largest power-of-two sample
 * size that keeps it at least as large as asked.
 */
public class PictureHelper {
    private final Log log;
    private final BufferedBitmapDecoder decoder;

    public PictureHelper(Log log) {
        this.log = log;
        this.decoder = new BufferedBitmapDecoder(log);
    }

    /** The largest power of two that keeps width x height at least reqWidth x reqHeight. */
    static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** Width and height of the picture in the file, {0, 0} when it can't be read. */
    public final int[] getImageSize(String path, byte[] buffer) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inTempStorage = buffer;
        decoder.decodeFile(path, options, true);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Decodes the file to at least width x height (exact: scaled to exactly that size). An
     * OutOfMemoryError is rethrown unless ignoreOom is set, then null is returned.
     */
    public final Bitmap decodeBitmap(String path, int width, int height, boolean exact, boolean ignoreOom) {
        int[] size = getImageSize(path, null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSize(size[0], size[1], width, height);
        Bitmap bitmap = decoder.decodeFile(path, options, ignoreOom);
        return exact ? scale(bitmap, width, height) : bitmap;
    }

    public final Bitmap decodeFile(String path, int width, int height, boolean ignoreOom) {
        return decodeBitmap(path, width, height, false, ignoreOom);
    }

    /** Decodes a content uri to at least width x height; OutOfMemoryError gives null. */
    public final Bitmap decodeUri(ContentResolver resolver, Uri uri, int width, int height, byte[] buffer) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inTempStorage = buffer;
        decoder.decode(resolver, uri, null, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, width, height);
        return decoder.decode(resolver, uri, null, options);
    }

    /** Decodes a drawable resource to at least width x height. */
    public final Bitmap decodeResource(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, width, height);
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Drops the pooled decode buffers. */
    public final void clearCache() {
        BufferedBitmapDecoder.clearPool(log);
    }

    public final void release() {
        clearCache();
    }
}
