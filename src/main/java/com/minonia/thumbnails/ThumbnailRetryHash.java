package com.minonia.thumbnails;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonia.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers thumbnail urls whose download failed with a status that will not change (for example
 * 400), so they are not asked for again. The entries are kept in the app's preferences.
 */
public class ThumbnailRetryHash {

    private static final String PREFERENCES = "thumbnail_retry_hash";
    private static final String KEY = "entries";

    private final SharedPreferences preferences;
    private final Log log;
    private final Set<String> entries;

    public ThumbnailRetryHash(Context context, Log log) {
        this.log = log;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.entries = new HashSet<String>(preferences.getStringSet(KEY, new HashSet<String>()));
    }

    private static String entry(String url, int status) {
        return status + " " + url;
    }

    public final synchronized void addRetryHash(String url, int status) {
        if (url != null && entries.add(entry(url, status))) {
            preferences.edit().putStringSet(KEY, new HashSet<String>(entries)).apply();
        }
    }

    public final synchronized boolean hasRetryHash(String url, int status) {
        return url != null && entries.contains(entry(url, status));
    }

    public final void add(String url, int status) {
        addRetryHash(url, status);
    }

    public final boolean contains(String url, int status) {
        return hasRetryHash(url, status);
    }

    /** Whether a download of the url is known to fail with the status. */
    public final boolean isBlocked(String url, int status) {
        return hasRetryHash(url, status);
    }

    /** Forgets every entry. */
    public final synchronized void clear() {
        entries.clear();
        preferences.edit().remove(KEY).apply();
    }
}
