package com.minonia.thumbnails;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class BufferedBitmapDecoder implements BitmapDecoder {
    private final Log log;

    /**
     * Shared by all decoders. Acquiring from it is synchronized on the pool itself.
     */
    private static ObjectPoolFactory<BufferedBitmapInputStream> streamPool
        = new ObjectPoolFactory<BufferedBitmapInputStream>("BitmapStream");

    public BufferedBitmapDecoder(Log log) {
        this.log = log;
    }

    public static void clearPool(Log log) {
        streamPool.clear(log);
    }

	/**
	 * Pooled streams are rebound to the new source and their buffer is reset, so no bytes from the
	 * previous image are read.
	 */
	private static BufferedBitmapInputStream obtainStream(InputStream stream, Log log) {
		synchronized (BufferedBitmapDecoder.streamPool) {
			BufferedBitmapInputStream s = streamPool.acquire(log);
			if (s == null) {
				s = new BufferedBitmapInputStream(stream, 16384);
			}
			else {
				s.setStream(stream);
				s.resetBuffer();
			}
			return s;
		}
	}

	/**
	 * Decodes a Bitmap from InputStream returned by the image Uri
	 * via the given resolver.
	 *
	 * @param resolver Resolver to use to access the image file.
	 * @param uri Uri that points to the image file.
	 * @param boundsRect Ignored.
	 * @param options Bitmap decode options (can be null).
	 * 
	 * @return The decoded bitmap, or null if the image data
	 *         could not be decoded, or, if options is non-null,
	 *         if options requested only the size of the image.
	 */
	@Override
	public final Bitmap decode(ContentResolver resolver, Uri uri, Rect boundsRect, BitmapFactory.Options options) {
	        Bitmap bitmap = null;
        	try {
            		final InputStream stream = resolver.openInputStream(uri);
            		// Content URIs always swallow OutOfMemoryError and yield null.
            		bitmap = decodeStream(stream, null /* Rect not supported */,
                		                     options, true);
        	} catch (FileNotFoundException err) {
            		(new Object[1])[0] = uri;
        	}
        		
	        return bitmap;
	}

	/**
	 * Decodes bitmap from the given file
	 *
	 * @param path The path of the file to decode.
	 * @param options The Bitmap options to use for decoding.
	 * @param ignoreOom If true, returns null when decoding runs out of memory,
	 *                  otherwise rethrows the OutOfMemoryError.
	 *
	 * @return The decoded bitmap, or null
	 * @exception OutOfMemoryError if
	 *          the bitmap could not be decoded and ignoreOom was false.
	 */
	@Override
	public final Bitmap decodeFile(String path, BitmapFactory.Options options, boolean ignoreOom) {
	
		Bitmap bitmap = null;

        	final File file = new File(path);
        	if (file.exists()) {
		            try {
				            // decodeStream closes this stream.
				            return decodeStream(new FileInputStream(file),
							          null /* Rect not supported */,
                		        			options, ignoreOom);
            			} catch (FileNotFoundException err) {}
        	}
        	(new Object[1])[0] = path;

        return bitmap;
	}

	private Bitmap decodeStream(InputStream stream, Rect boundsRect, BitmapFactory.Options options, boolean ignoreOom) {
		Bitmap bitmap = null;
		BufferedBitmapInputStream bufferedStream = null;
		try {
			try {
				bufferedStream = obtainStream(stream, log);
				bitmap = BitmapFactory.decodeStream(bufferedStream, boundsRect, options);
			} catch (OutOfMemoryError ooo) {
				if (!ignoreOom)
					throw ooo;
			}
		} finally {
			// The source stream is closed even when OutOfMemoryError is rethrown.
			IOUtils.closeQuietly(stream);
		}

		// Runs only on normal return, so a rethrown OutOfMemoryError leaves the buffered stream
		// out of the pool.
		streamPool.release(bufferedStream);
	        return bitmap;
	}

}
