/*
 * Caches serialized lists on disk in a DiskLruCache, keyed by a hash of the query's toString, and
 * clears a RAM handler along with it. The constructor opens the cache at once. lock guards
 * diskCache and the initializing flag, and readContainer waits on lock until openDiskCache clears
 * that flag. Memory callbacks and close2 close the cache and reopen it, while invalidate deletes
 * it and opens an empty one. I/O and class errors on read, and any exception on write, are
 * swallowed, so callers get null or a dropped write.
 */
package com.bridato.syncdrive.android.model.manager;

import android.os.Build;
import android.os.StatFs;

import com.bridato.syncdrive.android.model.adapters.RamDescriptionContainerHandler;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.DataStorage;
import com.minonia.storage.cache.DiskLruCache;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.ObjectInputStreamFactory;
import com.minonia.storage.factory.ObjectOutputStreamFactory;
import com.minonia.storage.io.ObjectInputStream;
import com.minonia.storage.io.ObjectOutputStream;
import com.minonia.thumbnails.FileContentMapper;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;

@Singleton
public class ListCacheManagerImpl implements ListCacheManager {

    private final Log log;
    private DiskLruCache diskCache;
    private final Object lock = new Object();
    private final ObjectOutputStreamFactory outputStreamFactory;
    private final ObjectInputStreamFactory inputStreamFactory;
    /**
     * True until openDiskCache first runs. closeCache sets it again while the cache is reopened,
     * and readers wait on lock while it is true.
     */
    private boolean initializing = true;
    static int maxCacheSize;
    /**
     * Cleared by closeCache, so repeated memory warnings do nothing until the next put sets it
     * again.
     */
    private boolean cacheEnabled = true;
    private final RamDescriptionContainerHandler ramHandler;
    private final FileContentMapper fileContentMapper;
    private final FileFactory fileFactory;
    private ModelCacheParams cacheParams;

    @Inject
    public ListCacheManagerImpl(DeviceProperties deviceProperties,
            Log log,
            ObjectOutputStreamFactory objectOutputStreamFactory,
            ObjectInputStreamFactory objectInputStreamFactory,
            DataStorage dataStorage,
            RamDescriptionContainerHandler mRamHandler,
            FileContentMapper fileContentMapper,
            FileFactory fileFactory) {
        this.log = log;
        this.outputStreamFactory = objectOutputStreamFactory;
        this.inputStreamFactory = objectInputStreamFactory;
        // The int cast keeps only the low 32 bits, so a size above 2147483647 bytes would wrap.
        maxCacheSize = (int) deviceProperties.getVideoCacheSize();
        this.ramHandler = mRamHandler;
        this.fileContentMapper = fileContentMapper;
        this.fileFactory = fileFactory;
        Object[] args = new Object[1];
        args[0] = maxCacheSize;
        // Built after maxCacheSize is set, because ModelCacheParams copies that static field into
        // diskCacheSize when it is constructed.
        cacheParams = new ModelCacheParams(this.fileFactory.create(dataStorage.getModelCacheDir()));
        if (cacheParams.initDiskCacheOnCreate)
            ensureDiskCacheOpen(); // Load the disk cache
    }

    /**
     * Ensures that the disk cache will be available when the caller returns. If the ModelCacheParams say that
     * DiskCache should not be available, this call has no effect.
     */
    private void ensureDiskCacheOpen() {
        synchronized (lock) {
            openDiskCache();
        }
    }

    /**
     * Opens the disk cache if it is not open and enough space is available, then wakes up waiting readers.
     * 
     */
    private void openDiskCache() {
        // Must run with lock held, since notifyAll below throws IllegalMonitorStateException
        // otherwise; every caller here holds it.
        if (diskCache == null || diskCache.isClosed()) {
            File uniqueDiskCacheDir = cacheParams.diskCacheDir;
            File directory = cacheParams.diskCacheDir;
            // After an open failure diskCacheDir is null, so later calls skip opening and
            // diskCache stays null.
            if (cacheParams.diskCacheEnabled && uniqueDiskCacheDir != null) {
                if (!uniqueDiskCacheDir.exists()) {
                    uniqueDiskCacheDir.mkdirs();
                }
                long availableSpace;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    availableSpace = uniqueDiskCacheDir.getUsableSpace();
                } else {
                    StatFs stats = new StatFs(uniqueDiskCacheDir.getPath());
                    // The cast to long comes before the multiply, so large volumes do not overflow
                    // int. For example, 4096-byte blocks times 1,000,000 blocks is 4,096,000,000,
                    // which is above the int maximum.
                    availableSpace = (long) stats.getBlockSize() * stats.getAvailableBlocks();
                }
                // Opens only when free space is strictly greater than the configured size. With 40
                // MB free and a 50 MB cache size, diskCache stays null and puts are dropped.
                if (availableSpace > cacheParams.diskCacheSize) {
                    try {
                        long start = System.currentTimeMillis();

                        diskCache = DiskLruCache.open(directory,
                                uniqueDiskCacheDir, 4, 1, cacheParams.diskCacheSize);
                        Object[] args = new Object[2];
                        args[0] = (System.currentTimeMillis() - start);
                        args[1] = cacheParams.diskCacheSize;
                    } catch (IOException e) {
                        cacheParams.diskCacheDir = null;
                    }
                }
            }
        }
        // Runs whether or not the open succeeded, so waiting readers resume and find diskCache
        // null instead of blocking.
        initializing = false;
        lock.notifyAll();
    }

    /**
     * The caller holds lock and has checked that diskCache is non-null. If edit returns null,
     * nothing is written and no error is raised.
     */
    private void writeContainer(String key, DescriptionContainer<DescriptionItem> container) throws IOException {
        DiskLruCache.Snapshot snapshot = diskCache.get(key);
        if (snapshot != null) {
            InputStream in = snapshot.getInputStream(0);
            in.close();
        }
        final DiskLruCache.Editor editor = diskCache.edit(key);
        if (editor != null) {
            final OutputStream out = editor.newOutputStream(0);
            try {
                ObjectOutputStream objectOut = outputStreamFactory.createObjectOutputStream(out);
                objectOut.writeObject(container);
                objectOut.flush();
                objectOut.close();
            } catch (IOException e) {
                IOUtils.closeQuietly(out);
                editor.abort();
                throw e;
            }
            // Committed only after writeObject and close succeed, and the cache is flushed after
            // each write.
            editor.commit();
            out.close();// ensure OutputStream.close is called;
            diskCache.flush();
        }
    }

    private DescriptionContainer<DescriptionItem> readContainer(String key) {
        InputStream in = null;
        DescriptionContainer<DescriptionItem> cont = null;
        synchronized (lock) {
            // Blocks until openDiskCache has run. An interrupt only restarts the loop, so the wait
            // resumes.
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // If there are interruptions, we can follow simply to
                    // next iteration of disk reading
                }
            }
            // Reopens the cache if it was closed. It returns with diskCache still null when space
            // is short or the directory was disabled.
            openDiskCache();
            if (diskCache != null) {
                try {
                    DiskLruCache.Snapshot snapshot;

                    snapshot = diskCache.get(key);
                    if (snapshot == null) {
                    } else {
                        in = snapshot.getInputStream(0);
                        if (in != null) {
                            ObjectInputStream inStream = inputStreamFactory.createObjectInputStream(in);
                            Object stored = inStream.readObject();
                            // Any other stored type leaves cont null, as do the I/O and
                            // class-loading errors caught below.
                            if (stored instanceof DescriptionContainer)
                                cont = (DescriptionContainer<DescriptionItem>) stored;
                            inStream.close();
                        }
                    }
                } catch (IOException e) {
                } catch (ClassNotFoundException e) {
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }
        }
        return cont;
    }

    private void closeCache() {
        synchronized (lock) {
            cacheEnabled = false;
            if (diskCache != null && !diskCache.isClosed()) {
                // Readers block while the cache is swapped, and ensureDiskCacheOpen reopens it at
                // once and clears the flag. The nested synchronized works because Java monitors
                // are reentrant.
                initializing = true;
                try {
                    diskCache.close();
                } catch (IOException e) {
                }
                diskCache = null;
                ensureDiskCacheOpen();
            }
        }
        // Cleared outside lock, and also when no disk cache was open.
        if (ramHandler != null)
            ramHandler.clear();
    }

    @Override
    public final DescriptionContainer<DescriptionItem> getDescriptionContainer(Object query) {
        DescriptionContainer<DescriptionItem> cont = null;
        if (query != null) {
            long start = System.currentTimeMillis();
            // Queries with equal toString output share one entry. A null query returns null
            // without touching the disk.
            String key = fileContentMapper.hashKey(query.toString());

            cont = readContainer(key);

            Object[] args = new Object[3];
            args[0] = key;
            args[1] = (System.currentTimeMillis() - start);
            args[2] = (cont != null);
        }
        return cont;
    }

    @Override
    public final void putDescriptionContainer(Object query, DescriptionContainer<DescriptionItem> cont) {
        if (query != null) {
            long start = System.currentTimeMillis();
            String key = fileContentMapper.hashKey(query.toString());
            if (key != null && cont != null) {
                synchronized (lock) {
                    // Unlike reads, writes do not wait for initializing. If the cache is not open,
                    // the container is dropped.
                    if (diskCache != null) {
                        try {
                            cacheEnabled = true;
                            writeContainer(key, cont);
                        } catch (IOException e) { // Try to fix disk cache
                            // After a successful repair the write is retried once. A second
                            // failure, a failed repair or any other exception drops the write.
                            if (diskCache.repair()) {
                                try {
                                    writeContainer(key, cont);
                                } catch (IOException inE) {
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            Object[] args = new Object[2];
            args[0] = key;
            args[1] = (System.currentTimeMillis() - start);
        }
    }

    @Override
    public final void onLowMemory() {
        // Both memory callbacks close and reopen the cache once, then do nothing until a put sets
        // cacheEnabled again; close2 acts every time.
        if (cacheEnabled)
            closeCache();
    }

    @Override
    public final void onTrimMemory() {
        if (cacheEnabled)
            closeCache();
    }

    @Override
    public final void close2() {
        closeCache();
    }

    /** Drops every stored list, on disk and in RAM, after the lists on the server changed. */
    @Override
    public final void invalidate() {
        synchronized (lock) {
            if (diskCache != null) {
                try {
                    // After the delete, a fresh empty cache is opened in the same directory. If no
                    // cache was open, only the RAM handler is cleared.
                    diskCache.delete();
                } catch (IOException e) {
                }
                diskCache = null;
                openDiskCache();
            }
        }
        if (ramHandler != null)
            ramHandler.clear();
    }

    /** Where and how large the disk cache of the lists is. */
    static final class ModelCacheParams {
        /**
         * Not final, because a failed open sets it to null to stop further attempts.
         */
        File diskCacheDir;
        /**
         * Copied from the static maxCacheSize when this object is built, so later changes to that
         * field do not reach it.
         */
        final long diskCacheSize = maxCacheSize;
        final boolean diskCacheEnabled = true;
        final boolean initDiskCacheOnCreate = true;

        ModelCacheParams(File diskCacheDir) {
            this.diskCacheDir = diskCacheDir;
        }
    }

}
