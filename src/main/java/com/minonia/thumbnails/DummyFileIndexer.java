package com.minonia.thumbnails;

import java.util.concurrent.ConcurrentHashMap;

/** An index kept in memory only, for the dummy (no disk) mode of the cache manager. */
class DummyFileIndexer implements FileIndexer {

    private final ConcurrentHashMap<String, String> entries = new ConcurrentHashMap<String, String>();

    @Override
    public final void putEntry(String key, String value) {
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, value);
        }
    }

    @Override
    public final String getEntry(String key) {
        return entries.get(key);
    }

    @Override
    public final void removeEntry(String key) {
        entries.remove(key);
    }
}
