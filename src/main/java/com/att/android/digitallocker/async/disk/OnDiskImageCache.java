/*
 * Stores image bytes as AES-encrypted files in a directory on external storage and reads them back
 * as decoded bitmaps, keyed per user and per image type. Each write runs on its own new thread:
 * the bytes are encrypted into a file named from the type plus a user-hash-prefixed content id,
 * then registered with DiskCachedImages, which may return older file names to delete. Reads look
 * the file name up through DiskCachedImages, then decrypt and decode it, and drop that lookup row
 * when nothing decodes. The AES key is derived from the last user id hash and derived again
 * whenever user preference content changes; with no key, reads and writes are skipped. An
 * in-memory set of file names keeps reads and second writes away from a file that is still being
 * written.
 */
package com.att.android.digitallocker.async.disk;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageCache;
import com.att.android.digitallocker.utils.BitmapOptimizer;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each instance serves one CachedImageType, but all instances share one directory; only the file
 * name prefix and the lookup rows tell types apart.
 */
public class OnDiskImageCache implements ImageCache {
    private static final String TAG = "DigitalLocker.OnDiskImageCache";
    /**
     * Resolved against the external storage root from Environment.getExternalStorageDirectory, so
     * files live on shared storage rather than in app-internal storage.
     */
    private static final String CACHE_DIR = "Android/data/com.att.android.digitallocker/cache";
    private final static int DEFAULT_CACHE_MAX_CAPACITY = 100;
    /**
     * This class does no counting itself; the value is passed to
     * DiskCachedImages.addCachedFilePath after each successful write, and any names that call
     * returns are deleted.
     */
    private int cacheMaxCapacity = DEFAULT_CACHE_MAX_CAPACITY;
    private final static String HASH_SALT = "CACHE_SALT_PLACEHOLDER";
    /**
     * SHA-256 yields 32 bytes, so the derived AES key is 256 bits long.
     */
    private final static String HASH_ALGORITHM = "SHA-256";

    /**
     * There is no range check. Any write thread that reaches addCachedFilePath after this call
     * uses the new value.
     */
    public void setCacheMaxCapacity(int maxCapacity) {
        cacheMaxCapacity = maxCapacity;
    }

    /**
     * Runs on a thread created by addImageToCache, so the file and its lookup row appear some time
     * after that method has returned.
     */
    private class AsyncCacheUpdater implements Runnable {
        private String contentId;
        byte[] bytes;

        public AsyncCacheUpdater(String contentId, byte[] bytes) {
            this.contentId = contentId;
            this.bytes = bytes;
        }

        @Override
        public void run() {
            // The same type-plus-full-id formula is rebuilt in deleteItemFromCache; both must stay
            // in step, or that method will miss the file.
            String filename = type + contentId;
            Log.d(TAG, "Asynchronously writing content for file: " + filename);
            boolean successful = writeFile(filename, bytes);
            if (successful) {
                // The row is registered only after the encrypted file is fully written, so a
                // lookup never points at a file this write abandoned; a null list means nothing
                // needs evicting.
                List<String> toBeDeleted = DiskCachedImages.addCachedFilePath(context, contentId, type, filename, cacheMaxCapacity);
                if (toBeDeleted != null) {
                    for (String staleFile : toBeDeleted) {
                        Log.d(TAG, "Deleting file from cache: " + staleFile);
                        // A failed eviction is only logged; the file stays on disk.
                        if (!deleteFile(staleFile)) {
                            Log.d(TAG, "Could not delete stale file " + staleFile);
                        }
                    }
                }
            }
        }
    }

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    private static final String SECRET_KEY_SPEC = "AES";
    /**
     * Sixteen bytes, the AES block size that CBC requires; the same array serves both encryption
     * and decryption, so every file can be read back with the key that wrote it.
     */
    private static final byte[] iv = new byte[]{0x0b, 0x10,0x03,0x06,0x03,0x1c, 0x09,0x04, 0x0a,0x01,0x07,0x01, 0x07,0x1c,0x0c,0x03};
    /**
     * Holds the names of files being written; every access synchronizes on the set itself, not on
     * the instance.
     */
    private Set<String> filesBeingWrittenTo;
    private Context context;
    private DiskCachedImages.CachedImageType type;
    private File cacheDir;
    /**
     * Set by initKey; null means encryption is unavailable, and both cipher factories then return
     * null, so reads and writes are skipped.
     */
    private byte[] key = null;
    private SecretKeySpec keySpec = null;
    private ContentObserver preferencesContentObserver;

    /**
     * Builds a fresh Cipher on each call, so each file stream has its own cipher state. It holds
     * the same instance lock as initKey, so it never sees a key that is only partly replaced. Any
     * failure clears the key, so every later call returns null until initKey runs again.
     */
    private synchronized Cipher createEncryptCipher() {
        Cipher cipher = null;
        if (key != null) {
            try {
                AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
                cipher = Cipher.getInstance(CIPHER_ALGORITHM);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
            } catch (NoSuchAlgorithmException e) {
                Log.d(TAG, "Could not find the hshing algorithm", e);
                key = null;
            } catch (NoSuchPaddingException e) {
                Log.d(TAG, "Could not create cipher", e);
                key = null;
            } catch (InvalidKeyException e) {
                Log.d(TAG, "Could not init cipher", e);
                key = null;
            } catch (InvalidAlgorithmParameterException e) {
                Log.d(TAG, "Could not init cipher", e);
                key = null;
            }
        }
        return cipher;
    }

    /**
     * Mirror of createEncryptCipher in decrypt mode; it uses the same key, IV and failure
     * handling.
     */
    private synchronized Cipher createDecryptCipher() {
        Cipher cipher = null;
        if (key != null) {
            try {
                AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
                cipher = Cipher.getInstance(CIPHER_ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
            } catch (NoSuchAlgorithmException e) {
                Log.d(TAG, "Could not find the hshing algorithm", e);
                key = null;
            } catch (NoSuchPaddingException e) {
                Log.d(TAG, "Could not create cipher", e);
                key = null;
            } catch (InvalidKeyException e) {
                Log.d(TAG, "Could not init cipher", e);
                key = null;
            } catch (InvalidAlgorithmParameterException e) {
                Log.d(TAG, "Could not init cipher", e);
                key = null;
            }
        }
        return cipher;
    }

    /**
     * The cache directory and the lock set are created before initKey, and the observer is
     * registered last. new Handler() binds to the calling thread's Looper, so the constructor must
     * run on a thread that has one.
     */
    public OnDiskImageCache(Context context, DiskCachedImages.CachedImageType type) {
        this.context = context;
        this.type = type;
        this.cacheDir = initCacheDirectory();
        this.filesBeingWrittenTo = new HashSet<>();

        initKey();

        // Registered with notifyForDescendants true, so a change anywhere under the preference URI
        // derives the key again, for example after a different user signs in.
        preferencesContentObserver  = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d(TAG, "PreferencesContentObserver.onChange()");
                Log.d(TAG, "refresh key");
                initKey();
            }
        };
        DigitalLockerApplication app = (DigitalLockerApplication) context.getApplicationContext();
        app.getContentResolver().registerContentObserver(UserPreferenceMetadata.CONTENT_URI, true, preferencesContentObserver);
    }


    /**
     * Always returns null; disk reads go through retrieveBitmapFromCache instead.
     */
    @Override
    public Bitmap getBitmapFromCache(String contentId) {
        return null;
    }

    @Override
    public void addImageToCache(String contentId, Bitmap bitmap, byte[] bytes) {
        Log.d(TAG, "adding image to cache.  contentId:" + contentId);
        DigitalLockerApplication app = (DigitalLockerApplication) context.getApplicationContext();
        String userIdHash = app.getLastUserIdHash();
        // For example, user hash "ab12" and content id "42" give "ab12#42"; the prefix keeps one
        // user's entries apart from another's.
        String fullContentId = userIdHash + "#" + contentId;

        // Checked here on the caller's thread and again in writeFile on the worker thread, because
        // the mount state can change in between.
        if (isStorageAvailableForWrite()) {
            Thread asyncCacheWriter = new Thread(new AsyncCacheUpdater(fullContentId, bytes));
            asyncCacheWriter.start();
        } else {
            Log.d(TAG, "External storage is not available for caching; skipping: " + contentId);
        }

    }

    @Override
    public void adjustCacheCapacity(long contentLength) {
        // Nothing to adjust for the disk cache
    }

    /**
     * Package-private entry point for reads; it uses the same user-prefixed id as addImageToCache,
     * so an image is found only while the same user hash is current.
     */
    Bitmap retrieveBitmapFromCache(String contentId) {
        Bitmap bitmap = null;
        DigitalLockerApplication app = (DigitalLockerApplication) context.getApplicationContext();
        String userIdHash = app.getLastUserIdHash();
        String fullContentId = userIdHash + "#" + contentId;

        if (isStorageAvailableForRead()) {
            // A null name here means no row exists for this id and type, which counts as a plain
            // cache miss.
            String filename = DiskCachedImages.queryCachedFilePath(context, fullContentId, type);
            if (filename != null) {
                bitmap = readFile(filename);
                if (bitmap == null) {
                    /* We found the cache key in the provider, but failed to find the actual cache file,
                     * or the bitmap data is null.  We'll remove the cache file name from the provider
                     * assuming that the file was somehow deleted from the cache directory outside the app.
                     * This will cause the unlikely occurrence of an orphaned file to hang around, but
                     * that will cause no harm, and will prevent further error in accessing this image. */
                    Log.d(TAG, "Could not read bitmap for file:" + filename + "; deleteting from cache table");
                    // Any null from readFile removes the row, whatever the cause.
                    DiskCachedImages.deleteCachedFilePath(context, fullContentId, type);
                }
            } else {
                Log.d(TAG, "Cache miss for contentId:" + contentId + ", type:" + type);
            }
        } else {
            Log.d(TAG, "External storage is not available for reading; skipping " + contentId);
        }
        return bitmap;
    }

    /**
     * Returns true only when every byte has passed through the cipher stream without an
     * IOException; a failed write can still leave a partial file behind.
     */
    private boolean writeFile(String filename, byte[] bytes) {
        /* There are a number of conditions that may cause this method to bail, so we'll preset the result
         * to FAIL, and set it to success as the very last thing. */
        boolean success = false;

        // When another thread holds this name, the lock is not released here, because it belongs
        // to that other writer.
        if (!getFileLock(filename)) {
            Log.d(TAG, filename + " is currently being written to; skipping writeFile()");
        } else {
            if (isStorageAvailableForWrite() && cacheDir != null && cacheDir.exists()) {
                // Opening a FileOutputStream on this path replaces any existing file of the same
                // name.
                File newFile = new File(cacheDir, filename);
                if (bytes != null) {
                    Cipher cipher;
                    FileOutputStream fileOut = null;
                    BufferedOutputStream buffOut = null;
                    CipherOutputStream cipherOut = null;
                    try {
                        cipher = createEncryptCipher();
                        // A null cipher means initKey found no user hash or a cipher setup failed.
                        if (cipher == null) {
                            Log.d(TAG, "Encryption is not initialized, skipping writeFile()");
                            success = false;
                        } else {
                            InputStream in = new ByteArrayInputStream(bytes);
                            fileOut = new FileOutputStream(newFile);
                            buffOut = new BufferedOutputStream(fileOut);
                            cipherOut = new CipherOutputStream(buffOut, cipher);

                            int bytesRead;
                            final int bufSize = 4192;
                            byte[] buf = new byte[bufSize];
                            int totalBytes = 0;
                            // ByteArrayInputStream.read returns -1 at the end. For example, 10000
                            // bytes go in as chunks of 4192, 4192 and 1616.
                            while ((bytesRead = in.read(buf)) > 0) {
                                cipherOut.write(buf, 0, bytesRead);
                                totalBytes += bytesRead;
                            }

                            success = true;
                            Log.d(TAG, "Wrote " + totalBytes + " bytes to file: " + filename);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Error writing cache file: " + filename, e);
                    } finally {
                        try {
                            if (cipherOut != null) {
                                // Closing the cipher stream runs the cipher's final step, which
                                // writes the last padded block, and also closes the buffered and
                                // file streams beneath it. With PKCS7 padding, a 10000-byte image
                                // becomes 10016 bytes on disk.
                                cipherOut.close();
                            } else if (fileOut != null) {
                                // If the cipher stream was never built, only the raw file stream
                                // needs closing.
                                fileOut.close();
                            }
                        } catch (IOException e) {
                            Log.d(TAG, "error closing file:" + filename, e);
                        }
                    }
                } else {
                    // There is no byte data, so we'll ignore this one
                    Log.e(TAG, "writeFile(): byte array is equal to null for " + filename);
                }
            } else {
                Log.w(TAG, "Cannot write to cache directory: " + cacheDir);
            }
            // Reached on every path that took the lock, so the name is always freed once this
            // writer finishes.
            releaseFileLock(filename);
        }
        return success;
    }

    /**
     * The check and the add happen under one lock, so two threads can never both see the name as
     * absent and both write.
     */
    private boolean getFileLock(String filename) {
        boolean alreadyBeingWrittenTo;
        synchronized (filesBeingWrittenTo) {
            alreadyBeingWrittenTo = filesBeingWrittenTo.contains(filename);
            filesBeingWrittenTo.add(filename);
        }
        return !alreadyBeingWrittenTo;
    }

    /**
     * Only a snapshot: a write may start right after this returns.
     */
    private boolean isFileBeingWrittenTo(String filename) {
        boolean fileLocked;
        synchronized (filesBeingWrittenTo) {
            fileLocked = filesBeingWrittenTo.contains(filename);
        }
        return fileLocked;
    }

    private void releaseFileLock(String filename) {
        synchronized (filesBeingWrittenTo) {
            filesBeingWrittenTo.remove(filename);
        }
    }

    /**
     * WARNING - This method may allocate a lot of memory.
     */

    private Bitmap readFile(String filename) {
        // Returns null when a write holds the name, storage or the directory is unavailable, no
        // key exists, the file is missing, or decoding fails.
        Bitmap bitmap = null;
        if (isFileBeingWrittenTo(filename)) {
            // A cache write may be in progress for this file; simply return null for the bitmap.
        } else {
            if (isStorageAvailableForRead() && cacheDir != null && cacheDir.exists()) {
                File file = new File(cacheDir, filename);
                if (file.exists()) {
                    Cipher cipher;
                    InputStream fileIn = null;
                    InputStream buffIn = null;
                    InputStream cipherIn = null;
                    /* Usually, memory management figures at the bottom of the priority list - except when
                     * you're with with bitmaps.  The following is a best effort at doing the right thing
                     * when it comes to memory consumption and garbage collection.  The decoded bitmap data
                     * will be returned, then the byte array can be GC'd as soon as the calling stack
                     * is done with it.   */
                    ByteArrayOutputStream byteData = new ByteArrayOutputStream();
                    try {
                        cipher = createDecryptCipher();
                        if (cipher == null) {
                            Log.d(TAG, "Encryption is not initialized, skipping readFile()");
                            // Returning here still runs the finally block, which finds no open
                            // stream to close.
                            return null;
                        } else {
                            fileIn = new FileInputStream(file);
                            buffIn = new BufferedInputStream(fileIn);
                            cipherIn = new CipherInputStream(buffIn, cipher);

                            int bytesRead;
                            final int bufSize = 4192;
                            byte[] buf = new byte[bufSize];
                            int totalBytes = 0;
                            // CipherInputStream strips the padding at the end, so the total is the
                            // plain length, for example 10000 bytes from a 10016-byte file.
                            while ((bytesRead = cipherIn.read(buf)) > 0) {
                                byteData.write(buf, 0, bytesRead);
                                totalBytes += bytesRead;
                            }

                            byte[] bytes = byteData.toByteArray();
                            if (bytes != null) {
                                Log.d(TAG, "Successfully decrypted file: " + filename + ", " + totalBytes + " bytes");
                                byte[] copy = new byte[bytes.length];
                                System.arraycopy(bytes, 0, copy, 0, bytes.length);
                                // BitmapFactory returns null when the decrypted bytes are not a
                                // decodable image; that null flows back to
                                // retrieveBitmapFromCache.
                                bitmap = BitmapFactory.decodeByteArray(copy, 0, totalBytes, BitmapOptimizer.getDLBitmapOptions());
                            } else {
                                Log.d(TAG, "Unable to read data from file: " + filename);
                                bitmap = null;
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Error reading cache file: " + filename, e);
                    } finally {
                        // Closing the cipher stream also closes the buffered and file streams it
                        // wraps.
                        if (cipherIn != null) {
                            try { cipherIn.close(); }
                            catch (IOException | NullPointerException e) { } // ignore
                        } else if (fileIn != null) {
                            try { fileIn.close(); }
                            catch (IOException e) { } // ignore
                        }
                    }
                } else {
                    Log.w(TAG, "Cannot read file - does not exist: " + filename);
                }
                if (bitmap == null) {
                    Log.w(TAG, "An error occurred while attempting to read the file: " + filename);
                }
            } else {
                Log.w(TAG, "Cannot read from cache directory: " + cacheDir);
            }
        }
        return bitmap;
    }

    /**
     * Used for evicting stale files. It returns false when storage is not writable, the directory
     * is missing, or the delete fails.
     */
    private boolean deleteFile(String filename) {
        boolean success = false;
        boolean storageWriteable = isStorageAvailableForWrite();
        if ((cacheDir != null) & storageWriteable && cacheDir.exists()) {
            File file = new File(cacheDir, filename);
            success = file.delete();
        }
        return success;
    }

    public void deleteCache() {
        // OnDiskImageCache is instantiated for each use case, so this delete may affect other objects.
        // That should be ok, because the subsequent calls will simply return null file paths.
        Log.d(TAG, "deleteCache()");
        boolean storageWriteable = isStorageAvailableForWrite();
        if ((cacheDir != null) & storageWriteable && cacheDir.exists()) {
            // Every file in the shared directory is removed, whatever its type or user, and no
            // lookup rows are touched.
            File[] filesToDelete = cacheDir.listFiles();
            for (File f : filesToDelete) {
                String name = f.getName();
                if (f.delete()) {
                    Log.d(TAG, "deleted:" + name);
                } else {
                    Log.d(TAG, "unable to delete:" + name);
                }
            }
        }
    }

    /**
     * A null id is ignored. The user prefix is added just as on write, so this removes only the
     * current user's entry.
     */
    public void deleteItemFromCache(String contentId) {
        if (contentId != null) {
            DigitalLockerApplication app = (DigitalLockerApplication) context.getApplicationContext();
            String userIdHash = app.getLastUserIdHash();
            contentId = userIdHash + "#" + contentId;

            boolean storageWriteable = isStorageAvailableForWrite();
            if ((cacheDir != null) & storageWriteable && cacheDir.exists()) {
                File file = new File(cacheDir, type + contentId);
                if (file.exists()) {
                    file.delete();
                }
            }
            // This will handle the case where the file was not in the cache directory, but still in cache db
            DiskCachedImages.deleteCachedFilePath(context, contentId, type);
        }
    }


    /**
     * Create the cache directory.
     */
    private File initCacheDirectory() {
        File cacheDirectory = null;
        // Without a writable mount, cacheDir stays null. The field is assigned only in the
        // constructor, so reads, writes and deletes stay disabled for this instance's lifetime.
        if (isStorageAvailableForWrite()) {
            File externalDir = Environment.getExternalStorageDirectory();
            /* We're going to synchronize on the class, to ensure that mkdirs() is ony called once.
             * Otherwise, a scenario can occur where the cache directory object retrieved in the constructor
             * is instantiated for file writing before the async thread calls initCacheDirectory(),
             * and a file may be written when there is no cache directory (sporadic/intermittent). */
            synchronized (OnDiskImageCache.class) {
                cacheDirectory = new File(externalDir, CACHE_DIR);
                // An existing directory is reused as is; mkdirs also creates any missing parent
                // directories.
                if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
                    Log.w(TAG, "Unable to create cache directory: " + cacheDirectory);
                    cacheDirectory = null;
                }
            }
        }
        return cacheDirectory;
    }

    /**
     * Only a fully mounted, writable volume qualifies.
     */
    static boolean isStorageAvailableForWrite() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * A read-only mount is also accepted, since reads need no write access.
     */
    static boolean isStorageAvailableForRead() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    private synchronized void initKey() {
        // The key is cleared first, so a missing user hash or a failed digest leaves encryption
        // off rather than keeping the previous user's key.
        key = null;

        DigitalLockerApplication app = (DigitalLockerApplication) context.getApplicationContext();
        String useridHash = app.getLastUserIdHash();
        if ((useridHash == null) || useridHash.equals("")) {
            return;
        }

        MessageDigest digest;
        byte[] data;
        String stringToHash;
        try {
            digest = MessageDigest.getInstance(HASH_ALGORITHM);
            stringToHash = useridHash + HASH_SALT;
            // getBytes uses the platform's default charset, and the key depends on that encoding.
            data = stringToHash.getBytes();
            key = digest.digest(data);

            keySpec = new SecretKeySpec(key, SECRET_KEY_SPEC);
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "Could not find the hshing algorithm", e);
            key = null;
        }
    }

}
