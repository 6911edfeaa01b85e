package com.minonia.storage.factory;

import android.os.StatFs;

/**
 * Instances of this interface may be used to create new {@link StatFs}s.
 */
public interface StatFsFactory {
    StatFs create(String path);

    StatFs createStatFs(String path);
}
