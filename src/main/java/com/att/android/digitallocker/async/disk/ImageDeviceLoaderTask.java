package com.att.android.digitallocker.async.disk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.att.android.digitallocker.async.ImageDownloaderTaskQueue;
import com.att.android.digitallocker.async.ImageLoaderTask;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.utils.BitmapOptimizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Task to perform the loading of an image from the device (not from the DL 
 * file store).  Large images are scaled down while reading to avoid OOMs.
 * 
 * Loads images that have a device file path recorded via DiskCachedImages. 
 */
public class ImageDeviceLoaderTask extends ImageLoaderTask {
	public static final String TAG = "DigitalLocker.ImageDeviceLoaderTask";

	/** The maximum factor to divide the original image by when reading it to create a scaled copy in memory */
	public static final int MAX_SAMPLE_SIZE = 14;
	/** The maximum amount of pixels in either dimension of the scaled image */
	public static final int MAX_DIMENSION_PIXELS = 1024;
	
	private Context context;
	private int targetWidth;
	private int targetHeight;
  
	public ImageDeviceLoaderTask(int targetWidth, int targetHeight, String id, String key, 
			ImageRetrievalManager.DownloadListener listener, ImageDownloaderTaskQueue queue, Context ctx) {
		// No parent cache is passed; this task reads from the device path recorded in
		// DiskCachedImages instead.
		super(id, key, listener, null, queue);
		
		context = ctx;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
	}
  
	@Override
	protected void loadImage() {
		// When storage can't be read, bitmap is left unset and no database record is touched.
		if(!OnDiskImageCache.isStorageAvailableForRead()) {
			return;
		}
		String path = DiskCachedImages.queryDeviceFilePath(context, mFileId);
		if(path != null) {
			bitmap = readFile(path);
		}
		return;
  }
	
	/**
	 * Returns null when the file is gone, unreadable or too large to decode; the missing-file and
	 * out-of-memory cases also drop the recorded path, so later loads skip it.
	 */
	private Bitmap readFile(String localFilePath) {
		Bitmap result = null;
		FileInputStream fis = null;
		try {
			File test = new File(localFilePath);
			if(!test.exists()) {
				Log.d(TAG, "Device file no longer exists: "+localFilePath+"; removing from db");
				
				DiskCachedImages.deleteDeviceImageFilePath(context, mFileId);
				return result;
			}
			
			BitmapFactory.Options options = BitmapOptimizer.getDLBitmapOptions();
			// Set inSampleSize to a factor that will keep the bitmap sufficiently large in size,
			// so we aren't scaling too far up or down after it's loaded into memory
			options.inSampleSize = determineSampleSize(targetWidth, targetHeight, localFilePath);
			
			/* No need to read hard-disk file into a local byte[].
			 * Just read straight into a bitmap from the input stream.
			 */
			fis = new FileInputStream(localFilePath);

			/* Only one bitmap is decoded at a time across all device loader tasks.
			 */
			synchronized(ImageDeviceLoaderTask.class) {
				result = BitmapFactory.decodeStream(fis, null, options);
			}
			
			// Rotation may recycle the decoded bitmap and return a new one, so only the returned
			// bitmap is kept.
			result = rotateJpegBitmap(result, localFilePath);
		} catch(IOException e) {
			Log.e(TAG, "Error reading file: "+localFilePath, e);
		} catch(OutOfMemoryError e) {
			/* If the image is still too big to decode even with the chosen sample size,
			 * the best thing to do is remove it from the list of images and reinstate the default image icon. 
			 */
			Log.e(TAG, "OutOfMemoryError encountered while reading "+localFilePath+" -- removing from device cache");
			result = null;
			DiskCachedImages.deleteDeviceImageFilePath(context, mFileId);
		} finally {
			if(fis != null) {
				try { fis.close(); } catch(IOException e) {}
			}
		}
		return result;
	}
	
	/**
	 * Determines a sample size (1 up to MAX_SAMPLE_SIZE, increased further while the
	 * result would exceed MAX_DIMENSION_PIXELS) to use when getting the raw bytes 
	 * of the original image for purposes of loading it into memory at a scale so that we don't
	 * blow up the heap.
	 * 
	 * @throws FileNotFoundException if the image file cannot be opened
	 */
	public static int determineSampleSize(int targetWidth, int targetHeight, String imagePath) throws FileNotFoundException, IOException {
		int scaleFactor = 1;
		FileInputStream fis = null;
		try {
			// Get the dimensions of the bitmap
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			fis = new FileInputStream(imagePath);
			BitmapFactory.decodeStream(fis, null, bmOptions); // Will fill in outWidth and outHeight, decodeBounds == true so only gets header

			// Scale by the dimension that is farther from the corresponding dimension of the target rect
			boolean scaleByHeight = Math.abs(bmOptions.outHeight - targetHeight) >= Math.abs(bmOptions.outWidth - targetWidth);
			
			// Determine how much to scale down the image
			if (scaleByHeight) {
				// Integer division: a 4000x3000 image with a 300x400 target is 3700 off in height
				// and 2600 in width, so it scales by height, 4000/300 = 13.
				scaleFactor = bmOptions.outHeight / targetHeight;
			} else {
				scaleFactor = bmOptions.outWidth / targetWidth;
			}
			
			// An image smaller than the target gives 0; a factor of 1 decodes at full size and
			// never upscales.
			if(scaleFactor == 0) {
				scaleFactor = 1;
			}
			if(scaleFactor > MAX_SAMPLE_SIZE) {
				scaleFactor = MAX_SAMPLE_SIZE;
			}
			
	        // If either dimension of the original image divided by the current sample size will still exceed the max, go bigger
	        while((bmOptions.outHeight/scaleFactor > MAX_DIMENSION_PIXELS) || (bmOptions.outWidth/scaleFactor > MAX_DIMENSION_PIXELS)) {
	        	// This can push the factor past MAX_SAMPLE_SIZE: a 20000-pixel width capped at 14
	        	// still gives 1428, so the loop ends at 20 (20000/20 = 1000).
	        	Log.d(TAG, "The scaled image would still be too big (maxDimension="+MAX_DIMENSION_PIXELS+"), increasing sampleSize");
	            scaleFactor++;
	        }
		} finally {
			if(fis != null) {
				fis.close();
			}
		}
		Log.d(TAG, "Determined a sampleSize scale factor of "+scaleFactor);
		
		return scaleFactor;
	}
	
	/**
	 * Rotate the bitmap for any JPEG-file based on the proper EXIF orientation info.
	 */
	public static Bitmap rotateJpegBitmap(Bitmap bitmap, String filePath) {
		try {
			ExifInterface exif = new ExifInterface(filePath);
			
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			int rotationAngle = 0;
			switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                	rotationAngle = 90;
                	break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                	rotationAngle = 180;
                	break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                	rotationAngle = 270;
                	break;
			}
			
			// Only the three plain rotations are applied; any other orientation value, mirrored
			// ones included, leaves the bitmap as decoded.
			if(rotationAngle != 0 && bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotationAngle);
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				// The source bitmap is recycled here, so callers must use only the returned
				// bitmap.
				bitmap.recycle();
				bitmap = rotatedBitmap;
			}
			
		} catch (IOException e) {
			// Failing to read EXIF data is not an error; the bitmap is returned unrotated.
			Log.d(TAG, "Could not determine JPEG rotation info for: "+filePath+"; probably not a JPEG.");
		}
		
		return bitmap;
	}
}
