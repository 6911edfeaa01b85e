/*
 * Routes each of the four search operations to VaultCache when the cache is enabled and to the
 * non-sync SearchManager otherwise, checking the flag on every call. Three of them map onto
 * vaultCache.search, and the summary maps onto vaultCache.summarize.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SummaryResultHolder;

import javax.inject.Inject;
import javax.inject.Named;

public class SearchManagerSyncImpl implements SearchManager {
    private final SearchManager delegate;
    private final VaultCache vaultCache;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public SearchManagerSyncImpl(@Named("non-sync") final SearchManager delegate, final VaultCache vaultCache, final ApiConfigManager apiConfigManager) {
        this.delegate = delegate;
        this.vaultCache = vaultCache;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final SearchResult search(final ItemRepositoryQuery itemQuery, final FolderDetailQueryParameters detailQueryParam) throws ModelException {
        // With the cache on, search and searchWithDetails make the same cache call with the same
        // arguments; they differ only on the delegate path.
        return apiConfigManager.isVaultCacheEnabled() ? vaultCache.search(itemQuery, detailQueryParam) : delegate.search(itemQuery, detailQueryParam);
    }

    @Override
    public final SummaryResultHolder searchSummary(final ItemRepositoryQuery itemQuery, final SearchQueryParameters searchQueryParam) throws ModelException {
        // Summaries use the cache's summarize method with the search parameters as given.
        return apiConfigManager.isVaultCacheEnabled() ? vaultCache.summarize(itemQuery, searchQueryParam) : delegate.searchSummary(itemQuery, searchQueryParam);
    }

    @Override
    public final SearchResult searchFolder(final FolderDetailQueryParameters detailQueryParam) throws ModelException {
        // There is no repository query here, so the cache search receives null for itemQuery and
        // only detailQueryParam.
        return apiConfigManager.isVaultCacheEnabled() ? vaultCache.search(null, detailQueryParam) : delegate.searchFolder(detailQueryParam);
    }

    @Override
    public final SearchResult searchWithDetails(final ItemRepositoryQuery itemQuery, final FolderDetailQueryParameters detailQueryParam) throws ModelException {
        if (apiConfigManager.isVaultCacheEnabled()) {
            Object[] objects = new Object[2];
            objects[0] = itemQuery != null ? itemQuery.getRepositoryName() : "null";
            objects[1] = detailQueryParam;
            return vaultCache.search(itemQuery, detailQueryParam);
        }
        return delegate.searchWithDetails(itemQuery,detailQueryParam);
    }
}
