/*
 * Wraps the non-sync RemoteFolderManagerEx so that fetchFolder is served from VaultCache whenever
 * the cache is enabled and from the delegate otherwise, with the flag checked on each call.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.RemoteFolderManagerEx;

import javax.inject.Inject;
import javax.inject.Named;

public class RemoteFolderManagerExSyncImpl implements RemoteFolderManagerEx {

    private final RemoteFolderManagerEx delegate;
    /**
     * The cache consulted by fetchFolder; the other wrappers in this package are also built on
     * VaultCache.
     */
    private final VaultCache vaultCache;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public RemoteFolderManagerExSyncImpl(@Named("non-sync") final RemoteFolderManagerEx delegate, final VaultCache vaultCache,
                                         final ApiConfigManager apiConfigManager) {
        this.delegate = delegate;
        this.vaultCache = vaultCache;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final FolderNode fetchFolder(final ItemRepositoryQuery itemQuery,
                                                  final FolderDetailQueryParameters detailQueryParam)
            throws ModelException {
        // Unlike listFolder in RemoteFolderManagerSyncImpl, shared items are not excluded. With
        // the cache on, every request goes to VaultCache, even one with a null itemQuery.
        if (apiConfigManager.isVaultCacheEnabled()) {
            Object[] objects = new Object[2];
            objects[0] = itemQuery != null ? itemQuery.getRepositoryName() : "null";
            objects[1] = detailQueryParam;
            // The cache receives the query and parameters exactly as given, and nothing on this
            // path is sent to the delegate.
            return vaultCache.listFolder(itemQuery, detailQueryParam);
        }
        return delegate.fetchFolder(itemQuery,detailQueryParam);
    }
}
