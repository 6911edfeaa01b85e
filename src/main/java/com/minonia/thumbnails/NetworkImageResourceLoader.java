package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.minonia.thumbnails.ThumbnailCacheManager.Downloader;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Downloads one thumbnail through the Downloader and decodes it at about the size asked for,
 * into a recycled bitmap when one fits. getWidth and getHeight then give the image's own size.
 */
class NetworkImageResourceLoader {
    private final ThumbnailCachingConfig config;
    private final Downloader downloader;
    private final Log log;
    private final BitmapRecyclar recycler;
    private int width;
    private int height;

    NetworkImageResourceLoader(ThumbnailCachingConfig config, Downloader downloader, Log log, BitmapRecyclar recycler) {
        this.config = config;
        this.downloader = downloader;
        this.log = log;
        this.recycler = recycler;
    }

    /**
     * @param sourceWidth the image's size when known, else -1 (then it is read from the data)
     * @return the decoded bitmap, null when the data is no image
     */
    final Bitmap loadBitmap(String url, int targetWidth, int targetHeight, int sourceWidth, int sourceHeight)
            throws ThumbnailModelException {
        byte[] data;
        InputStream in = downloader.openStream(url);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            data = out.toByteArray();
        } catch (IOException e) {
            throw new ThumbnailModelException("thumbnail download failed", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (sourceWidth > 0 && sourceHeight > 0) {
            options.outWidth = sourceWidth;
            options.outHeight = sourceHeight;
        } else {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inJustDecodeBounds = false;
        }
        width = options.outWidth;
        height = options.outHeight;
        options.inSampleSize = PictureHelper.computeSampleSize(width, height, targetWidth, targetHeight);
        Bitmap reuse = (recycler != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? recycler.pollRecycled() : null;
        if (reuse != null) {
            options.inMutable = true;
            options.inBitmap = reuse;
            try {
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IllegalArgumentException e) {
                // the recycled bitmap can't hold this image: keep it and decode into a new one
                recycler.addRecycled(reuse);
                options.inBitmap = null;
            }
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }
}
