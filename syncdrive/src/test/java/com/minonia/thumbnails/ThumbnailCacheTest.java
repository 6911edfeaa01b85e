/*
 * Drives BasicBitmapCache and NetworkImageResourceLoader under Robolectric. The tests cover a
 * memory hit, eviction after a missed lookup, a reload from disk after memory is cleared, and a
 * download decoded at a smaller size. One more test removes an entry from a FileIndexerCache whose
 * disk cache is closed. setUp builds the cache for each test, with device properties answered by a
 * proxy.
 */
package com.minonia.thumbnails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.minonia.containers.DescriptionItem;
import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.CloudLoadRequest;
import com.minonia.util.LogImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The load path of a thumbnail: memory cache, disk cache, download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThumbnailCacheTest {
    private BasicBitmapCache cache;
    private DeviceProperties properties;
    private LogImpl log;
    private DataStorage storage;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The proxy answers any DeviceProperties call by return type: long gives 1L << 20
        // (1048576), int gives 8, float 1f, boolean false, and anything else null.
        properties = (DeviceProperties) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceProperties.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == long.class ? 1L << 20 : type == int.class ? (Object) 8
                            : type == float.class ? (Object) 1f : type == boolean.class ? (Object) false : null;
                });
        File dir = new File(context.getCacheDir(), "thumbs");
        log = new LogImpl();
        storage = new DataStorage(log, context, null, null, null, null, null, null, null, null);
        cache = new BasicBitmapCache(context.getResources(), properties, 10, log, new File(dir, "cache"),
                new File(dir, "tmp"), storage);
    }

    @Test
    public void removeOnAClosedIndexDoesNotThrow() {
        FileIndexerCache index = new FileIndexerCache(properties, log, storage);
        index.putEntry("k", "/a.jpg");
        index.closeDiskCache();
        // Passes if removeEntry returns without throwing on an index whose disk cache was closed;
        // there is no assertion.
        index.removeEntry("k");
    }

    private static Bitmap bitmap(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A filled colour gives the bitmap real pixel content to compress and decode.
        bitmap.eraseColor(0xff336699);
        return bitmap;
    }

    @Test
    public void memoryHitReturnsTheCachedDrawable() {
        assertNull(cache.getOrLoad("k", true, 0f));
        BitmapDrawable put = cache.put("k", bitmap(8), 1L, true);
        assertTrue(cache.contains("k"));
        // assertSame checks that the very object put returned comes back, not a newly decoded
        // copy.
        assertSame(put, cache.getOrLoad("k", true, 0f));
    }

    @Test
    public void aMissedLookupDoesNotKeepTheLeastRecentBitmapFromEviction() {
        // ten entries keep two bitmaps besides the one being put
        assertNull(cache.getBitmap(100));
        // Keys 1 to 4 go in oldest first, after a lookup of the absent key 100. The test expects
        // key 1 evicted and key 4 kept, so the failed lookup must not pin the oldest bitmap.
        for (int key = 1; key <= 4; key++) {
            cache.putBitmap(key, bitmap(1));
        }
        assertNull(cache.getBitmap(1));
        assertNotNull(cache.getBitmap(4));
    }

    @Test
    public void diskHitReloadsIntoMemory() {
        cache.put("k", bitmap(8), 1L, true);
        // Per the assertions, clear(false, false) empties the memory cache but keeps the disk
        // copy. The next getOrLoad must therefore read the bitmap back from disk and put it in
        // memory again.
        cache.clear(false, false);
        assertFalse(cache.contains("k"));
        BitmapDrawable loaded = cache.getOrLoad("k", true, 0f);
        assertNotNull(loaded);
        assertEquals(8, loaded.getBitmap().getWidth());
        assertTrue(cache.contains("k"));
    }

    @Test
    public void downloadDecodesAtTheAskedSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(32).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] data = png.toByteArray();
        // Returns a fresh stream over the same PNG bytes on every call. The playlist methods
        // return null, since this test loads a plain URL.
        ThumbnailCacheManager.Downloader downloader = new ThumbnailCacheManager.Downloader() {
            @Override
            public InputStream openStream(String url) {
                return new ByteArrayInputStream(data);
            }

            @Override
            public DescriptionItem getPlaylistThumbnail(CloudLoadRequest request) {
                return null;
            }

            @Override
            public DescriptionItem getSharePlaylistThumbnail(CloudLoadRequest request) {
                return null;
            }
        };
        NetworkImageResourceLoader loader = new NetworkImageResourceLoader(null, downloader, new LogImpl(), cache);
        // Asked for 8 by 8 from a 32-pixel source, getWidth reports the source width 32, while the
        // returned bitmap is 8 wide, a reduction by 4.
        Bitmap loaded = loader.loadBitmap("http://thumb", 8, 8, -1, -1);
        assertEquals(32, loader.getWidth());
        assertEquals(8, loaded.getWidth());
    }
}
