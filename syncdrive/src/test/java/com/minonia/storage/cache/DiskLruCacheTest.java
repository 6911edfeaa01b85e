/*
 * Exercises DiskLruCache through small put and read helpers. It covers storing, replacing and
 * removing entries, reopening the same folder, eviction under a byte cap, edits that are aborted
 * or never committed, and recovery after the cache folder is deleted. Each test opens the cache
 * inside a TemporaryFolder.
 */
package com.minonia.storage.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskLruCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the UTF-8 bytes of value as index 0 of key and commits. It then flushes the cache so
     * that a later open of the same folder sees the write.
     */
    private static void put(DiskLruCache cache, String key, String value) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        OutputStream out = editor.newOutputStream(0);
        out.write(value.getBytes("UTF-8"));
        editor.commit();
        out.close();
        cache.flush();
    }

    /**
     * Returns index 0 of key as a string, or null on a miss. The snapshot is closed in finally
     * even if getString throws.
     */
    private static String read(DiskLruCache cache, String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return null;
        }
        try {
            return snapshot.getString(0);
        } finally {
            snapshot.close();
        }
    }

    @Test
    public void storesReadsAndSurvivesReopen() throws IOException {
        File dir = folder.newFolder("cache");
        File temp = folder.newFolder("temp");
        DiskLruCache cache = DiskLruCache.open(temp, dir, 1, 1, 1000);
        put(cache, "http://host/a b?c=1", "first");
        put(cache, "k2", "second");
        put(cache, "k2", "third");
        assertTrue(cache.containsKey("k2"));
        assertEquals("first", read(cache, "http://host/a b?c=1"));
        assertTrue(cache.remove("http://host/a b?c=1"));
        assertNull(read(cache, "http://host/a b?c=1"));
        cache.close();
        assertTrue(cache.isClosed());

        DiskLruCache reopened = DiskLruCache.open(temp, dir, 1, 1, 1000);
        assertEquals("third", read(reopened, "k2"));
        assertFalse(reopened.containsKey("http://host/a b?c=1"));
        // Size counts bytes. Only k2 survives, holding the five bytes of "third", so the replaced
        // "second" and the removed entry add nothing.
        assertEquals(5, reopened.size());
        reopened.close();

        // another app version starts afresh
        DiskLruCache other = DiskLruCache.open(temp, dir, 2, 1, 1000);
        assertNull(read(other, "k2"));
        other.close();
    }

    @Test
    public void evictsLeastRecentlyUsed() throws IOException {
        // With a cap of 10 and four-byte values, two entries fit in 8 bytes, but a third would
        // make 12, so one must go. Reading a before putting c leaves b as the least recently used.
        DiskLruCache cache = DiskLruCache.open(null, folder.newFolder(), 1, 1, 10);
        put(cache, "a", "aaaa");
        put(cache, "b", "bbbb");
        assertNotNull(read(cache, "a"));
        put(cache, "c", "cccc");
        assertTrue(cache.containsKey("a"));
        assertFalse(cache.containsKey("b"));
        assertTrue(cache.containsKey("c"));
        assertEquals(8, cache.size());
    }

    @Test
    public void abortedAndUnfinishedEditsLeaveNoEntry() throws IOException {
        File dir = folder.newFolder();
        DiskLruCache cache = DiskLruCache.open(dir, dir, 1, 1, 100);
        DiskLruCache.Editor editor = cache.edit("k");
        // A second edit of a key whose edit is still open returns null.
        assertNull(cache.edit("k"));
        editor.abort();
        assertFalse(cache.containsKey("k"));
        DiskLruCache.Editor unfinished = cache.edit("u");
        unfinished.newOutputStream(0).close();
        cache.flush();
        // reopened without close: the edit in progress is dropped
        DiskLruCache reopened = DiskLruCache.open(dir, dir, 1, 1, 100);
        assertFalse(reopened.containsKey("u"));
        // Temp and cache folder are the same here, so this counts every file the cache leaves.
        // After reopening, exactly one file is expected to remain.
        assertEquals(1, dir.list().length);
    }

    @Test
    public void repairsAfterFolderLossAndDeletes() throws IOException {
        File dir = new File(folder.getRoot(), "gone");
        DiskLruCache cache = DiskLruCache.open(dir, dir, 1, 1, 100);
        put(cache, "k", "v");
        for (File f : dir.listFiles()) {
            assertTrue(f.delete());
        }
        assertTrue(dir.delete());
        // repair must report success after the folder and all its files were deleted under the
        // open cache. The lost entry is then absent, and new puts work again.
        assertTrue(cache.repair());
        assertFalse(cache.containsKey("k"));
        put(cache, "k", "w");
        assertEquals("w", read(cache, "k"));
        cache.delete();
        assertTrue(cache.isClosed());
        // delete closes the cache and empties the folder. dir.list() must not be null, so the
        // folder itself is expected to still exist.
        assertEquals(0, dir.list().length);
    }
}
