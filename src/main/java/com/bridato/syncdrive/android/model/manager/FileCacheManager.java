/*
 * Declares a store of FileCacheInfo records, looked up by client href, with calls to add, remove
 * and clear them.
 */
package com.bridato.syncdrive.android.model.manager;

import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;

/**
 * Implemented by FileCacheManagerImpl.
 */
public interface FileCacheManager {

    void clear();

    FileCacheInfo getFileCacheInfo(String clientHref);

    void addFileCacheInfo(FileCacheInfo info);

    FileCacheInfo removeFileCacheInfo(FileCacheInfo info);
}
