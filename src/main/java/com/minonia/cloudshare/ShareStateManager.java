/*
 * Keeps two kinds of share state: string entries in a disk LRU cache kept in the storage's
 * share-state directory, and one Bundle of share info stored as JSON in shared preferences under
 * "share_info". Every cache method first calls openCache, which builds the cache on first use or
 * after it was closed and repairs it otherwise, while closeCache deletes the cache and builds a
 * fresh one. loadShareInfo and saveShareInfo take the same monitor, so a load never interleaves
 * with a save. startShareService stands apart and only starts a copy of the injected intent.
 */
package com.minonia.cloudshare;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.minonia.storage.DataStorage;
import com.minonia.storage.cache.DiskLruCache;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class ShareStateManager {
    private final Log log;
    private final Context context;
    private final DataStorage storage;
    private final PreferencesEndPoint preferences;
    private final FileFactory fileFactory;
    private final CloudShareOptionsProvider optionsProvider;
    private final Gson gson = new Gson();
    private final Intent intent;
    /**
     * Monitor taken by both share-info methods; it is never reassigned here, so both always lock
     * the same object.
     */
    private volatile Object lock = new Object();
    /**
     * Null until openCache first succeeds, and set back to null by closeCache just before it is
     * rebuilt.
     */
    private DiskLruCache cache;

    public ShareStateManager(final Log log, final Context context, final DataStorage storage, final PreferencesEndPoint preferences, final FileFactory fileFactory, final CloudShareOptionsProvider optionsProvider, final Intent intent) {
        super();
        this.log = log;
        this.context = context;
        this.storage = storage;
        this.preferences = preferences;
        this.fileFactory = fileFactory;
        this.optionsProvider = optionsProvider;
        this.intent = intent;
    }

    /**
     * Builds a new cache when none exists or isClosed() returns true, and otherwise calls repair()
     * on the current one. Returns false if the directory can't be made a directory or building the cache
     * throws IOException, so callers must not touch the cache then.
     */
    private boolean openCache() {
        final String path = this.storage.getShareStateDir();
        final File shareStateDir = this.fileFactory.createFile(path);
        boolean ready = false;
        if ((this.cache == null) || this.cache.isClosed()) {
            final File file = this.fileFactory.createFile(path);
            // A missing directory is created, and readiness comes from isDirectory afterwards
            // rather than from what mkdirs returns.
            if (!shareStateDir.exists()) {
                shareStateDir.mkdirs();
                ready = shareStateDir.isDirectory();
            }
            else {
                ready = true;
            }
            if (ready) {
                try {
                    this.cache = DiskLruCache.open(file, shareStateDir, 4, 1, 65536L);
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    ready = false;
                }
            }
        }
        else {
            // An open cache is repaired on every call, so each storeEntry, readEntry and
            // removeEntry runs a repair before its own work.
            this.cache.repair();
            ready = shareStateDir.isDirectory();
        }
        return ready;
    }

    /**
     * Stores the value's bytes as stream 0 of key, then flushes. It returns false without touching
     * the entry when the cache can't open, key or value is null or empty, or edit returns null;
     * for example storeEntry("k", "") returns false and an earlier value of "k" stays readable. An
     * IOException also gives false.
     */
    public final boolean storeEntry(final String key, final String value) {
        boolean result = false;
        if (this.openCache() && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                // An existing entry's first stream is opened and closed at once; its content is
                // never read here.
                final DiskLruCache.Snapshot snapshot = this.cache.get(key);
                if (snapshot != null) {
                    snapshot.getInputStream(0).close();
                }
                final DiskLruCache.Editor editor = this.cache.edit(key);
                // A null editor ends the call with false before anything is written or flushed.
                if (editor == null) {
                    return false;
                }
                final OutputStream out = editor.newOutputStream(0);
                boolean committed = false;
                try {
                    // getBytes uses the platform default charset, the same one readEntry decodes
                    // with, so a value reads back unchanged on the same device.
                    out.write(value.getBytes());
                    // Commit comes before close; the flag makes the finally block abort only when
                    // the write or commit threw, and closeQuietly absorbs the second close on
                    // success.
                    editor.commit();
                    committed = true;
                    out.close();
                }
                finally {
                    IOUtils.closeQuietly(out);
                    if (!committed) {
                        editor.abort();
                    }
                }
                // If flush throws, the result is false even though the commit above already went
                // through.
                this.cache.flush();
                result = true;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns false only when the cache can't be opened or remove(key) throws IOException.
     */
    public final boolean removeEntry(final String key) {
        boolean result = false;
        if (this.openCache()) {
            try {
                this.cache.remove(key);
                result = true;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Reads all of stream 0 for key into a string decoded with the default charset. Returns null
     * when the cache can't open, key has no entry or no stream, or an IOException occurs.
     */
    public final String readEntry(final String key) {
        String result = null;
        if (this.openCache()) {
            InputStream in = null;
            try {
                final DiskLruCache.Snapshot snapshot = this.cache.get(key);
                if (snapshot != null) {
                    in = snapshot.getInputStream(0);
                    if (in != null) {
                        final ByteArrayOutputStream out = new ByteArrayOutputStream();
                        IOUtils.copy(in, out);
                        result = new String(out.toByteArray());
                        out.close();
                    }
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                // Runs on every path; closeQuietly accepts the null left when no entry was found.
                IOUtils.closeQuietly(in);
            }
        }
        return result;
    }

    /**
     * Does nothing when no intent was injected or the options report the service disabled;
     * otherwise it starts a new copy of the intent, so the stored one is never handed out.
     */
    public final void startShareService() {
        if (this.intent != null) {
            final boolean enabled = this.optionsProvider.isShareServiceEnabled();
            if (enabled) {
                this.context.startService(new Intent(this.intent));
            }
        }
    }

    /**
     * Rebuilds the Bundle from the two JSON rows written by saveShareInfo. Returns null when the
     * preference is missing, holds JSON null, or isn't valid JSON. Keys that aren't strings, and
     * values that are neither strings nor numbers, such as booleans, are skipped; every number is
     * put as an int.
     */
    public final Bundle loadShareInfo() {
        final Object monitor = this.lock;
        synchronized (monitor) {
            final String string = this.preferences.getSharedPreferences().getString("share_info", null);
            Bundle bundle;
            if (string != null) {
                try {
                    // Row 0 holds the keys, row 1 the matching values.
                    final Object[][] array = this.gson.fromJson(string, Object[][].class);
                    if (array != null) {
                        bundle = new Bundle();
                        for (int i = 0; i < array[0].length; ++i) {
                            final Object key = array[0][i];
                            final Object value = array[1][i];
                            if (key instanceof String) {
                                if (value instanceof String) {
                                    bundle.putString((String)key, (String)value);
                                }
                                else if (value instanceof Integer) {
                                    bundle.putInt((String)key, (int)value);
                                }
                                else if (value instanceof Double) {
                                    // The cast truncates toward zero: a saved 7 reads back as 7.0
                                    // and is put as 7, while 2.9 becomes 2 and -2.9 becomes -2.
                                    bundle.putInt((String)key, (int)(double)value);
                                }
                                else if (value instanceof Long) {
                                    bundle.putInt((String)key, ((Long)value).intValue());
                                }
                                else if (value instanceof Float) {
                                    bundle.putInt((String)key, ((Float)value).intValue());
                                }
                                else if (value instanceof Short) {
                                    bundle.putInt((String)key, (int)(short)value);
                                }
                                else if (value instanceof Byte) {
                                    bundle.putInt((String)key, (int)(byte)value);
                                }
                            }
                        }
                    }
                    else {
                        bundle = null;
                    }
                }
                catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    bundle = null;
                }
            }
            else {
                bundle = null;
            }
            return bundle;
        }
    }

    /**
     * Writes the bundle as [[keys],[values]] JSON, column i pairing key i with its value, then
     * commits synchronously. An empty bundle leaves the array null, which Gson writes as "null",
     * and loadShareInfo turns that back into null rather than an empty Bundle.
     */
    public final void saveShareInfo(final Bundle bundle) {
        final Object monitor = this.lock;
        synchronized (monitor) {
            final SharedPreferences.Editor edit = this.preferences.getSharedPreferences().edit();
            Object[][] array = null;
            final Set<String> keySet = bundle.keySet();
            final int size = keySet.size();
            if (size > 0) {
                // Row 0 holds the keys, row 1 the matching values.
                array = new Object[2][size];
                int index = 0;
                for (String key : keySet) {
                    array[0][index] = key;
                    // Values keep their runtime types here; on load only strings and numbers come
                    // back, the numbers as ints.
                    array[1][index] = bundle.get(key);
                    ++index;
                }
            }
            edit.putString("share_info", this.gson.toJson(array));
            edit.commit();
        }
    }

    /**
     * After delete() the field is cleared, so the following openCache builds a new cache in the same
     * directory. This locks on the instance, not on the share-info monitor.
     */
    public final synchronized void closeCache() {
        try {
            // With no usable cache there is nothing to delete, and the method returns without
            // change.
            if (this.openCache()) {
                this.cache.delete();
                this.cache = null;
                // The result is ignored; if this rebuild fails, the field stays null until the
                // next cache call tries again.
                this.openCache();
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
