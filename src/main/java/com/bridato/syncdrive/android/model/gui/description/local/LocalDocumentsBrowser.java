/*
 * Decides whether any local document has changed by walking internal and then external storage.
 * For each candidate it asks a HashtableWrapper, through its provider, whether the candidate's
 * path and size are already known. State persists between calls: modifiedTimes maps path hash
 * codes to timestamps so unchanged directories and documents are skipped, pendingPaths holds
 * documents reported as changed, and directoryStack drives the iterative walk. scanStorage must
 * first be called with -1 so the extension map and exclusion config get loaded; later calls
 * recheck pending documents before walking, and every walk stops at the first change.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import android.text.TextUtils;
import android.util.SparseArray;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.minonia.containers.ContentType;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.IOUtils;
import com.minonia.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class LocalDocumentsBrowser {

    private static final String DOT = ".";

    final ExcludePathsHelper excludePathsHelper;

    private final Log log;

    final SyncUtils syncUtils;

    private final DataStorage dataStorage;

    private final Storage storage;

    private final ApiConfigManager apiConfigManager;

    private final FileFactory fileFactory;

    /**
     * Keys are bare extensions from the API config plus a single space. The map stays null until
     * scanStorage is called with -1, and both the walk and the filter read it.
     */
    HashMap<String, Integer> extensions;

    final PathsConfig pathsConfig;

    /**
     * Keyed by String.hashCode of an absolute path; values are a visit time in milliseconds, or 0
     * for a directory that is queued but not yet stamped.
     */
    private final SparseArray<Long> modifiedTimes;
    /**
     * Documents found missing from the wrapper, keyed the same way, kept until a later call finds
     * them known or deleted.
     */
    private final SparseArray<String> pendingPaths;
    /**
     * Directories still to be visited; cleared at the start of each walk and when a change ends
     * one.
     */
    private final Stack<File> directoryStack;

    @Inject
    public LocalDocumentsBrowser(ExcludePathsHelper excludePathsHelper, Log log,
                                 SyncUtils syncUtils, DataStorage dataStorage, Storage storage,
                                 ApiConfigManager config, PathsConfig pathsConfig,
                                 FileFactory fileFactory) {
        this.excludePathsHelper = excludePathsHelper;
        this.log = log;
        this.syncUtils = syncUtils;
        this.dataStorage = dataStorage;
        this.storage = storage;
        this.apiConfigManager = config;
        this.pathsConfig = pathsConfig;
        this.fileFactory = fileFactory;
        this.modifiedTimes = new SparseArray<Long>();
        this.pendingPaths = new SparseArray<String>();
        this.directoryStack = new Stack<File>();
        // The exclusion config is loaded at construction when a helper exists, and again on a scan
        // called with -1.
        if ( excludePathsHelper != null ) {
            excludePathsHelper.loadConfig(this.pathsConfig);
        }
    }

    /**
     * Rejects empty paths, anything under /sys, /proc or /dev, and any path with a dot-prefixed
     * segment such as "/sdcard/.thumbnails".
     */
    static boolean isScannable(File file) {
        String absolutePath = file.getAbsolutePath();
        return !TextUtils.isEmpty(absolutePath)
                && !absolutePath.startsWith("/sys") && !absolutePath.startsWith("/proc")
                && !absolutePath.startsWith("/dev") && !absolutePath.contains("/.");
    }

    /**
     * Splits the comma list without trimming, so "pdf,doc" adds "pdf" and "doc" but "pdf, doc"
     * adds " doc"; every value is 1.
     */
    private static void addExtensions(HashMap<String, Integer> allExtensions,
                                      String extensions, int mediaStoreType) {
        String[] exts = extensions.split(",");
        for (String ext: exts) {
            allExtensions.put(ext, 1);
        }
    }

    // Walks the directory tree iteratively; returns true as soon as a changed document is found.
    private boolean scanDirectory(File file, String exclude, Provider<HashtableWrapper> p) {
        // The stack is cleared so a walk never inherits directories from an earlier one. The
        // single item and content type below are reused for every candidate, with only path and
        // size changed between checks.
        directoryStack.clear();
        boolean exclusionEnabled = ! TextUtils.isEmpty(exclude);
        DescriptionItem descriptionItem = new DocumentDescriptionItem();
        ContentType contentType = new ContentType("?", 0);
        int matchesFound;
        int dotsFound;
        Long lastModified;
        while (true) {
            // When exclude is set, the directory whose absolute path equals it is skipped along
            // with its subtree, so the internal storage root is not walked again from external
            // storage.
            if (!exclusionEnabled || !exclude.equals(file.getAbsolutePath())) {
                File[] fileList = null;
                try {
                    fileList = file.listFiles();
                } catch (OutOfMemoryError e) {
                    String path = file.getAbsolutePath();
                    fileList = IOUtils.listFiles(log, path, new LocalDocumentsBrowser$FileFilterImpl(this));
                }
                if (fileList != null) {
                    dotsFound = 0;
                    matchesFound = 0;
                    for (File f: fileList) {
                        if (f.isDirectory()) {
                            // A known directory is pushed only when its mtime is past its stored
                            // value, which an add, remove or rename inside it causes. A new
                            // scannable directory is pushed and recorded as 0, so its first mtime
                            // check always passes.
                            int path = f.getAbsolutePath().hashCode();
                            lastModified = modifiedTimes.get(path);
                            if (lastModified != null) {
                                dotsFound = 1;
                                if (lastModified < f.lastModified()) {
                                    if (lastModified.longValue() != 0) {
                                        Object[] args = new Object[] {f.getAbsolutePath(), lastModified.longValue(), f.lastModified()};
                                    }
                                    directoryStack.push(f);
                                }
                            } else if (isScannable(f)) {
                                dotsFound = 1;
                                directoryStack.push(f);
                                modifiedTimes.put(path, 0L);
                            }
                            matchesFound = 1;
                            continue;
                        }
                        String absolutePath = f.getAbsolutePath();
                        if (!absolutePath.contains("/.")) {
                            String name = f.getName();
                            // With no dot, lastIndexOf gives -1 and the whole name is looked up:
                            // "README" is checked as "README".
                            String fileExtension = name.substring(
                                    name.lastIndexOf(DOT) + 1,
                                    name.length() );
                            if (extensions.containsKey(fileExtension)
                                    && !syncUtils.isInStoragePath(absolutePath)
                                    && (excludePathsHelper == null || !excludePathsHelper.shouldExclude(absolutePath, ExcludePathsHelper.ContentType.DOCUMENTS, pathsConfig))) {
                                dotsFound = 1;
                                int path = absolutePath.hashCode();
                                lastModified = modifiedTimes.get(path);
                                // A document is checked when it is unseen or modified at or after
                                // its stamp. A stamp is the time it was last found known, so
                                // untouched files are skipped.
                                boolean retrieveDocumentsDelta = lastModified == null
                                        || lastModified <= f.lastModified();

                                if (retrieveDocumentsDelta) {
                                    Object[] args = new Object[] {absolutePath};
                                    descriptionItem.setLocalFilePath(absolutePath);
                                    contentType.setSize(f.length());
                                    descriptionItem.setContentType(contentType);
                                    boolean didNotFindAChange = !p.get().containsItem(descriptionItem);
                                    // The changed path is queued for a recheck and the walk ends
                                    // at once, leaving the rest of the tree for a later call.
                                    if (didNotFindAChange) {
                                        pendingPaths.put(path, absolutePath);
                                        directoryStack.clear();
                                        return true;
                                    }
                                    // A known document leaves the pending set and is stamped with
                                    // the current time.
                                    pendingPaths.remove(path);
                                    modifiedTimes.put(path, System
                                            .currentTimeMillis());
                                }
                            }
                        }
                    }
                    // The directory is stamped with the current time when it has no
                    // subdirectories, or when none of its entries was a tracked directory, a
                    // scannable directory or an eligible document. A directory that has both keeps
                    // its stored value, 0 from its first visit, and is re-entered on every walk.
                    if( dotsFound == 0 || matchesFound == 0 ) {
                        modifiedTimes.put(file.getAbsolutePath().hashCode(), System.currentTimeMillis());
                    }
                } else {
                    if (!file.getAbsolutePath().contains("/emmc")) {
                        Object args[] = { file.getPath() };
                    }
                }
                // An empty stack means the tree is finished with no change found.
                if (directoryStack.isEmpty() || directoryStack.size() < 0) {
                    return false;
                }
                file = directoryStack.pop();
                continue;
            }
            // The excluded directory is dropped and the walk continues with the next queued one.
            Object[] args = new Object[] {exclude};
            if (directoryStack.isEmpty()) {
                return false;
            }
            file = directoryStack.pop();
        }
    }

    // Returns true as soon as a changed document is found.
    public final boolean scanStorage(long lastScanTime, Provider<HashtableWrapper> iterator)
            throws ModelException {
        // Only a call with -1 builds the extension map and reloads the exclusion config, so the
        // first call must pass -1; a single space is added as an extra key.
        if (lastScanTime == -1) {
            this.extensions = new HashMap<String, Integer>();
            // the types to search for
            addExtensions(this.extensions, apiConfigManager.getDocumentExtensions(), 1);
            this.extensions.put(" ", 1);
            excludePathsHelper.loadConfig(this.pathsConfig);
        }
        long start = System.currentTimeMillis();
        Object[] args;
        // Pending documents are rechecked before any walk. One that is still unknown returns true
        // at once. One that is now known or deleted is removed and i is stepped back, because the
        // removal shifts later entries down.
        if (pendingPaths.size() > 0) {
            DocumentDescriptionItem descriptionItem = new DocumentDescriptionItem();
            ContentType contentType = new ContentType("?", -1);
            for (int i = 0; i < pendingPaths.size(); i++) {
                String pendingPath = pendingPaths.get(pendingPaths.keyAt(i));
                if (pendingPath != null) {
                    File file = fileFactory.create(pendingPath);
                    int path = pendingPath.hashCode();
                    if (file.exists()) {
                        descriptionItem.setLocalFilePath(pendingPath);
                        contentType.setSize(file.length());
                        descriptionItem.setContentType(contentType);
                        boolean bChanged = !iterator.get().containsItem(descriptionItem);
                        if (bChanged) {
                            args = new Object[] {
                                    Long.valueOf(System.currentTimeMillis() - start),
                                    Long.valueOf(System.currentTimeMillis() - lastScanTime),
                                    Integer.valueOf(modifiedTimes.size()),
                                    Integer.valueOf(pendingPaths.size())};
                            return bChanged;
                        }
                        pendingPaths.remove(path);
                        i--;
                    } else {
                        pendingPaths.remove(path);
                        i--;
                    }
                }
            }
        }
        String internalStoragePath = null;
        try {
            // Internal storage is walked first. Its path is then passed as the exclusion for the
            // external walk; it stays null, excluding nothing, when internal storage is
            // unavailable.
            if (dataStorage.isInternalStorageAvailable("LocalDocumentsBrowser",
                    HandsetStorageDetectionReason.READ_ONLY_ACCESS)) {
                internalStoragePath = storage.getInternalStorage("LocalDocumentsBrowser",
                        HandsetStorageDetectionReason.READ_ONLY_ACCESS).getAbsolutePath();
                if (internalStoragePath != null) {
                    boolean bChanged = scanDirectory(new File(internalStoragePath), null, iterator);
                    if (bChanged) {
                        args = new Object[] {
                                Long.valueOf(System.currentTimeMillis() - start),
                                Long.valueOf(System.currentTimeMillis() - lastScanTime),
                                Integer.valueOf(modifiedTimes.size()),
                                Integer.valueOf(pendingPaths.size())};
                        return bChanged;
                    }
                }
            }
            File externalStorage = storage.getExternalStorage("LocalDocumentsBrowser",
                    HandsetStorageDetectionReason.READ_ONLY_ACCESS);
            if (externalStorage != null) {
                boolean bChanged = scanDirectory(new File(externalStorage.getAbsolutePath()),
                        internalStoragePath, iterator);
                if (bChanged) {
                    args = new Object[] {
                            Long.valueOf(System.currentTimeMillis() - start),
                            Long.valueOf(System.currentTimeMillis() - lastScanTime),
                            Integer.valueOf(modifiedTimes.size()),
                            Integer.valueOf(pendingPaths.size())};
                    return bChanged;
                }
            }
        } catch (SecurityException e) {
            throw new ModelException("err_security", e.getMessage(), e);
        }
        args = new Object[] {
                Long.valueOf(System.currentTimeMillis() - start),
                Long.valueOf(System.currentTimeMillis() - lastScanTime),
                Integer.valueOf(modifiedTimes.size()),
                Integer.valueOf(pendingPaths.size())};
        return false;
    }
}
