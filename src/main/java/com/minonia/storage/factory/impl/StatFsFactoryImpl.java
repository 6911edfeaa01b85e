package com.minonia.storage.factory.impl;

import android.os.StatFs;

import com.minonia.storage.factory.StatFsFactory;

/**
 * Instances of this class to create new {@link StatFs}s.
 */
public class StatFsFactoryImpl implements StatFsFactory {
    @Override
    public final StatFs create(String path) {
        return new StatFs(path);
    }

    @Override
    public final StatFs createStatFs(String path) {
        return new StatFs(path);
    }
}
