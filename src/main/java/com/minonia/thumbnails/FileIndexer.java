package com.minonia.thumbnails;

/** A persistent key to value index (for example an item's key to its local file path). */
interface FileIndexer {
    void putEntry(String key, String value);

    String getEntry(String key);

    void removeEntry(String key);

    default void put(String key, String value) {
        putEntry(key, value);
    }

    default String get(String key) {
        return getEntry(key);
    }

    default void remove(String key) {
        removeEntry(key);
    }
}
