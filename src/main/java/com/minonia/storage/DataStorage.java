/*
 * Maps logical file names to paths on the device's external or built-in (phone) storage. It
 * creates, sizes, reads, writes and deletes those files, and manages the cache, temp, preview and
 * config folders. State shared across calls decides which storage is used: useInternal,
 * currentRootPath and the mount flags set by hasFreeSpace drive buildFolderPath, getWritableRoot
 * and isStorageAvailable. Paths flow from getFolderPath through buildFolderPath, which also
 * creates parent folders; generateFile and generateFileWithGivenSize retry once on the other
 * storage via switchStorage when creation fails. initStorage must run before getTempDirPath,
 * getConfigPath and the other config getters return non-null values.
 */
package com.minonia.storage;

import android.content.Context;
import android.os.StatFs;

import com.minonia.storage.exceptions.FallbackException;
import com.minonia.storage.exceptions.NoSpaceLeftException;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.storage.util.IOUtils;
import com.minonia.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DataStorage {

    /**
     * Which folder below the storage root a file goes to (see buildFolderPath).
     */
    public static enum FolderType {
        ALL, PREVIEW, OFFLINE, OTHER
    }

    private final Storage storage;
    private final Context context;
    private final Log log;

    /**
     * Root ending in "/" as produced by resolveRootPath; set only by refreshRootPath and
     * initializeTempDir, and null when no application storage directory is known.
     */
    private String currentRootPath;
    private final String configFileName;
    private final String backupConfigFileName;
    private final String altConfigFileName;
    private String configPath;
    private String backupConfigPath;
    private String altConfigPath;
    private final String cacheListName = "cacheList";
    /**
     * Which storage hasFreeSpace last found room on: true for external, false for phone; consulted
     * only while mountChecked is true.
     */
    private Boolean primaryMounted = true;
    /**
     * Set by a successful hasFreeSpace and cleared by resetMountCheck; while false,
     * isStorageAvailable and getWritableRoot query live mount states instead of primaryMounted.
     */
    private Boolean mountChecked = false;
    /**
     * Set at the end of initTempFolders to the cacheList file inside the Cache folder.
     */
    private String cacheListPath;
    /**
     * The .temp folder below Cache, ending in "/"; null until initTempFolders or initializeTempDir
     * has run.
     */
    private String tempDirPath;
    private final StatFsFactory statFsFactory;
    private final FileFactory fileFactory;
    private final FileOutputStreamFactory fileOutputStreamFactory;
    private final CustomFileInputStreamFactory fileInputStreamFactory;
    /**
     * When true and phone storage is supported, resolveRootPath mirrors the app folder onto the
     * external storage directory; switchStorage flips it and initializeTempDir forces it on.
     */
    boolean useInternal;
    public boolean enabled;
    /** False until the first splash screen of this process has run. */
    public boolean appLaunched;

    /**
     * Only stores the collaborators and file names; no path is known until initStorage, or
     * initTempFolders and initConfigPaths, has run.
     */
    public DataStorage(Log log, Context context, Storage storage,
                       StatFsFactory statFsFactory, FileFactory fileFactory,
                       FileOutputStreamFactory fileOutputStreamFactory,
                       CustomFileInputStreamFactory fileInputStreamFactory,
                       String configFileName, String backupConfigFileName,
                       String altConfigFileName) {
        this.log = log;
        this.context = context;
        this.storage = storage;
        this.statFsFactory = statFsFactory;
        this.fileFactory = fileFactory;
        this.fileOutputStreamFactory = fileOutputStreamFactory;
        this.fileInputStreamFactory = fileInputStreamFactory;
        this.configFileName = configFileName;
        this.backupConfigFileName = backupConfigFileName;
        this.altConfigFileName = altConfigFileName;
    }

    public final String getTempDirPath() {
        return tempDirPath;
    }

    /**
     * Tries external storage first and phone storage second; on the first one with room it records
     * which one in primaryMounted and sets mountChecked. When neither has room the flags keep
     * their old values. Any exception, such as a null external state or a null the_space, yields
     * false.
     */
    public final Boolean hasFreeSpace(String tag,
            HandsetStorageDetectionReason reason, Long the_space) {
        Boolean hasFreeSpace = false;

        try {
            String state = this.storage.getExternalStorageState(tag, reason);
            if (state.equals("mounted")) {

                final StatFs currentFs = this.statFsFactory
                        .createStatFs(this.storage.getExternalStoragePath(tag,
                                reason));
                final long availableBlocks = currentFs.getAvailableBlocks();
                // Room must be strictly greater than the request: 1000 free blocks of 4096 bytes
                // give 4,096,000 bytes, so asking for exactly 4,096,000 returns false.
                // availableBlocks is a long, so the product is computed in long.
                hasFreeSpace = availableBlocks * currentFs.getBlockSize()
                        - the_space > 0;

                if (hasFreeSpace) {
                    this.primaryMounted = true;
                    this.mountChecked = true;
                    return hasFreeSpace;
                }
            }

            // Reached when external storage is not mounted or lacks room; the constant-first
            // equals tolerates a null phone state.
            state = this.storage.getPhoneStorageState(tag, reason);
            if ("mounted".equals(state)) {
                final StatFs currentFs = this.statFsFactory
                        .createStatFs(this.storage.getPhoneStoragePath(tag,
                                reason));
                final long availableBlocks = currentFs.getAvailableBlocks();
                hasFreeSpace = availableBlocks * currentFs.getBlockSize()
                        - the_space > 0;
                if (hasFreeSpace) {
                    this.primaryMounted = false;
                    this.mountChecked = true;
                    return hasFreeSpace;
                }
            }
        } catch (Exception e) {
            hasFreeSpace = false;
        }

        return hasFreeSpace;
    }

    /**
     * Looks only at external storage; phone storage is not considered here.
     */
    public final Boolean isMounted(String tag,
            HandsetStorageDetectionReason reason) {
        final String state = this.storage.getExternalStorageState(tag, reason);
        return "mounted".equals(state);
    }

    /**
     * Builds the full path for name without requiring internal storage; as a side effect, the
     * parent folders are created.
     */
    public final String getFolderPath(String tag, String name, FolderType type,
            String internalPath) {
        return this.buildFolderPath(tag, name, type,
                DataStorage.defaultFalse.booleanValue(), internalPath);
    }

    private static String emptyIfNull(String value) {
        if (value == null)
            return "";
        else
            return value;
    }

    /**
     * For type ALL, name "cacheList" and an empty internalPath with root "/r/", folderPath is
     * "Cache/". The first branch is taken and the result is "/r/Cache/cacheList"; "/r/Cache" is
     * created on the way.
     */
    private String buildFolderPath(String tag, String name, FolderType type,
            boolean requireInternalStorage, String internalPath) {

        String result;

        String folderPath = "";
        if (type == FolderType.ALL) {
            folderPath += "Cache/";
        } else if (type == FolderType.PREVIEW) {
            folderPath += ".Temp/";
        } else if (type == FolderType.OFFLINE) {
            // OFFLINE has no trailing slash; the check before name is appended adds it, giving
            // "<root>offline/<name>".
            folderPath += "offline";
        } else {
            folderPath += emptyIfNull(internalPath);
        }
        // A null or empty internalPath keeps the ALL, PREVIEW and OFFLINE folders below the root.
        if ((type != FolderType.OTHER && emptyIfNull(internalPath).length() == 0)
                || !folderPath.endsWith(emptyIfNull(internalPath))
                || !this.isStorageAvailable(tag))
        {
            // Also taken whenever isStorageAvailable is false. Both root helpers end in
            // refreshRootPath, so every call re-resolves currentRootPath; getRootPathOrEmpty also
            // turns a null root into an empty string.
            if (this.isMountedForRead(tag,
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS)) {
                result = this.getRootPathOrEmpty(tag, internalPath)
                        + folderPath;
            } else if (requireInternalStorage) {
                result = refreshRootPath(tag, internalPath) + folderPath;
            } else {
                result = refreshRootPath(tag, internalPath)
                        + folderPath;
            }
        } else {
            // Reached for OTHER when storage is available, because folderPath then equals
            // internalPath and the endsWith test passes. getWritableRoot has no trailing slash,
            // hence the added "/": root "/w" and internalPath "docs" give "/w/docs/" before name.
            result = this.getWritableRoot(tag) + "/" + emptyIfNull(internalPath);
        }
        // With an empty name, as getPreviewPath passes, the result ends in "/" and
        // createParentDirs then creates that folder itself.
        if (!result.endsWith("/"))
            result += "/";
        result += name;

        this.createParentDirs(result);

        return result;
    }

    /**
     * Flips useInternal only when the storage being moved to is usable. From internal mode it
     * requires phone storage that is supported and mounted; otherwise it requires mounted external
     * storage. After a flip, initStorage rebuilds the folders, which empties the temp folder under
     * the new root and recomputes the config paths. When nothing qualifies, the mode stays
     * unchanged.
     */
    public final void switchStorage(String tag,
            HandsetStorageDetectionReason reason, String internalPath) {
        Boolean supportsPhoneStorage;

        if (this.useInternal) {
            supportsPhoneStorage = this.storage.supportsPhoneStorage(tag,
                    reason);
            if (supportsPhoneStorage && "mounted".equals(
                    this.storage.getPhoneStorageState(tag, reason))) {
                this.setUseInternal(!this.useInternal);
                this.initStorage(tag, false, internalPath);
            }
        } else {
            final String state = this.storage.getExternalStorageState(tag,
                    reason);
            if ("mounted".equals(state)) {
                this.setUseInternal(!this.useInternal);
                this.initStorage(tag, false, internalPath);
            }
        }
    }

    /**
     * Shared Boolean that getFolderPath passes as requireInternalStorage.
     */
    public static final Boolean defaultFalse = false;

    /**
     * Makes at most two attempts: one under the current root and, after switchStorage, one under
     * the recomputed root. NoSpaceLeftException means both failed. An existing file is kept as it
     * is unless replaceIfExists is true.
     */
    public final File generateFile(String tag, String name, FolderType type,
            Boolean replaceIfExists, String internalPath)
            throws NoSpaceLeftException {
        Boolean ok;
        String newFN = this.getFolderPath(tag, name, type, internalPath);

        ok = this.createFile(newFN, replaceIfExists);

        if (!ok) {
            this.switchStorage("DataStorage:generateFile",
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS,
                    internalPath);
            newFN = this.getFolderPath(tag, name, type, internalPath);

            ok = this.createFile(newFN, replaceIfExists);

            if (!ok) {
                throw new NoSpaceLeftException();
            }
        }

        return this.fileFactory.getFile(newFN);
    }

    /**
     * Creates the file the way generateFile does, then sets its length by writing one byte at
     * offset fileSize - 1. For example, fileSize 1024 writes at position 1023, so the file is 1024
     * bytes long.
     */
    public final File generateFileWithGivenSize(String tag, String name, int fileSize,
                                          FolderType type, Boolean replaceIfExists, boolean skipVerify, String internalPath) {

        String newFN = this.getFolderPath(tag, name, type, internalPath);
        Boolean ok;
        ok = this.createFile(newFN, replaceIfExists);

        if (!ok) {
            this.switchStorage("DataStorage:generateFileWithGivenSize:1",
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS,
                    internalPath);
            newFN = this.getFolderPath(tag, name, type, internalPath);

            ok = this.createFile(newFN, replaceIfExists);

            if (!ok) {
                // sneakyThrow lets the checked NoSpaceLeftException escape even though this method
                // has no throws clause.
                throw sneakyThrow(new NoSpaceLeftException());
            }
        }

        File returnFile = this.fileFactory.getFile(newFN);
        FileOutputStream fos = null;

        FileChannel fc = null;

        try {

            fos = this.fileOutputStreamFactory.createFile(returnFile);
            fc = fos.getChannel();
            // A fileSize of 0 gives position -1, which FileChannel.write rejects with
            // IllegalArgumentException; that reaches the generic catch, is printed, and the empty
            // file is returned.
            fc.write(ByteBuffer.wrap(new byte[] { 1 }), fileSize - 1);

        } catch (IOException e) {
            // On an I/O failure the first stream is closed before switching storage, and the write
            // is retried once under the new root. A second failure is only printed, so the
            // returned File may lack the requested size.
            IOUtils.closeQuietly(fos);
            this.switchStorage("DataStorage:generateFileWithGivenSize:2",
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS,
                    internalPath);
            newFN = this.getFolderPath(tag, name, type, internalPath);

            returnFile = this.fileFactory.getFile(newFN);

            try {

                fos = this.fileOutputStreamFactory.createFile(returnFile);
                fc = fos.getChannel();

                fc.write(ByteBuffer.wrap(new byte[] { 1 }), fileSize - 1);

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the channel and the last stream opened; after a retry, fc and fos refer to
            // the second attempt.
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            IOUtils.closeQuietly(fos);

        }
        return returnFile;
    }

    /**
     * resolveFilePath with URL-decoding switched on.
     */
    public final String getExistingFilePath(String tag, String name,
            FolderType type, String internalPath) {
        return resolveFilePath(tag, name, type, internalPath, true);
    }

    /**
     * Returns the full path only if the file already exists, otherwise null. When unescape is set,
     * the whole path is URL-decoded first: name "a%20b.jpg" is looked up as "a b.jpg", and a "+"
     * would become a space.
     */
    public final String resolveFilePath(String tag, String name,
            FolderType type, String internalPath, boolean unescape) {
        String result = this.getFolderPath(tag, name, type, internalPath);
        if (unescape) {
            result = this.decodeUrl(result);
        }

        // getFolderPath created the folders for the encoded path; decoding can change folder
        // names, so they are created again for the decoded path.
        this.createParentDirs(result);

        try {
            Boolean ok = this.fileFactory.getFile(result).exists();

            if (!ok) {
                result = null;
            }

        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Cuts the path at its last "/" and creates everything before it: "/r/Cache/x" and "/r/Cache/"
     * both create "/r/Cache". mkdirs reports false for a folder that already exists, so exists()
     * decides in that case. A path without "/", or any exception, gives false.
     */
    private Boolean createParentDirs(String newFN) {

        Boolean result = false;

        int i;

        i = newFN.lastIndexOf("/");

        if (i != -1) {
            try {
                String parentPath = newFN.substring(0, i);

                final File testFolder = this.fileFactory.getFile(parentPath);
                result = testFolder.mkdirs();
                if (result == false)
                    result = testFolder.exists();
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * True when the file exists and replaceIfExists is false, in which case nothing is touched, or
     * when createNewFile succeeds; replacing means delete, then create. Any exception gives false,
     * which generateFile answers by switching storage.
     */
    private Boolean createFile(String newFN, Boolean replaceIfExists) {
        Boolean ok;
        this.createParentDirs(newFN);

        try {
            final File testFolder = this.fileFactory.getFile(newFN);

            if (testFolder.exists()) {
                if (!replaceIfExists)
                    ok = true;
                else {
                    testFolder.delete();
                    ok = testFolder.createNewFile();
                }

            } else {
                ok = testFolder.createNewFile();
            }
        } catch (Exception e) {
            ok = false;
        }

        return ok;
    }

    /**
     * A null or empty path and a missing file both surface as an undeclared FileNotFoundException
     * via sneakyThrow. Any other exception from the factory is swallowed and null is returned.
     */
    public final CustomFileInputStream openInputStream(String downloadTo) {
        CustomFileInputStream fis = null;

        if (downloadTo == null || downloadTo.length() == 0) {
            throw sneakyThrow(new FileNotFoundException());
        }

        File f;
        f = this.fileFactory.getFile(downloadTo);

        try {
            fis = this.fileInputStreamFactory.createInputStream(f);
        } catch (FileNotFoundException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
        }

        return fis;
    }

    /**
     * The returned folder sits below the app cache directory and always ends in "/"; the
     * trailing-slash test avoids a doubled separator.
     */
    public final String getThumbnailCacheDir() {
        File cacheDir = this.context.getCacheDir();
        String cacheDirString;
        if (cacheDir.getAbsolutePath().endsWith("/")) {
            cacheDirString = cacheDir.getAbsolutePath() + "thumbnails/";
        } else {
            cacheDirString = cacheDir.getAbsolutePath() + "/thumbnails/";
        }

        return cacheDirString;
    }

    public final String getThumbnailDirPath() {

        return this.getThumbnailCacheDir();
    }

    public final String getUploadCacheDir() {
        // Context.getDir creates the private folder if needed; the returned string always ends in
        // "/".
        File cacheDir = this.context.getDir("uploadcache", Context.MODE_PRIVATE);
        String cacheDirString;
        if (cacheDir.getAbsolutePath().endsWith("/")) {
            cacheDirString = cacheDir.getAbsolutePath();
        } else {
            cacheDirString = cacheDir.getAbsolutePath() + "/";
        }

        return cacheDirString;

    }

    public final String getModelCacheDir() {
        File cacheDir = this.context.getCacheDir();
        String cacheDirString;
        if (cacheDir.getAbsolutePath().endsWith("/")) {
            cacheDirString = cacheDir.getAbsolutePath() + "model/";
        } else {
            cacheDirString = cacheDir.getAbsolutePath() + "/model/";
        }

        return cacheDirString;
    }

    public final String getShareStateDir() {
        File cacheDir = this.context.getCacheDir();
        String cacheDirString;
        if (cacheDir.getAbsolutePath().endsWith("/")) {
            cacheDirString = cacheDir.getAbsolutePath() + "sharestate/";
        } else {
            cacheDirString = cacheDir.getAbsolutePath() + "/sharestate/";
        }

        return cacheDirString;
    }

    public final String getIndexerDir() {
        // Context.getDir creates the private folder if needed; the returned string ends in "/", so
        // callers can append names directly.
        File indexerDir = this.context.getDir("indexer", Context.MODE_PRIVATE);
        final String indexerDirString;
        if (indexerDir.getAbsolutePath().endsWith("/")) {
            indexerDirString = indexerDir.getAbsolutePath();
        } else {
            indexerDirString = indexerDir.getAbsolutePath() + "/";
        }

        return indexerDirString;
    }

    /**
     * Reads the stream to its end in reads of at most 4096 bytes and appends one right-sized copy
     * per read; a 10000-byte stream may give 4096, 4096 and 1808. Returns the byte total and
     * leaves the stream open for the caller.
     */
    public final int readChunks(InputStream stream, ArrayList<byte[]> byteChunks)
            throws IOException {
        int numReadTotal = 0;
        final BufferedInputStream bis = new BufferedInputStream(stream);

        final byte[] buffer = new byte[4096];
        int numRead;
        while (true) {
            numRead = bis.read(buffer);
            if (numRead == -1) {
                break;
            }

            numReadTotal += numRead;
            // The copy is needed because buffer is overwritten by the next read and may hold stale
            // bytes beyond numRead.
            byte[] tempBuffer = new byte[numRead];
            System.arraycopy(buffer, 0, tempBuffer, 0, numRead);
            byteChunks.add(tempBuffer);
        }
        return numReadTotal;
    }

    /**
     * Any existing file is deleted and recreated, so old content cannot remain. Chunks are written
     * in list order; an empty list gives an empty file. Any IOException becomes FallbackException.
     */
    public final File writeChunks(ArrayList<byte[]> byteChunks,
            String newFileName, int totalItems) throws FallbackException {
        File result = null;
        File newFileHandle;

        BufferedOutputStream bos = null;
        FileOutputStream fos = null;

        try {
            newFileHandle = this.fileFactory.getFile(newFileName);
            if (!newFileHandle.exists()) {
                newFileHandle.createNewFile();
            } else {
                newFileHandle.delete();
                newFileHandle.createNewFile();
            }

            fos = this.fileOutputStreamFactory.createFile(newFileHandle);
            bos = new BufferedOutputStream(fos);

            for (byte[] currentChunk : byteChunks) {
                bos.write(currentChunk);
            }
            bos.flush();
            result = newFileHandle;
        } catch (IOException e) {
            throw new FallbackException();
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(bos);
        }
        return result;
    }


    /**
     * Deletes only direct children; a non-empty subfolder survives because File.delete fails on it
     * without throwing. With removeTop the folder itself is deleted, which succeeds only if it
     * ended up empty. The File is returned whether or not the folder exists.
     */
    public final File clearDir(String dir, boolean removeTop) {
        final File rootDir = this.fileFactory.getFile(dir);

        if (rootDir.exists()) {
            final File[] files = rootDir.listFiles();

            if (files != null) {
                for (File currentFile : files) {
                    try {
                        currentFile.delete();
                    } catch (SecurityException e) {
                    }
                }
            }
            if (removeTop)
                rootDir.delete();
        }

        return rootDir;
    }

    /**
     * Deletes the direct children of cacheFolder, except an entry named "temp", whose own children
     * are deleted while the folder itself is kept. A null folder returns null.
     */
    public final File clearCacheDir(String cacheFolder) {

        File cacheRoot = null;

        if (cacheFolder == null)
            return cacheRoot;

        cacheRoot = this.fileFactory.getFile(cacheFolder);
        if (cacheRoot.exists()) {
            File[] files = cacheRoot.listFiles();

            if (files != null) {
                for (File currentFile : files) {
                    try {
                        if (currentFile.getName().equals("temp")) {

                            final File[] files2 = currentFile.listFiles();

                            if (files2 != null) {
                                for (File fileOrDir : files2) {
                                    try {
                                        fileOrDir.delete();
                                    } catch (SecurityException e) {
                                    }
                                }
                            }
                        } else {
                            currentFile.delete();
                        }
                    } catch (SecurityException e) {
                    }
                }
            }
        }

        return cacheRoot;
    }

    /**
     * On app exit: empties the temp folder when asked; a clean session also empties the private
     * upload cache, so no copy of the user's files outlives it. The next start shows the splash again.
     */
    public final void handleAppExit(String tag, boolean clearTemp, boolean cleanSession) {
        if (clearTemp && this.tempDirPath != null)
            this.clearDir(this.tempDirPath, false);
        if (cleanSession)
            this.clearDir(this.getUploadCacheDir(), false);
        this.appLaunched = false;
    }

    /**
     * Resolves the path as getFolderPath does, creating parent folders as a side effect, then
     * URL-decodes it and deletes the file. A missing file is ignored by File.delete.
     */
    public final void deleteFile(String tag, String newFileName,
            FolderType folderType, String internalPath) {
        File f;
        String filename = this.getFolderPath(tag, newFileName, folderType,
                internalPath);

        filename = this.decodeUrl(filename);
        if (filename != null) {
            f = this.fileFactory.getFile(filename);
            f.delete();
        }
    }

    /**
     * The empty name yields the preview folder path ending in "/", such as "<root>.Temp/", and
     * creates that folder.
     */
    public final String getPreviewPath(String tag, String internalPath) {

        return this.buildFolderPath(tag, "", FolderType.PREVIEW, false, internalPath);
    }

    public final File getFile(String tag, String name, FolderType type, boolean replaceIfExists, String internalPath)
            throws NoSpaceLeftException {
        return this.generateFile(tag, name, type, replaceIfExists, internalPath);
    }

    /** The path of the stored file, null when it is absent; encoded names are decoded first. */
    public final String getFilePath(String tag, String name, FolderType type, String internalPath, boolean encoded) {
        return this.resolveFilePath(tag, name, type, internalPath, encoded);
    }

    /** The app's database folder. */
    public final String getDatabasePath() {
        // Built from the app's data directory; no folder is created here.
        return new File(this.context.getApplicationInfo().dataDir, "databases").getPath();
    }

    /** The model cache folder. */
    public final String getCachePath() {
        return this.getModelCacheDir();
    }

    public final String getThumbnailsPath() {
        return this.getThumbnailCacheDir();
    }

    /** The preview folder below the root for the given internal path. */
    public final String getPath(String tag, String internalPath) {
        return this.getPreviewPath(tag, internalPath);
    }

    /** The folder of the thumbnail file cache. */
    public final String getCacheDirPath() {
        return this.getThumbnailCacheDir();
    }

    /**
     * The folder where the thumbnail cache writes values before they are committed: below the
     * indexer folder, apart from the indexer cache's own files.
     */
    public final String getIndexDirPath() {
        return this.getIndexerDir() + "thumbnails/";
    }

    /** The folder of the file indexer cache. */
    public final String getCacheDirectoryPath() {
        return this.getIndexerDir();
    }

    /**
     * Whether the built-in (phone) storage can be used: mounted, or mounted read-only when only
     * read access is asked for.
     */
    public final boolean isInternalStorageAvailable(String tag, HandsetStorageDetectionReason reason) {
        final String state = this.storage.getPhoneStorageState(tag, reason);
        return "mounted".equals(state)
                || (reason == HandsetStorageDetectionReason.READ_ONLY_ACCESS && "mounted_ro".equals(state));
    }

    /**
     * Empties the preview folder's direct children and, when clearDir is true, removes the folder
     * if it became empty; returns its File handle.
     */
    public final File getPreviewDir(String tag, boolean clearDir,
            String InternalPath) {
        String previewPath;

        final String uploadCacheDir = this.getUploadCacheDir();
        if (uploadCacheDir == null || uploadCacheDir.length() == 0) {
            this.clearDir(uploadCacheDir, true);
        }
        previewPath = this.buildFolderPath(tag, "", FolderType.PREVIEW, false,
                InternalPath);

        File cacheRoot = null;
        if (previewPath != null) {
            cacheRoot = this.clearDir(previewPath, clearDir);
        }
        return cacheRoot;
    }

    /**
     * Re-resolves currentRootPath on every call and returns it. If a root was already set,
     * external mode is on and phone storage is read-only, it first moves to internal mode through
     * initializeTempDir.
     */
    public final String refreshRootPath(String tag, String internalFolderPath) {
        String newRootPath = "";

        if (this.currentRootPath != null && this.useInternal == false
                && "mounted_ro".equals(this.storage.getPhoneStorageState(tag,
                        HandsetStorageDetectionReason.READ_WRITE_ACCESS))) {

            // initializeTempDir sets useInternal before it calls buildFolderPath, so the nested
            // refreshRootPath sees useInternal true and does not come back here.
            this.initializeTempDir(tag, internalFolderPath);
        }

        this.currentRootPath = this.resolveRootPath(tag);
        newRootPath = this.currentRootPath;

        return newRootPath;
    }

    /**
     * Internal mode with phone storage support gives the mirror path. Otherwise the result is the
     * application storage directory plus "/", or null when there is none.
     */
    private String resolveRootPath(String tag) {
        String newRootPath;
        if (this.storage.supportsPhoneStorage(tag,
                HandsetStorageDetectionReason.READ_WRITE_ACCESS)
                && this.useInternal == true) {

            newRootPath = this.getMirrorPath(tag,
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        } else {
            final File rootDir = this.storage.getApplicationStorageDirectory(
                    tag, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            newRootPath = rootDir == null ? null : rootDir.getAbsolutePath()
                    + "/";
        }
        return newRootPath;
    }

    /**
     * Carries the app folder's position below phone storage over to the external storage
     * directory. An app dir "/p/Android/data/x" under phone dir "/p", with external dir "/e",
     * yields "/e/Android/data/x/". Null when any of the directories is unknown. The app path must
     * begin with the phone path; a shorter app path makes substring throw.
     */
    public final String getMirrorPath(String tag,
            HandsetStorageDetectionReason reason) {
        final File apppsStorageDir = this.storage.getApplicationStorageDirectory(tag, reason);
        String newRootPath = null;
        final String appPsStoragepath = apppsStorageDir == null ? null
                : apppsStorageDir.getAbsolutePath();
        final File phoneStorageDir = this.storage.getPhoneStorageDirectory(tag,
                reason);
        final String phoneStoragePath = phoneStorageDir == null ? null
                : phoneStorageDir.getAbsolutePath();
        if (appPsStoragepath != null && phoneStoragePath != null) {
            final String phoneApp = appPsStoragepath.substring(
                    phoneStoragePath.length(), appPsStoragepath.length());

            File externalStorageDir = this.storage.getExternalStorageDirectory(
                    tag, reason);
            if (externalStorageDir != null && externalStorageDir.getPath() != null) {

                newRootPath = String.format("%s%s/",
                        externalStorageDir.getAbsolutePath(), phoneApp);
            }
        }
        return newRootPath;
    }

    /**
     * In internal mode the external state is checked, otherwise the phone state. Only "mounted"
     * counts, so a read-only mount gives false.
     */
    public final boolean isMountedForRead(String tag,
            HandsetStorageDetectionReason reason) {
        boolean result;
        if (this.useInternal) {
            result = "mounted".equals(this.storage.getExternalStorageState(tag,
                    reason));
        } else {
            result = "mounted".equals(this.storage.getPhoneStorageState(tag,
                    reason));
        }

        return result;
    }

    /**
     * Returns false with no state change when the external path, the mirror path or the mirror
     * folder is unavailable. Otherwise it switches to internal mode, resolves the root and sets
     * tempDirPath to "<root>Cache/.temp/". The folder creation inside buildFolderPath makes the
     * Cache folder, not .temp itself.
     */
    public final boolean initializeTempDir(String tag, String internalPath) {

        final String externalStoragePath = this.storage.getExternalStoragePath(
                tag, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        if (externalStoragePath == null) {
            return false;
        }
        final String mirrorPath = this.getMirrorPath(tag,
                HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        if (mirrorPath == null) {
            return false;
        }

        // mirrorPath ends in "/", so createParentDirs creates the mirror folder itself.
        if (this.createParentDirs(mirrorPath) == false)
        {
            return false;
        }

        this.setUseInternal(true);
        this.currentRootPath = this.resolveRootPath(tag);

        String tempPath = this.buildFolderPath(tag, ".temp", FolderType.ALL,
                true, internalPath);
        if (tempPath == null)
            tempPath = "";
        this.tempDirPath = tempPath.endsWith("/") ? tempPath : tempPath + "/";

        return true;
    }

    /**
     * After a successful hasFreeSpace it checks only the storage recorded in primaryMounted,
     * falling back to external when the phone state is null. Before that, either storage being
     * mounted is enough.
     */
    public final boolean isStorageAvailable(String tag) {
        boolean externalIsMounted;
        boolean phoneIsMounted;
        if (this.mountChecked) {
            if (this.primaryMounted)
                externalIsMounted = this.storage.getExternalStorageState(tag,
                        HandsetStorageDetectionReason.READ_WRITE_ACCESS)
                        .equals("mounted");
            else if (this.storage.getPhoneStorageState(tag,
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null)
                externalIsMounted = "mounted"
                        .equals(this.storage.getPhoneStorageState(tag,
                                HandsetStorageDetectionReason.READ_WRITE_ACCESS));

            else
                externalIsMounted = this.storage.getExternalStorageState(tag,
                        HandsetStorageDetectionReason.READ_WRITE_ACCESS)
                        .equals("mounted");
            return externalIsMounted;
        } else {
            externalIsMounted = this.storage.getExternalStorageState(tag,
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals(
                    "mounted");
            phoneIsMounted = !externalIsMounted
                    && (this.storage.getPhoneStorageState(tag,
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS) == null ? 
                            false: 
                            this.storage.getPhoneStorageState(tag, HandsetStorageDetectionReason.READ_WRITE_ACCESS)
                            .equals("mounted"));

            return externalIsMounted || phoneIsMounted;
        }
    }

    /**
     * After hasFreeSpace chose phone storage, the phone directory is used, or external if the
     * phone one is null. Otherwise external is used unless it is not mounted and a phone directory
     * exists. The path has no trailing "/" and is null when the chosen directory is null.
     */
    public final String getWritableRoot(String tag) {
        File root = null;

        if (this.mountChecked && !this.primaryMounted) {

            if (this.storage.getPhoneStorageDirectory(tag,
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null) {
                root = this.storage.getPhoneStorageDirectory(tag,
                        HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            } else {
                root = this.storage.getExternalStorageDirectory(tag,
                        HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            }
        }

        else {
            if (this.mountChecked) {
                // result unused; the mount state below decides the root
                this.storage.getExternalStorageDirectory(tag,
                        HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            }
            if (!this.storage.getExternalStorageState(tag,
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals(
                    "mounted")
                    && this.storage.getPhoneStorageDirectory(tag,
                            HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null) {
                root = this.storage.getPhoneStorageDirectory(tag,
                        HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            } else {
                root = this.storage.getExternalStorageDirectory(tag,
                        HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            }
        }
        return root == null ? null : root.getAbsolutePath();
    }

    /**
     * Same as refreshRootPath but never null, so concatenation in buildFolderPath gives a relative
     * path such as "Cache/x" instead of one starting with "null".
     */
    public final String getRootPathOrEmpty(String tag,
            String InternalFolderPath) {
        String path = this.refreshRootPath(tag, InternalFolderPath);

        path = path == null ? "" : path;
        return path;
    }

    /**
     * The Cache folder that FolderType.ALL uses, or null without a root; unlike getFolderPath, it
     * creates no folders.
     */
    public final String getCachePath(String tag, String InternalFolderPath) {
        final String rootPath = this.refreshRootPath(tag, InternalFolderPath);

        String result = null;
        if (rootPath != null )
            result = rootPath + "Cache/";

        return result;
    }

    /**
     * Sends isStorageAvailable and getWritableRoot back to live checks until the next successful
     * hasFreeSpace.
     */
    public final void resetMountCheck() {
        this.mountChecked = false;
    }

    /**
     * True only once hasFreeSpace has found room on external storage.
     */
    public final Boolean isReady() {
        return this.mountChecked && this.primaryMounted;
    }

    public final void setUseInternal(boolean root) {
        this.useInternal = root;
    }

    public final Boolean getUseInternal() {
        return this.useInternal;
    }

    /**
     * Rebuilds the temp folder "<root>Cache/.temp/" from scratch by deleting its direct children
     * and the folder itself, then recreating it. With preserveDir the preview folder is emptied,
     * removed and made again; without it, the preview folder is only created if missing. Ends by
     * recording cacheListPath, such as "<root>Cache/cacheList".
     */
    public final void initTempFolders(String tag, boolean preserveDir,
            String internalPath) {

        File f;

        this.tempDirPath = this.buildFolderPath(tag, ".temp", FolderType.ALL,
                true, internalPath);
        if (!this.tempDirPath.endsWith("/"))
            this.tempDirPath = this.tempDirPath + "/";

        f = this.fileFactory.getFile(this.tempDirPath);
        synchronized (f) {
            if (f.exists()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File currentFile : files) {
                        try {
                            currentFile.delete();
                        } catch (SecurityException e) {
                        }
                    }
                }
                f.delete();
            }
            try {
                f.mkdirs();
            } catch (SecurityException e) {
            }
        }
        if (preserveDir) {
            f = this.getPreviewDir(tag, true, internalPath);
            if (f != null) {
                try {
                    f.mkdir();
                } catch (SecurityException e) {
                }
            }
        } else {
            f = this.fileFactory.getFile(this.buildFolderPath(tag, "",
                    FolderType.PREVIEW, false, internalPath));
            if (!f.exists()) {
                try {
                    f.mkdir();
                } catch (SecurityException e) {
                }
            }
        }

        this.cacheListPath = this.getFolderPath(tag, this.cacheListName,
                FolderType.ALL, internalPath);
    }

    /**
     * Order matters: the temp folders depend on the current root, which must be settled first,
     * while the config paths depend only on the context.
     */
    public final void initStorage(String tag, boolean really, String internalPath) {

        this.initTempFolders(tag, false, internalPath);

        this.initConfigPaths(this.context);
    }

    public final String getConfigPath() {
        return this.configPath;
    }

    /**
     * configPath and backupConfigPath come from the private "config" folder of tempContext, while
     * altConfigPath always comes from this instance's own context.
     */
    public final void initConfigPaths(Context tempContext) {
        File configDir;

        configDir = this.getConfigDir(tempContext);
        this.configPath = this.fileFactory.getFile(configDir, this.configFileName).getAbsolutePath();
        this.backupConfigPath = this.fileFactory.getFile(configDir, this.backupConfigFileName).getAbsolutePath();
        this.fileFactory.getFile(configDir, this.altConfigFileName).getAbsolutePath();

        configDir =  this.getConfigDir(this.context);
        this.altConfigPath =  this.fileFactory.getFile(configDir, this.altConfigFileName).getAbsolutePath();
    }

    public final File getConfigDir(Context cntxt) {
        // Context.getDir creates the folder if it does not exist.
        final File configDir = cntxt.getDir("config", Context.MODE_PRIVATE);
        return configDir;
    }

    public final String getAltConfigPath() {
        return this.altConfigPath;
    }

    public final String getBackupConfigPath() {
        return this.backupConfigPath;
    }

    /**
     * Returns the input unchanged when decoding fails: "50%" has an incomplete escape and stays
     * "50%". A null input stays null.
     */
    private String decodeUrl(String value) {
        String result = value;

        try {
            if (value != null) {
                result = URLDecoder.decode(value, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {

        } catch (IllegalArgumentException e) {

        }
        return result;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...), so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
