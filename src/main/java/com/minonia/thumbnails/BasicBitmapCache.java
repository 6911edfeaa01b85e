/*
 * Keeps decoded thumbnails in memory in three tiers. The first is a string-keyed table of pooled
 * entries, evicted by oldest access time. The second is a small integer-keyed bitmap table kept in
 * least-recently-used order. The third is a shared queue of soft references to spare square
 * bitmaps that later decodes write into. Misses go to the file cache, reusing a recycled bitmap
 * where the platform level allows it, and each result is inserted after evicting until there is
 * room; bitmaps in the integer table shrink the room left for entries. The constructor publishes
 * itself as the static instance that entries use to obtain recycled bitmaps, so it must run before
 * any entry is obtained with a bitmap.
 */
package com.minonia.thumbnails;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class BasicBitmapCache implements BitmapCache, BitmapRecyclar {
	/**
	 * Remembered eviction candidates, each a key plus the access time seen when it was remembered.
	 * A candidate is used only while its entry still has that same time.
	 */
	private final BasicBitmapCache$AccessParams oldestParams;
	private final BasicBitmapCache$AccessParams secondOldestParams;
	private final FileBitmapCache fileCache;
	static Resources resources;
	static BasicBitmapCache instance;
	/**
	 * Platform level. Bitmap reuse paths run only at 11 or above; the constructor sets this from
	 * the device.
	 */
	private static int sdkVersion = 8;
	/**
	 * Width a bitmap must have to enter the recycled queue, taken from the configured thumbnail
	 * size.
	 */
	private int recycleWidth;
	private volatile int reuseHits;
	private volatile int requestCount;
	private volatile int rejectedCount;
	private volatile int discardedCount;
	private volatile int addedCount;
	/**
	 * Shared across instances. Soft references let the runtime reclaim queued bitmaps under memory
	 * pressure, so a polled reference may come back empty.
	 */
	private static Queue<SoftReference<Bitmap>> recycledBitmaps = new ConcurrentLinkedQueue<>();
	/**
	 * Set by requestClear. While it is set, each entry removal wipes the integer bitmap table; the
	 * next putBitmap resets it.
	 */
	private volatile boolean pendingClear;
	private static int maxRecycledBitmaps = 16;
	private final Log log;
	private final Hashtable<String, BasicBitmapCache$CacheEntry> entries;
	/**
	 * Integer-keyed bitmaps; recentKeys holds their keys with the least recently used first.
	 */
	private final Hashtable<Integer, Bitmap> bitmaps;
	private final List<Integer> recentKeys;
	/**
	 * Mirrors the bitmap table's size after each putBitmap and is subtracted from cacheSize to get
	 * the entry budget.
	 */
	private int bitmapCount;
	private int cacheSize;
	private int keyLimit;
	private final FileIndexerCache indexer;

	public BasicBitmapCache(Resources res, DeviceProperties preferences, int maxEntriesMemory, Log log, File dir1, File dir2, DataStorage storage) {
		this.oldestParams = new BasicBitmapCache$AccessParams(this, (byte) 0);
		this.secondOldestParams = new BasicBitmapCache$AccessParams(this, (byte) 0);
		this.recycleWidth = 0;
		this.reuseHits = 0;
		this.requestCount = 0;
		this.rejectedCount = 0;
		this.discardedCount = 0;
		this.addedCount = 0;
		this.entries = new Hashtable<>();
		this.bitmaps = new Hashtable<>();
		this.recentKeys = new ArrayList<>();
		this.bitmapCount = 0;
		this.keyLimit = 10;
		resources = res;
		this.cacheSize = maxEntriesMemory;
		this.log = log;
		this.recycleWidth = preferences.getThumbnailSize();
		this.fileCache = new FileBitmapCache(res, preferences, log, dir1, dir2, this);
		this.indexer = new FileIndexerCache(preferences, log, storage);
		sdkVersion = Build.VERSION.SDK_INT;
		instance = this;
		// The integer bitmap table limit is 20% of entry capacity, capped at 10: a capacity of 30
		// gives 6, and 50 or more gives 10.
		this.keyLimit = (int)Math.min(10.0F, (float)this.cacheSize * 0.2F);
	}

	/**
	 * Changes entry capacity and the bounds of the entry pool and recycled queue, while keyLimit
	 * keeps its constructor value. A smaller capacity takes effect at the next insert, which
	 * evicts until there is room.
	 */
	public final void resize(int maxEntriesMemory, int bitmapCacheMemory) {
		this.cacheSize = maxEntriesMemory;
		BasicBitmapCache$CacheEntry.pool.setMaxSize(bitmapCacheMemory);
		maxRecycledBitmaps = bitmapCacheMemory;
		Object[] o = new Object[3];
		o[0] = maxEntriesMemory;
		o[1] = bitmapCacheMemory;
		o[2] = this.keyLimit;
	}

	@Override
	public final boolean contains(String key) {
		return this.entries.get(key) != null;
	}

	/**
	 * Detaches the drawable and pools the entry when it is reusable; an absent key is ignored.
	 */
	private synchronized void removeEntry(String key) {
		BasicBitmapCache$CacheEntry entry = this.entries.remove(key);
		if(entry != null) {
			entry.drawable.setAttached(false);
			BasicBitmapCache$CacheEntry.recycle(entry);
		}

		if(this.pendingClear) {
			synchronized(this.bitmaps) {
				this.recentKeys.clear();
				this.bitmaps.clear();
				this.bitmapCount = 0;
			}
		}

	}

	@Override
	public final void clear(boolean entryFiles, boolean removeBitmaps) {
		synchronized(this) {
			this.entries.clear();
		}

		if(removeBitmaps) {
			synchronized(this.bitmaps) {
				this.bitmaps.clear();
				this.recentKeys.clear();
				this.bitmapCount = 0;
			}
		}

		if(entryFiles && this.fileCache != null) {
			this.fileCache.clearAll(true, true);
			this.fileCache.closeDiskCache();
		}

		if(entryFiles && this.indexer != null) {
			this.indexer.closeDiskCache();
		}

	}

	/**
	 * Returns the key with the smallest last access time. The scan shifts only when a strictly
	 * smaller time appears, so the two remembered keys are the earlier running minima, not a full
	 * ordering. With a single entry, all three point at it. Expects at least one entry.
	 */
	private synchronized String findEvictionKey() {
		String evictKey = null;
		Map.Entry<String, BasicBitmapCache$CacheEntry> oldestEntry = null;
		Map.Entry<String, BasicBitmapCache$CacheEntry> secondOldestEntry = null;
		Map.Entry<String, BasicBitmapCache$CacheEntry> thirdOldestEntry = null;
		// Reuse the remembered runner-up while it has not been touched since
		if(this.oldestParams.key != null) {
			BasicBitmapCache$CacheEntry cached = this.entries.get(this.oldestParams.key);
			if(cached != null && cached.lastAccess == this.oldestParams.lastAccess) {
				evictKey = this.oldestParams.key;
				this.oldestParams.key = this.secondOldestParams.key;
				this.oldestParams.lastAccess = this.secondOldestParams.lastAccess;
				return evictKey;
			}
		}

		Iterator<Map.Entry<String, BasicBitmapCache$CacheEntry>> iterator = this.entries.entrySet().iterator();

		while(iterator.hasNext()) {
			Map.Entry<String, BasicBitmapCache$CacheEntry> currentEntry = iterator.next();
			if(oldestEntry == null) {
				oldestEntry = currentEntry;
				secondOldestEntry = currentEntry;
				thirdOldestEntry = currentEntry;
			} else if(currentEntry.getValue().lastAccess < oldestEntry.getValue().lastAccess) {
				thirdOldestEntry = secondOldestEntry;
				secondOldestEntry = oldestEntry;
				oldestEntry = currentEntry;
			}
		}

		// Remembers the runner-ups so later calls can skip the scan. For example, times visited as
		// 50, 30, 40, 10 evict 10 and remember 30, then 50.
		this.secondOldestParams.key = thirdOldestEntry.getKey();
		this.secondOldestParams.lastAccess = thirdOldestEntry.getValue().lastAccess;
		this.oldestParams.key = secondOldestEntry.getKey();
		this.oldestParams.lastAccess = secondOldestEntry.getValue().lastAccess;
		evictKey = oldestEntry.getKey();
		return evictKey;
	}

	/**
	 * A hit refreshes the access time, which invalidates any remembered eviction candidate for
	 * that key. A drawable whose bitmap was recycled has its entry removed and is reported as a
	 * miss.
	 */
	private synchronized BitmapDrawable getCachedDrawable(String key) {
		BasicBitmapCache$CacheEntry entry = this.entries.get(key);
		RecyclingBitmapDrawable drawable;
		if(entry == null) {
			drawable = null;
		} else {
			entry.lastAccess = System.currentTimeMillis();
			if(entry.drawable instanceof RecyclingBitmapDrawable) {
				if(entry.drawable.isRecycled()) {
					this.removeEntry(key);
					return null;
				}

				entry.drawable.setCacheTarget(true);
			}

			drawable = entry.drawable;
		}

		return drawable;
	}

	@Override
	public final BitmapDrawable getDrawable(String key) {
		return this.getCachedDrawable(key);
	}

	@Override
	public final synchronized BitmapDrawable getOrLoad(String key, boolean reusable, float desiredSizeBytes) {
		BitmapDrawable result = this.getCachedDrawable(key);
		if(result == null) {
			BasicBitmapCache$CacheEntry entry = null;
			// At level 11 or above, a request of 12000 bytes or more is served only by decoding
			// into a recycled bitmap and returns null when none is queued. Smaller requests fall
			// back to a plain file-cache load when no recycled bitmap is available. Below 11,
			// nothing is reused.
			if(sdkVersion >= 11) {
				if(desiredSizeBytes >= 12000.0F) {
					if(recycledBitmaps.size() == 0) {
						return result;
					}

					entry = BasicBitmapCache$CacheEntry.obtain(this.log, true);
					entry.reusable = reusable;
					if(entry.drawable != null) {
						Bitmap bitmap = entry.drawable.getBitmap();
						if(bitmap != null) {
							result = this.fileCache.getOrDecodeDrawable(key, bitmap);
						}
					}
				} else {
					entry = BasicBitmapCache$CacheEntry.obtain(this.log, true);
					entry.reusable = reusable;
					if(entry.drawable != null) {
						Bitmap reusedBitmap = entry.drawable.getBitmap();
						if(reusedBitmap != null) {
							result = this.fileCache.getOrDecodeDrawable(key, reusedBitmap);
						} else {
							result = this.fileCache.getBitmapDrawable(key, reusable, desiredSizeBytes);
						}
					} else {
						result = this.fileCache.getBitmapDrawable(key, reusable, desiredSizeBytes);
					}
				}
			} else {
				entry = BasicBitmapCache$CacheEntry.obtain(this.log, false);
				entry.reusable = reusable;
				result = this.fileCache.getBitmapDrawable(key, reusable, desiredSizeBytes);
			}

			// Only a load that produced a bitmap is inserted, and the returned drawable is the one
			// now stored in the entry.
			if(entry != null && result != null) {
				Bitmap loadedBitmap = result.getBitmap();
				if(loadedBitmap != null) {
					result = this.putEntry(key, result, entry, System.currentTimeMillis());
					if(result instanceof RecyclingBitmapDrawable) {
						((RecyclingBitmapDrawable)result).setCacheTarget(true);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Evicts the oldest entries until the table is below cacheSize minus bitmapCount. With
	 * cacheSize 40 and 5 integer-keyed bitmaps, the table holds at most 35 entries after the put.
	 */
	private BitmapDrawable putEntry(String key, BitmapDrawable value, BasicBitmapCache$CacheEntry entry, long timestamp) {
		entry.lastAccess = timestamp;
		entry.drawable = (RecyclingBitmapDrawable)value;

		while(this.entries.size() >= this.cacheSize - this.bitmapCount) {
			this.removeEntry(this.findEvictionKey());
		}

		this.entries.put(key, entry);
		entry.drawable.setAttached(true);
		return entry.drawable;
	}

	@Override
	public final synchronized BitmapDrawable put(String key, Bitmap bitmap, long lastModifiedDate, boolean reusable) {
		RecyclingBitmapDrawable returnDrawable;
		if(this.contains(key)) {
			BitmapDrawable value = this.entries.get(key).drawable;
			returnDrawable = null;
			if(value instanceof RecyclingBitmapDrawable) {
				returnDrawable = (RecyclingBitmapDrawable)value;
				returnDrawable.setCacheTarget(true);
			}
		} else {
			BasicBitmapCache$CacheEntry newEntry = BasicBitmapCache$CacheEntry.obtain(this.log, false);
			newEntry.reusable = reusable;
			newEntry.drawable = new RecyclingBitmapDrawable(this.log, resources, bitmap, instance);
			this.putEntry(key, newEntry.drawable, newEntry, lastModifiedDate);
			Bitmap b = newEntry.drawable.getBitmap();

			this.fileCache.putBitmap(key, b, lastModifiedDate, reusable);
			if(newEntry.drawable instanceof RecyclingBitmapDrawable) {
				newEntry.drawable.setCacheTarget(true);
			}

			returnDrawable = newEntry.drawable;
		}

		return returnDrawable;
	}

	public final FileIndexer getIndexer() {
		return this.indexer;
	}

	public final FileIndexer getFileIndexer() {
		return getIndexer();
	}

	@Override
	public final void preload(String key) {
		// Warms a key only when a recycled bitmap is queued and the key is not already held; the
		// decode writes into that bitmap.
		if(!recycledBitmaps.isEmpty() && !this.entries.containsKey(key)) {
			BasicBitmapCache$CacheEntry entry = BasicBitmapCache$CacheEntry.obtain(this.log, true);
			entry.lastAccess = System.currentTimeMillis();
			entry.reusable = true;
			if(entry.drawable != null) {
				Bitmap bitmap = entry.drawable.getBitmap();
				if(bitmap != null) {
					RecyclingBitmapDrawable decoded = (RecyclingBitmapDrawable)this.fileCache.getOrDecodeDrawable(key, bitmap);
					entry.drawable = decoded;
				}

				if(entry.drawable != null) {
					if(entry.drawable.getBitmap() != null) {
						// Uses the same eviction rule as putEntry, and the insert itself runs
						// under the instance lock.
						while(this.entries.size() >= this.cacheSize - this.bitmapCount) {
							this.removeEntry(this.findEvictionKey());
						}

						synchronized(this) {
							entry.drawable.setAttached(true);
							this.entries.put(key, entry);
						}
					} else {
						(new Object[1])[0] = entry.drawable;
					}
				}
			}

		}
	}

	@Override
	public final void putBitmap(int key, Bitmap bitmap) {
		synchronized(this.bitmaps) {
			this.pendingClear = false;
			// Before storing, a table larger than keyLimit drops its least recently used key. If
			// that key is the one being put, it moves to the recent end and the call returns
			// without storing the new bitmap. With keyLimit 10, the table peaks at 11.
			if(this.bitmaps.size() > this.keyLimit && this.recentKeys.size() > 0) {
				Integer evictKey = this.recentKeys.get(0);
				if(evictKey.intValue() == key) {
					this.recentKeys.remove(0);
					this.recentKeys.add(evictKey);
					return;
				}

				Bitmap b = this.bitmaps.remove(evictKey);
				this.recentKeys.remove(0);
				if(b == null) {
					(new Object[1])[0] = evictKey.intValue();
				}
			}

			this.bitmaps.put(key, bitmap);
			this.touchKey(key);
			this.bitmapCount = this.bitmaps.size();
			this.recentKeys.size();
		}
	}

	// Moves the key to the most recently used end of the list
	private void touchKey(int key) {
		int keysSize = this.recentKeys.size();
		if(keysSize > 0 && this.recentKeys.get(keysSize - 1).intValue() == key) {
			return;
		}

		// Removes by value through Integer so the int is not taken as a list index.
		this.recentKeys.remove(Integer.valueOf(key));
		this.recentKeys.add(Integer.valueOf(key));
	}

	@Override
	public final Bitmap getBitmap(int key) {
		synchronized(this.bitmaps) {
			// Only a stored bitmap's key is touched, so eviction always finds its key in the table.
			Bitmap bitmap = this.bitmaps.get(key);
			if(bitmap != null) {
				this.touchKey(key);
			}
			return bitmap;
		}
	}

	@Override
	public final Bitmap pollRecycled() {
		if(sdkVersion >= 11) {
			synchronized(recycledBitmaps) {
				++this.requestCount;

				// Drains references until a usable bitmap appears. Cleared, immutable or
				// non-square ones are counted as rejected and dropped, recycled ones are dropped
				// uncounted, and the first usable one is returned. Returns null once the queue
				// runs empty.
				do {
					if(recycledBitmaps.size() <= 0) {
						break;
					}

					SoftReference<Bitmap> reference = recycledBitmaps.poll();
					if(reference != null) {
						Bitmap b = reference.get();
						if(b != null && b.isMutable() && b.getWidth() == b.getHeight()) {
							if(b.isRecycled()) {
								(new Object[1])[0] = b;
							} else {
								++this.reuseHits;
								if(this.reuseHits % 500 == 0) {
									double resuseRatio = (double)this.reuseHits / (double)this.requestCount;
									Object[] o = new Object[6];
									o[0] = Integer.valueOf(this.requestCount);
									o[1] = Integer.valueOf(this.reuseHits);
									o[2] = Integer.valueOf(this.addedCount);
									o[3] = Integer.valueOf(this.rejectedCount);
									o[4] = Integer.valueOf(this.discardedCount);
									o[5] = Double.valueOf(resuseRatio);
								}

								return b;
							}
						} else {
							++this.rejectedCount;
						}
					}
				} while(recycledBitmaps.size() > 0);

				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public final void addRecycled(Bitmap bitmap) {
		if(sdkVersion >= 11) {
			synchronized(recycledBitmaps) {
				if(bitmap.isMutable()) {
					++this.addedCount;
					// Every mutable bitmap is counted as added, but only those exactly
					// recycleWidth wide are queued; immutable ones count as discarded.
					if(bitmap.getWidth() == this.recycleWidth) {
						// At the bound, the oldest queued bitmap is recycled to make room, so with
						// the default bound of 16 the queue stays at 16.
						if(recycledBitmaps.size() >= maxRecycledBitmaps) {
							SoftReference<Bitmap> reference = recycledBitmaps.poll();
							if(reference != null) {
								Bitmap oldest = reference.get();
								if(oldest != null) {
									oldest.recycle();
								}

								++this.discardedCount;
							}
						}

						recycledBitmaps.offer(new SoftReference<>(bitmap));
					}
				} else {
					++this.discardedCount;
				}
			}
		}
	}

	@Override
	public final int getBitmapWidth() {
		return this.recycleWidth;
	}

	@Override
	public final void requestClear() {
		this.pendingClear = true;
	}
}
