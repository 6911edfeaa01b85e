/*
 * Wraps the non-sync RemoteFolderManager so that folder listings of non-shared items come from
 * VaultCache when the cache is enabled. Creating and deleting folders always go to the delegate,
 * and this class never writes to the cache.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.DeleteQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;

import javax.inject.Inject;
import javax.inject.Named;

public class RemoteFolderManagerSyncImpl implements RemoteFolderManager {

    private final RemoteFolderManager delegate;
    private final VaultCache vaultCache;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public RemoteFolderManagerSyncImpl(@Named("non-sync") final RemoteFolderManager delegate, final VaultCache vaultCache,
                                       final ApiConfigManager apiConfigManager) {
        this.delegate = delegate;
        this.vaultCache = vaultCache;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final FolderNode createFolder(ItemRepositoryQuery itemQuery, FolderItem folderItem) throws ModelException {
        // Goes only to the delegate; VaultCache is not told about the new folder here.
        return delegate.createFolder(itemQuery, folderItem);
    }

    @Override
    public final FolderNode listFolder(final ItemRepositoryQuery itemQuery,
                                          final FolderDetailQueryParameters detailQueryParam)
            throws ModelException {
        // The cache flag is tested first, so detailQueryParam is dereferenced only when the cache
        // is on, and it must then be non-null. Shared items are always listed by the delegate.
        if (apiConfigManager.isVaultCacheEnabled() && !detailQueryParam.isShareItem()) {
            Object[] objects = new Object[2];
            objects[0] = itemQuery != null ? itemQuery.getRepositoryName() : "null";
            objects[1] = detailQueryParam;
            return vaultCache.listFolder(itemQuery, detailQueryParam);
        }
        return delegate.listFolder(itemQuery,detailQueryParam);
    }

    @Override
    public final void deleteFolder(ItemRepositoryQuery itemQuery, DeleteQueryParameters detailQueryParam)
            throws ModelException {
        // Deletion likewise goes only to the delegate and leaves VaultCache untouched here.
        delegate.deleteFolder(itemQuery,detailQueryParam);
    }
}
