/*
 * Stores string values under string keys in a DiskLruCache in the storage's cache directory,
 * serving the FileIndexer get, put and remove calls. The constructor opens the cache synchronously
 * under initLock. Reads wait on the initializing flag and then reopen the cache if closeDiskCache
 * has closed it, while writes and removals act only on a cache that is already open. Reads,
 * writes, removals and close all take initLock, so they run one at a time.
 */
package com.minonia.thumbnails;

import android.os.Build;
import android.os.StatFs;

import com.minonia.storage.DataStorage;
import com.minonia.storage.cache.DiskLruCache;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Disk cache that stores string entries under string keys.
 */
class FileIndexerCache  implements FileIndexer{




	/**
	 * Static, so the value from the most recent constructor is shared by all instances.
	 */
	static  int maxCacheBytes=0;
	private final Object initLock = new Object();
	private boolean initializing = true;
	private final Log log;
	private IndexerCacheParams cacheParams;
	private DiskLruCache diskCache;


	FileIndexerCache(DeviceProperties deviceProperties, Log log, DataStorage   dataStorage) {
		this.log = log;
		// This must be set before the params object is built below, because its diskCacheSize
		// field copies maxCacheBytes when it is created.
		maxCacheBytes = (int) deviceProperties.getIndexerCacheSize();


		String storageDirectory = dataStorage.getCacheDirectoryPath();
		File cacheDir = new File(storageDirectory);
		// One directory serves as both the cache and the temporary directory passed to
		// DiskLruCache.open.
		File tempDir =cacheDir;

		cacheParams = new IndexerCacheParams(cacheDir, tempDir);
		if (cacheParams.initDiskCacheOnCreate) {
			// When starting in this mode, callers will be blocked until open has
			// completed
			awaitInitialization();
		}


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
		// An open is attempted only when there is no cache or diskCache.isClosed() is true.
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
					availableBytes = stat.getAvailableBlocks() * blockSize;
				}
				// The cache opens only when free space exceeds the size limit. For example, 30 MB
				// free with a 50 MB limit leaves diskCache null, so reads return null and writes
				// are dropped.
				if (availableBytes > cacheParams.diskCacheSize ) {
					try {
						diskCache = DiskLruCache.open(tempDir, cacheDir, 1, 1, cacheParams.diskCacheSize);
					} catch (IOException e) {
						// Clearing the directory makes every later open attempt skip, so one
						// failed open disables the cache for this instance.
						cacheParams.diskCacheDir = null;
					}
				}
			}
		}
		// The flag is cleared whether or not a cache was opened, so readers waiting in readEntry
		// are always released.
		initializing = false;
		initLock.notifyAll();
	}

	private void writeEntry(String key, String content) throws IOException {

		// An existing entry's stream is only opened and closed; the entry is then edited and
		// rewritten whether or not it existed.
		DiskLruCache.Snapshot s = diskCache.get(key);
		if (s != null) {
			s.getInputStream(0).close();
		}
		DiskLruCache.Editor e = diskCache.edit(key);
		// When edit returns null, nothing is written and no exception is raised.
		if (e != null) {
			OutputStream out = e.newOutputStream(0);
			boolean committed = false;
			try {
				// The value is encoded with the platform default charset, the same one readEntry
				// decodes with.
				out.write((content).getBytes());

				out.close();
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


	}

	private String readEntry(String key) {

		synchronized (initLock) {
			// The loop guards against spurious wakeups; an interrupt is swallowed and the wait
			// resumes.
			while (initializing) {
				try {

					initLock.wait();
				} catch (InterruptedException e) {
					//

				}
			}
			// This runs after the wait so that a cache closed by closeDiskCache is reopened before
			// reading.
			openDiskCache();

			if (diskCache != null) {
				InputStream in = null;
				try {
					DiskLruCache.Snapshot snapshot = diskCache.get(key);
					if (snapshot == null) {
						return null;
					}

					in = snapshot.getInputStream(0);
					if (in != null) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						IOUtils.copy(in, out);
						String s =  new String(out.toByteArray());
						out.close();

					return s;
					}
				} catch (IOException e) {
					// It is acceptable to ignore this
				} finally {

					IOUtils.closeQuietly(in);
				}
			}
			// Reached on an unopened cache, a null stream, or an IOException during the read.
			return null;
		}

	}

	public final void closeDiskCache() {
		synchronized (initLock) {
			if (diskCache != null) {
				try {
					if (!diskCache.isClosed()) {
						diskCache.close();
						// Nulling the field lets the next readEntry reopen the cache; if close
						// throws, the field keeps the old instance.
						diskCache = null;
					}
				} catch (IOException e) {
					//
				}
			}
		}
	}

	@Override
	public final void putEntry(String key, String content){

		if (key != null && content != null) {
			synchronized (initLock) {
				// With a null cache the value is silently dropped, because putEntry never reopens
				// the cache.
				if (diskCache != null) {
					try {
						writeEntry(key, content);
					} catch (IOException e) {
						// There is one retry, made only when diskCache.repair() is true, and a failure
						// of the retry is dropped.
						if(diskCache.repair()){
							try {
								writeEntry(key, content);
							} catch (IOException ioe) {
							}
						}

						e.printStackTrace();
					} catch (Exception e) {
					}
				}
			}
		}

	}

	@Override
	public final String getEntry(String key){
		return readEntry(key);
	}

	@Override
	public final void removeEntry(String key){
		synchronized (initLock) {
			if (diskCache != null) {
				try {
					diskCache.remove(key);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/** Where and how large the disk cache is; it is opened when the cache is created. */
	static final class IndexerCacheParams {
		final boolean initDiskCacheOnCreate = true;
		final boolean diskCacheEnabled = true;
		File diskCacheDir;
		final File diskCacheTempDir;
		final long diskCacheSize = maxCacheBytes;

		IndexerCacheParams(File cacheDir, File tempDir) {
			this.diskCacheDir = cacheDir;
			this.diskCacheTempDir = tempDir;
		}
	}
}
