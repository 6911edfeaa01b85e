package com.minonia.thumbnails;

/** A remembered eviction candidate of BasicBitmapCache: its key and the lastAccess it had. */
final class BasicBitmapCache$AccessParams {
    final BasicBitmapCache owner;
    String key;
    long lastAccess;

    BasicBitmapCache$AccessParams(BasicBitmapCache owner, byte unused) {
        this.owner = owner;
    }
}
