/*
 * Builds thumbnail bitmaps from local pictures and videos. getThumbnail asks the MediaStore
 * thumbnail API, reached by reflection, unless the item is an image and both storage areas are
 * present and mounted. It then falls back to decoding the picture through PictureHelper, scales
 * the result to the configured default size and applies the rotation. decodeFile tries the picture
 * decoder and falls back to a square centre crop of a video frame. That frame comes from a
 * MediaMetadataRetriever whose methods are looked up once in the constructor.
 */
package com.minonia.thumbnails;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class has base methods that that generate thumbnail images from a local file

 */
public class LocalThumbnailsFactory {
	private final Context context;
	private final Log log;
	private final ThumbnailConfigHelper thumbnailConfig;
	private final Storage storage;
	private final PictureHelper pictureHelper;
	private Class<?> retrieverClass;
	/**
	 * When true, frames are taken with setMode and captureFrame instead of getFrameAtTime.
	 */
	private boolean useCaptureMode;
	private Method setModeMethod;
	private Method setDataSourceMethod;
	private Method releaseMethod;
	private Method getFrameMethod = null;
	private Field captureFrameOnlyField;
	// Will be set to true if the required classes and methods for frame extraction were found.
	private boolean reflectionAvailable;

	public LocalThumbnailsFactory(Context context, Log log, ThumbnailConfigHelper thumbnailConfig, Storage storage, PictureHelper pictureHelper) {

		this.context = context;
		this.log = log;
		this.thumbnailConfig = thumbnailConfig;
		this.storage = storage;
		this.pictureHelper = pictureHelper;

		// Video frames are extracted via android.media.MediaMetadataRetriever, looked up by reflection
		reflectionAvailable = false;
		useCaptureMode = false;
		try {

			retrieverClass = Class.forName("android.media.MediaMetadataRetriever");
			// A configured screen width below 10 selects the capture-frame method set; any other
			// width selects getFrameAtTime with no arguments.
			useCaptureMode = this.thumbnailConfig.getScreenWidth() < 10;


			if (useCaptureMode) {
				setModeMethod = retrieverClass.getMethod("setMode", int.class);
				captureFrameOnlyField = retrieverClass.getField("MODE_CAPTURE_FRAME_ONLY");
				getFrameMethod = retrieverClass.getMethod("captureFrame");
			} else {
				getFrameMethod = retrieverClass.getMethod("getFrameAtTime");
			}
			setDataSourceMethod = retrieverClass.getMethod("setDataSource", String.class);
			releaseMethod = retrieverClass.getMethod("release");

			// Reached only when every lookup above succeeded. Any failure leaves the flag false,
			// and extractFrameReflective then returns null for every path, even if some methods
			// were found.
			reflectionAvailable = true;
		} catch (ClassNotFoundException nfe) {
			reflectionAvailable = false;
		} catch (SecurityException se) {
			reflectionAvailable = false;
		} catch (NoSuchMethodException nfe) {
			reflectionAvailable = false;
		} catch (NoSuchFieldException nfe) {
			reflectionAvailable = false;
		}
	}


	private Bitmap extractFrameReflective(String path) {
		Bitmap bitmap = null;
		if (reflectionAvailable) {
			Object mediaRetriever = null;
			try {
				// A new retriever is created for each call and released in the finally block
				// whenever construction succeeded.
				mediaRetriever = retrieverClass.getConstructor().newInstance();
				if (useCaptureMode) {
					setModeMethod.invoke(mediaRetriever, captureFrameOnlyField.getInt(null));
				}
				setDataSourceMethod.invoke(mediaRetriever, path);
				// Every caught failure, including an exception thrown inside the retriever, leaves
				// bitmap null.
				bitmap = (Bitmap) getFrameMethod.invoke(mediaRetriever);
			} catch (SecurityException | NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				//Exception when launching code in the reflective methods
				e.printStackTrace();
			} finally {
				if (mediaRetriever != null) {
					try {
						releaseMethod.invoke(mediaRetriever);
					} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
					}
				}
			}

		}
		return bitmap;
	}


	/**
	 * Throws the reflection exceptions when the MediaStore thumbnail classes, methods or the field
	 * named by the cache key prefix cannot be found. A failure of the thumbnail call itself is
	 * caught and leads to the decode fallback instead.
	 */
	public final Bitmap getThumbnail(Uri thumbnailSourceUri, long id, boolean isImage, String degreeRotation, byte[] thumbnailKey) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap sourceBitmap;
		Method getThumbnailMethod;


		boolean rotate = false;

		// Images on mounted storage are decoded directly; everything else is looked up in the MediaStore first
		if (!isImage || storage.getStorageRoot("LocalThumbnailsFactory", HandsetStorageDetectionReason.READ_ONLY_ACCESS) == null ||
				storage.getSecondaryStorageRoot("LocalThumbnailsFactory", HandsetStorageDetectionReason.READ_ONLY_ACCESS) == null ||
				!storage.getStorageState("LocalThumbnailsFactory", HandsetStorageDetectionReason.READ_ONLY_ACCESS).equalsIgnoreCase(Environment.MEDIA_MOUNTED) ||
				!storage.getSecondaryStorageState("LocalThumbnailsFactory", HandsetStorageDetectionReason.READ_ONLY_ACCESS).equals(Environment.MEDIA_MOUNTED)
				) {
			int kind;
			Class[] methodArgs = new Class[]{android.content.ContentResolver.class, long.class, int.class, android.graphics.BitmapFactory.Options.class};

			if (isImage) {
				getThumbnailMethod = MediaStore.Images.Thumbnails.class.getMethod("getThumbnail", methodArgs);
				// The cache key prefix must name a static int field of
				// MediaStore.Images.Thumbnails; that field's value is the thumbnail kind passed to
				// getThumbnail.
				kind = MediaStore.Images.Thumbnails.class.getField(thumbnailConfig.getCacheKeyPrefix()).getInt(null);
				// MediaStore image thumbnails are rotated only after scaling, further down.
				rotate = true;
			} else {

				Class<?> videoThumbnailClass = Class.forName("android.provider.MediaStore$Video$Thumbnails");
				getThumbnailMethod = videoThumbnailClass.getMethod("getThumbnail", methodArgs);
				kind = videoThumbnailClass.getField(thumbnailConfig.getCacheKeyPrefix()).getInt(null);
			}
			Object[] args = {context.getContentResolver(), id, kind, options};
			try {
				sourceBitmap = (Bitmap) getThumbnailMethod.invoke(null, args);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				sourceBitmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				sourceBitmap = null;
			}
		} else {
			// Images on mounted storage skip the MediaStore and go straight to decoding below.
			sourceBitmap = null;
		}
		if (sourceBitmap == null && isImage) {
			ContentResolver cr = context.getContentResolver();
			Bitmap bm = pictureHelper.decodeUri(cr, thumbnailSourceUri, thumbnailConfig.getDefaultWidth(), thumbnailConfig.getDefaultHeight(), thumbnailKey);
			if (bm != null) {
				bm = rotateBitmap(bm, degreeRotation);
			}

			sourceBitmap = bm;
			// The decoded picture was already rotated above, so the later rotation is switched off
			// to avoid turning it twice.
			rotate = false;
		}

		if (sourceBitmap != null) {
			// Scales to the default width and height without keeping the aspect ratio; for
			// example, a 512x384 source with a 160x160 default becomes 160x160.
			sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, thumbnailConfig.getDefaultWidth(), thumbnailConfig.getDefaultHeight(), true);
		}

		if (sourceBitmap != null) {
			// Rotating after scaling swaps the sides for quarter turns: with a 160x120 default and
			// a rotation of "90", the result is 120x160.
			if (rotate && !"0".equals(degreeRotation)) {
				sourceBitmap = rotateBitmap(sourceBitmap, degreeRotation);
			}
		}

		// Reset the platform's mini thumbnail file, if the class is present

		try {
			// Failures here are ignored and do not affect the returned thumbnail.
			Class thumbnailFileClass = Class.forName("android.media.MiniThumbFile");
			Method thumbFileMethod = thumbnailFileClass.getMethod("reset");
			thumbFileMethod.invoke(null);
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalArgumentException
				| IllegalAccessException | InvocationTargetException e) {
		}
		return sourceBitmap;
	}




	/** A thumbnail of the file: the picture at the default size, else a video's centre frame. */
	public final Bitmap decodeFile(String path) {
		// A null from the picture decoder, as for a file it cannot decode as a picture, sends the
		// path to the video frame crop.
		Bitmap bitmap = pictureHelper.decodeBitmap(path, thumbnailConfig.getDefaultWidth(), thumbnailConfig.getDefaultHeight(), false, true);
		return bitmap != null ? bitmap : getCenterCroppedThumbnail(path);
	}

	public final Bitmap getCenterCroppedThumbnail(String thumbnailSourceUri) {
		//Impl note: We Use the shorter portion of width and height dimension to crop center of frame

		Bitmap sourceBitmap = extractFrameReflective(thumbnailSourceUri);
		if (sourceBitmap != null) {
			// The output is square with side getDefaultWidth; the default height is not used here.
			Bitmap expectedBitmap = Bitmap.createBitmap(thumbnailConfig.getDefaultWidth(), thumbnailConfig.getDefaultWidth(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(expectedBitmap);

			int sourceWidth = sourceBitmap.getWidth();
			int sourceHeight = sourceBitmap.getHeight();
			final int left;
			final int top;
			final int right;
			final int bottom;

			// Example: a 1280x720 frame gives left 280, right 1000, top 0 and bottom 720, so the
			// middle 720x720 square is drawn into the output. Odd differences round down, so
			// 1281x720 also starts at 280.
			if (sourceWidth >= sourceHeight) { // Perform horizontal clipping
				left = (sourceWidth - sourceHeight) / 2;
				top = 0;
				right = left + sourceHeight;
				bottom = sourceHeight;
			} else { // Perform vertical clipping instead
				left = 0;
				top = (sourceHeight - sourceWidth) / 2;

				right = sourceWidth;
				bottom = top + sourceWidth;
			}

			canvas.drawBitmap(sourceBitmap, new Rect(left, top, right, bottom),
					new Rect(0, 0,
							expectedBitmap.getWidth(), expectedBitmap.getHeight()),
					new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

			// The frame is recycled after drawing, so only the new square bitmap stays usable.
			sourceBitmap.recycle();
			return expectedBitmap;
		} else {
			return null;
		}
	}


	/**
	 * Returns the input as is for a null bitmap, a null rotation or "0". Any other rotation must
	 * parse as a float, or Float.parseFloat throws NumberFormatException. The input bitmap is not
	 * recycled here.
	 */
	private static Bitmap rotateBitmap(Bitmap source, String degreeRotation) {
		if (source != null && degreeRotation != null && !degreeRotation.equals("0")) {
			Matrix matrix = new Matrix();
			float inDegree = Float.parseFloat(degreeRotation);
			matrix.postRotate(inDegree);
			source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}

		return source;
	}
}
