/*
 * Tracks cached preview files in one directory as name-to-info entries, keeping at most 800 queued
 * entries and roughly maxSize bytes by dropping the oldest. The constructor starts a background
 * thread that scans the directory into the map and a FIFO queue of names. addFileCacheInfo and
 * removeFileCacheInfo block on lock until that scan sets initialized. Eviction polls the queue
 * head and looks its info up in the map. deleteFileAndInfo then removes the map entry and the
 * file, and takes the bytes off currentSize.
 */
package com.bridato.syncdrive.android.model.manager;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manages all Cache file content
 * 
 */

@Singleton
public class FileCacheManagerImpl implements FileCacheManager {

    private final Log log;
    final FileFactory fileFactory;
    /**
     * Every known entry by file name, including entries from other directories that
     * addFileCacheInfo stores without queueing or counting them.
     */
    HashMap<String, FileCacheInfo> cacheInfoMap = null; 
    /**
     * Sum of the sizes of the counted entries. It is compared only before an insert, so it can end
     * above maxSize.
     */
    long currentSize = 0L; 
    final long maxSize;
    final Object lock = new Object();
    boolean initialized = false;
    final PreferenceManager preferenceManager;
    /**
     * Names in insertion order with the oldest at the head. Its capacity of 800 matches the limit
     * checked before each insert, so one poll frees the slot that put needs.
     */
    final ArrayBlockingQueue<String> keyQueue;
    final DataStorage dataStorage;
    final ApiConfigManager apiConfigManager;
    final String cacheDirPath;

    /**
     * Constructor.
     */
    @Inject
    public FileCacheManagerImpl(Log log, FileFactory fileFactory,
            DataStorage dataStorage,
            DeviceProperties deviceProperties,
            PreferenceManager preferenceManager,
            ApiConfigManager apiConfigManager) {
        this.log = log; 
        this.fileFactory = fileFactory;
        cacheInfoMap = new HashMap<String, FileCacheInfo>();
        this.preferenceManager = preferenceManager;
        keyQueue = new ArrayBlockingQueue<String>(800);
        this.dataStorage = dataStorage;
        this.apiConfigManager = apiConfigManager;
        cacheDirPath = dataStorage.getPreviewPath("FileCacheManagerImpl", this.apiConfigManager.getDownloadFolder());
        maxSize = deviceProperties.getDefaultPictureCacheSize();
        // Loads the files already in the cache directory in the background.
        Thread initializeCacheInfoMapThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        initializeCacheInfoMap();
                    }
                });
        // Started last, after cacheDirPath, maxSize and keyQueue are assigned, because the scan
        // reads all three.
        initializeCacheInfoMapThread.start();
    }

    /**
     * Fills the info map and the key queue from the cache directory, evicting the oldest
     * entries while the limits are exceeded. Caches of an older version are discarded.
     */
    void initializeCacheInfoMap() {
        synchronized (lock) {
            int version = preferenceManager.getFileCacheVersion();
            // Below version 4 the directory is not scanned, so the map stays empty. Version 4 is
            // stored so the next start scans, and initialized is still set below.
            if (version < 4) {
                dataStorage.getPreviewDir("FileCacheManagerImpl", false, apiConfigManager.getDownloadFolder());
                preferenceManager.setFileCacheVersion(4);
                Object[] versionArgs = {version, 4};
            } else {
                long start = System.currentTimeMillis();
                try {
                    File location = fileFactory.create(cacheDirPath);
                    if (location.exists() && location.isDirectory()) {
                        // listFiles returns null on an I/O error. The exception that follows lands
                        // in the catch below and keeps whatever was loaded so far.
                        File[] files = location.listFiles();
                        Object[] countArgs = new Object[1];
                        countArgs[0] = files.length;
                        for (File cacheFile : files) {
                            if (cacheFile.isFile()) {
                                FileCacheInfo info = new FileCacheInfo();
                                info.setName(cacheFile.getName());
                                info.setLocalPath(cacheFile.getAbsolutePath());
                                info.setSize(cacheFile.length());
                                // Evicts before counting the new file. Example: with maxSize 100,
                                // currentSize 90 and a new 30-byte file, nothing is evicted and
                                // currentSize becomes 120. The next file then evicts until
                                // currentSize is 100 or less or the queue is empty. A polled name
                                // with no map entry is skipped.
                                while (keyQueue.size() >= 800 || currentSize > maxSize) {
                                    FileCacheInfo oldestInfo = evictOldestInfo();
                                    if (oldestInfo != null) {
                                        deleteFileAndInfo(oldestInfo);
                                    } else if (keyQueue.isEmpty()) {
                                        break;
                                    }
                                }
                                try {
                                    // If put is interrupted, the file still enters the map and
                                    // currentSize but not the queue, so age-based eviction does
                                    // not reach it.
                                    keyQueue.put(info.getName());
                                } catch (InterruptedException e) {
                                    Object[] filemanagerArgs = new Object[1];
                                    filemanagerArgs[0] = e;
                                }
                                cacheInfoMap.put(info.getName(), info);
                                currentSize += info.getSize();
                            } else {
                                Object[] filemanagerArgs = new Object[1];
                                filemanagerArgs[0] = cacheFile;
                            }
                        }
                    }
                } catch (Exception e) {
                    Object[] filemanagerArgs = new Object[1];
                    filemanagerArgs[0] = e;
                }
                Object[] args = {keyQueue.size(), 800, currentSize, maxSize, System.currentTimeMillis() - start};
            }
            // Set and signalled even after a caught scan failure, so waiting add and remove calls
            // resume.
            initialized = true;
            lock.notifyAll();
        }
    }

    @Override
    public final void clear() {
        // Resets only the in-memory bookkeeping and does not take lock; the cached files stay on
        // disk.
        cacheInfoMap.clear();
        keyQueue.clear();
        currentSize = 0L;
    }

    @Override
    public final FileCacheInfo getFileCacheInfo(String clientHref) {
        FileCacheInfo cacheInfo = null;
        try {
            // Reads the map without waiting for the scan. Before initialization ends, a file
            // already on disk can come back as null, and any exception also yields null.
            cacheInfo = cacheInfoMap.get(clientHref);
        } catch (Exception e) {
        }
        return cacheInfo;
    }

    @Override
    public final void addFileCacheInfo(FileCacheInfo info) {
        /*
         * wait for the initialization of the info map
         */
        if (!initialized) {
            synchronized (lock) {
                try {
                    while (!initialized) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
        if (null == info || null == info.getName() || null == cacheInfoMap) {
        	return;
        }
        
        // Only entries whose cache directory equals cacheDirPath are queued and counted; the rest
        // go straight into the map below. TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(info.getCacheDirectory(), cacheDirPath)) {
            // At most one entry is evicted per add, unlike the scan's loop, so a size over the
            // limit shrinks by one file per call.
            if (keyQueue.size() >= 800 
            		|| currentSize > maxSize) {
                Object[] filemanagerArgs = new Object[2];
                filemanagerArgs[0] = keyQueue.size();
                filemanagerArgs[1] = currentSize;

                FileCacheInfo oldestInfo = evictOldestInfo();
                if (null != oldestInfo) {
                    // removeFileCacheInfo does not block here, because initialized is already
                    // true.
                    removeFileCacheInfo(oldestInfo);
                }
            }
            try {
                keyQueue.put(info.getName());
            } catch (InterruptedException e) {
                Object[] filemanagerArgs = new Object[1];
                filemanagerArgs[0] = e.getMessage();
            } catch (Exception e) {
                Object[] filemanagerArgs = new Object[1];
                filemanagerArgs[0] = e.getMessage();
            }
            currentSize += info.getSize();

            Object[] filemanagerArgs = new Object[4];
            filemanagerArgs[0] = keyQueue.size();
            filemanagerArgs[1] = 800;
            filemanagerArgs[2] = currentSize;
            filemanagerArgs[3] = maxSize;
        }
        // Adding the same name again replaces the map entry, but it also queues the name a second
        // time and adds its size again.
        cacheInfoMap.put(info.getName(), info);
    }

    /**
     * Delete file and info.
     *
     */
    final FileCacheInfo deleteFileAndInfo(FileCacheInfo info) {
        FileCacheInfo removedInfo;
        removedInfo = cacheInfoMap.remove(info.getName());
        // The map entry is removed whenever the name is found. The file is deleted only when the
        // stored entry has the same local path as the given one. currentSize drops if the
        // delete succeeds or the file is missing or not writable, and the key leaves the queue
        // only when the file existed and was writable.
        if (null != removedInfo && info.getLocalPath().equals(removedInfo.getLocalPath())) {
        	File file = fileFactory.create(removedInfo.getLocalPath());
            if (file.exists() && file.canWrite()) {
            	try {
	            	long fileLength = file.length();
	                // If delete returns false the bytes stay counted in currentSize, yet the key
	                // below still leaves the queue.
	                if (file.delete()) {
	                    currentSize -= fileLength;
	                }
	            } catch (SecurityException se) {
	                Object[] filemanagerArgs = new Object[1];
	                filemanagerArgs[0] = se.getMessage();
	            }
	            
            	// After evictOldestInfo the name has already been polled, so this removes nothing.
            	keyQueue.remove(info.getName());
            } else {
                currentSize -= removedInfo.getSize();
            }

        }
        return removedInfo;
    }

    @Override
    public final FileCacheInfo removeFileCacheInfo(FileCacheInfo info) {
        // Waits for the background scan the same way addFileCacheInfo does. An interrupt ends the
        // wait early, and the delete then proceeds on a partly loaded map.
        if (!initialized) {
            synchronized (lock) {
                try {
                    while (!initialized) {
                        lock.wait();
                    }
                } catch (InterruptedException ie) {
                }
            }
        }

        return deleteFileAndInfo(info);
    }

    /**
     * Takes the oldest key from the queue and returns its info.
     *
     */
    final FileCacheInfo evictOldestInfo() {
        // The polled value is a file name, as queued by the scan and by addFileCacheInfo, and it
        // serves as the map key. A name with no map entry still leaves the queue and yields null.
        String localPath = keyQueue.poll();
        FileCacheInfo info = null;
        if (localPath != null) {
            info = getFileCacheInfo(localPath);
        }
        return info;
    }

}
