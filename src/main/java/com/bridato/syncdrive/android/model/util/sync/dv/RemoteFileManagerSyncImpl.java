/*
 * Wraps the non-sync RemoteFileManager and answers single-node lookups from VaultCache when the
 * cache is enabled, passing the other calls straight to the delegate. The cache flag is read on
 * each call, so changing it takes effect on the next lookup. Listing, content download, deletion,
 * favourites and status processing always reach the delegate, even with the cache on.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.bridato.syncdrive.android.model.transport.FileTask;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileContentInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FileRequestItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.DeleteQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FileDetailQueryParameters;
import com.bridato.syncdrive.android.model.manager.dto.FileCacheInfo;
import com.bridato.syncdrive.android.model.transport.FileTask.Callback;
import com.minonia.storage.file.Status;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class RemoteFileManagerSyncImpl implements RemoteFileManager {
    /**
     * The non-sync implementation that handles every call not answered from the cache.
     */
    private final RemoteFileManager delegate;
    private final VaultCache vaultCache;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public RemoteFileManagerSyncImpl(@Named("non-sync") final RemoteFileManager delegate,
                                     final VaultCache vaultCache,
                                     final ApiConfigManager apiConfigManager) {
        this.delegate = delegate;
        this.vaultCache = vaultCache;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final boolean isRunning() {
        return delegate.isRunning();
    }

    @Override
    public final void cancelTasks() {
        delegate.cancelTasks();
    }

    @Override
    public final List<FileNode> getFileNodes(ItemRepositoryQuery queryParam, FileRequestItem fileRequestItem,
                                             Status filter, String groupId, String nextPageIdentifier, boolean isShare)
            throws ModelException {
        // Listings are always fetched through the delegate, never from the cache.
        return delegate.getFileNodes(queryParam, fileRequestItem, filter, groupId, nextPageIdentifier, isShare);
    }

    @Override
    public final List<FileNode> getFileNodesByStatus(Status status, boolean myFiles) throws ModelException {
        return delegate.getFileNodesByStatus(status, myFiles);
    }

    @Override
    public final FileNode getFileNode(final ItemRepositoryQuery itemQuery,
                                      final FileDetailQueryParameters queryParam) throws ModelException {
        // Passes a null name, so the same cache rules as getFileNodeByName apply.
        return getFileNodeByName(itemQuery, queryParam, null);
    }

    @Override
    public final FileNode getFileNodeByName(final ItemRepositoryQuery itemQuery,
                                            final FileDetailQueryParameters queryParam,
                                            final String name) throws ModelException {
        // The cache is used only when it is enabled, the query is not for a shared item and a
        // repository name is present; android's TextUtils.isEmpty treats null and "" alike.
        // Otherwise the delegate serves the request.
        if (apiConfigManager.isVaultCacheEnabled() && !queryParam.isShareItem()
                && !TextUtils.isEmpty(itemQuery.getRepositoryName())) {
            // Only the first branch in the query parameters is searched, so the branch list must
            // hold at least one entry when the cache path is taken.
            return vaultCache.findNode(itemQuery.getRepositoryName(), queryParam.getListOfBranches().get(0), name);
        }
        return delegate.getFileNodeByName(itemQuery, queryParam, name);
    }

    @Override
    public final void clearCache() {
        delegate.clearCache();
    }

    @Override
    public final void release() {
        delegate.release();
    }

    @Override
    public final void processStatus(final Status status, final FileTask.Callback<Path> callback) {
        delegate.processStatus(status, callback);
    }

    @Override
    public final FileContentInfo getFileContent(FileDetailQueryParameters params,
                                                FileCacheInfo fileCacheInfo,
                                                long timeout,
                                                FileTask.Callback<Path> callback,
                                                Status status) throws ModelException {
        return delegate.getFileContent(params, fileCacheInfo, timeout, callback, status);
    }

    @Override
    public final void deleteFile(ItemRepositoryQuery repositoryQuery, DeleteQueryParameters deleteParams)
            throws ModelException {
        // Deletion goes only to the delegate; this class does not touch VaultCache here.
        delegate.deleteFile(repositoryQuery, deleteParams);
    }

    @Override
    public final boolean isCached(final long contentId) {
        return delegate.isCached(contentId);
    }

    @Override
    public final Boolean markFavorite(final long contentId, final boolean favFlag) throws ModelException {
        return delegate.markFavorite(contentId, favFlag);
    }

    @Override
    public final FileNode getFileNodeInfo(ItemRepositoryQuery query, FileDetailQueryParameters queryParam)
            throws ModelException {
        // Calls the delegate's getFileNode directly, so this lookup never uses the cache, unlike
        // getFileNode on this class.
        return delegate.getFileNode(query, queryParam);
    }
}
