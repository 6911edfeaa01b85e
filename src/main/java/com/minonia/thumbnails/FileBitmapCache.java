package com.minonia.thumbnails;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.StatFs;

import com.minonia.storage.cache.DiskLruCache;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Disk cache for bitmaps. Bitmaps read back from the cache are wrapped
 * in a RecyclingBitmapDrawable and returned.
 */
class FileBitmapCache {


	static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	//Disk cache max size
	static  int maxCacheBytes=0;
	static  int jpegQuality=0;
	private final Object initLock = new Object();
	private final Object editLock = new Object();
	private boolean initializing = true;
	private final byte[] decodeBuffer;
	private final Resources resources;
	private final Log log;
	private ImageCacheParams cacheParams;
	private DiskLruCache diskCache;
	private final BufferedBitmapInputStream bufferedInput;
	private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	private final BitmapRecyclar bitmapRecycler;
	private int sdkVersion = Build.VERSION_CODES.FROYO;

	FileBitmapCache(Resources resources, DeviceProperties deviceProperties, Log log, File primaryDirectory, File secondaryDirectory, BitmapRecyclar myBitmapRecycler) {
		this.log = log;
		this.resources = resources;
		this.bitmapRecycler = myBitmapRecycler;
		maxCacheBytes = (int) deviceProperties.getThumbnailCacheSize();
		// Quality 85 is chosen only on a memory class of 128 with a cache of at least 20 * 1024 *
		// 1024 = 20,971,520 bytes; otherwise it is 70. Both fields are static, so each new
		// instance overwrites the value for all instances.
		if (deviceProperties.getMemoryClass() == 128 && maxCacheBytes >= 20 * 1024 * 1024) {
			jpegQuality = 85;
		} else {
			jpegQuality = 70;
		}
		this.sdkVersion = Build.VERSION.SDK_INT;
		cacheParams = new ImageCacheParams(primaryDirectory, secondaryDirectory);
		if (cacheParams.initDiskCacheOnCreate) {
			// When starting in this mode, callers will be blocked until open has
			// completed
			awaitInitialization();
		}

		// Both 16384-byte buffers are allocated once and reused by every decode, so decodeFromDisk
		// serializes their use under editLock.
		bufferedInput = new BufferedBitmapInputStream(null, 16384);
		decodeBuffer = new byte[16384];
	}

	/**
	 * Opens the disk cache while holding the init lock
	 */
	private void awaitInitialization() {
		synchronized (initLock) {
			openDiskCache();
		}
	}

	/**
	 * This should be synchronized on the initLock object
	 */
	private void openDiskCache() {
		// An existing cache instance is kept unless diskCache.isClosed() is true; only then, or when
		// there is none, is a new open attempted.
		if (diskCache == null || diskCache.isClosed()) {
			File cacheDir = cacheParams.diskCacheDir;
			File tempDir =cacheParams.diskCacheTempDir;
			if (cacheParams.diskCacheEnabled && cacheDir != null) {

				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				long availableBytes;
				// File.getUsableSpace() is only available from SDK 9
				if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? false : true)) {
					availableBytes = cacheDir.getUsableSpace();
				} else {
					StatFs stat = new StatFs(cacheDir.getPath());
					long blockSize = stat.getBlockSize();
					// getAvailableBlocks() is an int, but multiplying by the long blockSize makes
					// the product long, so large volumes do not overflow. For example, 1000 blocks
					// of 4096 bytes give 4,096,000.
					availableBytes = stat.getAvailableBlocks() * blockSize;
				}
				// Free space must strictly exceed the configured size. Otherwise diskCache stays
				// null, and reads and writes become no-ops.
				if (availableBytes > cacheParams.diskCacheSize ) {
					try {
						diskCache = DiskLruCache.open(tempDir, cacheDir, 18, 1, cacheParams.diskCacheSize);
					} catch (IOException e) {
						// Nulling the directory makes every later openDiskCache call skip the
						// open, because of the cacheDir != null check.
						cacheParams.diskCacheDir = null;
					}
				}
			}
		}
		// This runs whether or not the open succeeded, so threads waiting in decodeFromDisk are
		// always released. notifyAll requires the caller to hold initLock.
		initializing = false;
		initLock.notifyAll();
	}

	private void writeToDisk(String key, Bitmap bitmap) throws IOException {
		// An existing entry is never rewritten; only its stream is closed.
		DiskLruCache.Snapshot s = diskCache.get(key);
		if (s == null) {
			DiskLruCache.Editor e = diskCache.edit(key);
			if (e != null) {
				OutputStream out = e.newOutputStream(0);
				boolean committed = false;
				try {
					bitmap.compress(cacheParams.compressFormat, cacheParams.compressQuality, out);
					e.commit();
					committed = true;
				} finally {
					IOUtils.closeQuietly(out);
					if (!committed) {
						e.abort();
					}
				}
				diskCache.flush();
			}
		} else {
			s.getInputStream(0).close();
		}
	}

	@SuppressLint("NewApi")
	private void resetDecodeOptions() {

		// The shared Options object is returned to defaults so that inBitmap or other settings
		// from the previous decode do not carry over. Fields from later API levels are set only
		// when sdkVersion has them.
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			decodeOptions.inBitmap = null;
			decodeOptions.inMutable = false;
		}
		decodeOptions.inDensity = 0;
		decodeOptions.inDither = false;
		decodeOptions.inScaled = true;
		if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
			decodeOptions.inPremultiplied = true;
		}
		decodeOptions.inInputShareable = false;
		decodeOptions.inJustDecodeBounds = false;
		if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			decodeOptions.inPreferQualityOverSpeed = false;
		}
		decodeOptions.inPreferredConfig = null;
		decodeOptions.inPurgeable = false;
		decodeOptions.inSampleSize = 0;
		decodeOptions.inScreenDensity = 0;
		decodeOptions.inTargetDensity = 0;
		decodeOptions.inTempStorage = null;
		decodeOptions.mCancel = false;
		decodeOptions.outHeight = 0;
		decodeOptions.outMimeType = null;
		decodeOptions.outWidth = 0;
	}

	/**
	 * Decodes the bitmap stored under the given key. If a square recycleBitmap is supplied,
	 * its memory is reused for the decoded bitmap. On a cache miss the recycleBitmap is handed
	 * back to the bitmap recycler.
	 *
	 * @param key           the key that will be used to lookup data in the cache
	 * @param recycleBitmap a bitmap whose memory may be reused, or null
	 * @return the decoded bitmap, or null if none was found
	 */
	@SuppressLint("NewApi")
	private Bitmap decodeFromDisk(String key, Bitmap recycleBitmap) {

		// Blocks while a constructor open or a clearAll is in progress, then reopens if needed.
		synchronized (initLock) {
			while (initializing) {
				try {
					// Interrupts are swallowed, and the loop rechecks initializing.
					initLock.wait();
				} catch (InterruptedException e) {
					//
				}
			}
			openDiskCache();
		}
		// editLock guards the shared decodeOptions, bufferedInput and decodeBuffer.
		synchronized (editLock) {

			DiskLruCache cache = diskCache;
			if (cache != null) {
				InputStream in = null;
				try {
					Bitmap bitmap;
					DiskLruCache.Snapshot snapshot = cache.get(key);

					if (snapshot == null) {
						// On a miss, the caller's bitmap will not become a decode target, so it
						// goes back to the recycler.
						if (recycleBitmap != null) {
							bitmapRecycler.recycle(recycleBitmap);
						}
						return null;
					}

					in = snapshot.getInputStream(0);

					if (in == null) {
						return null;
					}
					bufferedInput.setInputStream(in);
						bufferedInput.resetBuffer();
					resetDecodeOptions();

					// Memory reuse is attempted only on Honeycomb and later, and only with a
					// square bitmap. BitmapFactory throws IllegalArgumentException when inBitmap
					// cannot hold the result.
					if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB && recycleBitmap != null && recycleBitmap.getWidth() == recycleBitmap.getHeight()) {
						decodeOptions.inMutable = true;
						decodeOptions.inBitmap = recycleBitmap;
						decodeOptions.outHeight=recycleBitmap.getHeight();
						decodeOptions.outWidth=recycleBitmap.getWidth();
						decodeOptions.inSampleSize = 1;
						decodeOptions.inTempStorage = decodeBuffer;
						try {
							bitmap = BitmapFactory.decodeStream(bufferedInput, null, decodeOptions);
						} catch (IllegalArgumentException e) {
							// The recycled bitmap could not be reused. Try decoding again without it
							IOUtils.closeQuietly(in);
							bitmap = null;
							// The first stream has been partly consumed, so a fresh snapshot is
							// read from the start. The retry allocates a new bitmap instead of
							// reusing recycleBitmap.
							snapshot = cache.get(key);
							if (snapshot != null) {
								resetDecodeOptions();
								decodeOptions.inMutable = true;
								in = snapshot.getInputStream(0);
								if (in != null) {
									bufferedInput.setInputStream(in);
									bufferedInput.resetBuffer();
									bitmap = BitmapFactory.decodeStream(bufferedInput, null, decodeOptions);
								}
							}
						}

					} else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
						decodeOptions.inMutable = true;
						decodeOptions.inTempStorage = decodeBuffer;
						bitmap = BitmapFactory.decodeStream(bufferedInput, null, decodeOptions);
					} else {
						bitmap = BitmapFactory.decodeStream(bufferedInput);
					}
					return bitmap;
				} catch (IOException | IllegalStateException e) {
					// A read error, or a cache closed by another thread meanwhile, counts as a miss
				} finally {
					// Closes whichever stream was opened last, including the retry stream.
					IOUtils.closeQuietly(in);
				}
			}
			return null;
		}
	}

	public final void closeDiskCache() {
		synchronized (initLock) {
			if (diskCache != null) {
				try {
					if (!diskCache.isClosed()) {
						diskCache.close();
						diskCache = null;
					}
				} catch (IOException e) {
					//
				}
			}
		}
	}

	public final void clearAll(boolean primary, boolean secondary) {
		synchronized (initLock) {
			if (diskCache != null) {
				if (!diskCache.isClosed()) {
					// Setting initializing first makes readers in decodeFromDisk wait until the
					// cache has been reopened. Both flags are ignored, and the whole cache is
					// cleared.
					initializing = true;
					try {
						diskCache.delete();

					} catch (IOException e) {

					}
					// The old instance is dropped even if delete() threw. awaitInitialization re-enters
					// initLock, which this thread already holds.
					diskCache = null;
					awaitInitialization();

				}
			}
		}
	}

	public final boolean containsKey(String key) {
		DiskLruCache cache = diskCache;
		return cache != null && cache.containsKey(key);
	}

	public final Bitmap getBitmapAt(int pixelOffset) {
		return null;
	}

	public final void trimMemory() {

	}

	public final BitmapDrawable getBitmapDrawable(String key, boolean primary, float threadPriority) {
		Bitmap bitmap = decodeFromDisk(key, null);
		if (bitmap != null) {
			// Wrap the decoded bitmap in a RecyclingBitmapDrawable
			return new RecyclingBitmapDrawable(log, resources, bitmap, bitmapRecycler);
		} else {
			return null;
		}
	}

	public final void putBitmapAt(int pixelOffset, Bitmap bitmap) {

	}

	public final BitmapDrawable putBitmap(String key, Bitmap bitmap, long timeOffset, boolean inSomeCaseMapsThumbnail) {

		if (key != null && bitmap != null) {
			// Writes hold initLock so they cannot overlap clearAll or closeDiskCache.
			synchronized (initLock) {
				if (diskCache != null) {
					try {
						writeToDisk(key, bitmap);
					} catch (IOException e) {
							// There is one retry, made only when diskCache.repair() is true, and a
							// failure of the retry is dropped.
							if(diskCache.repair()){
								try {
									writeToDisk(key, bitmap);
								} catch (IOException ioe) {
								}
							}

							e.printStackTrace();
					} catch (Exception e) {
					}
				}
			}
		}

		// The bitmap is only persisted. No drawable is ever returned.
		return null;
	}



	public final BitmapDrawable removeBitmap(String key) {
		return null;
	}

	public final void removeEntry(String key) {

	}

	/**
	 * Synchronized on the instance, so calls run one at a time. bitmapInUse may become the decoded
	 * bitmap's backing memory, or go to the recycler on a miss.
	 */
	public final synchronized BitmapDrawable getOrDecodeDrawable(String key, Bitmap bitmapInUse){
		Bitmap bitmap = decodeFromDisk(key, bitmapInUse);
		if (bitmap != null) {
			return new RecyclingBitmapDrawable(log, resources, bitmap, bitmapRecycler);
		} else {
			return null;
		}

	}

	/** Where and how large the disk cache is; it is opened when the cache is created. */
	static final class ImageCacheParams {
		final boolean initDiskCacheOnCreate = true;
		final boolean diskCacheEnabled = true;
		File diskCacheDir;
		final File diskCacheTempDir;
		final long diskCacheSize = maxCacheBytes;
		final Bitmap.CompressFormat compressFormat = COMPRESS_FORMAT;
		final int compressQuality = jpegQuality;

		ImageCacheParams(File cacheDir, File tempDir) {
			this.diskCacheDir = cacheDir;
			this.diskCacheTempDir = tempDir;
		}
	}
}
