/*
 * Wraps the non-sync RepositoryManager so that the repository list is read from VaultCache when
 * the cache is enabled, while loading repositories always runs through the delegate.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.RepositoryItem;
import com.bridato.syncdrive.android.model.util.RepositoryHelper;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

public class RepositoryManagerSyncImpl implements RepositoryManager {

    private final RepositoryManager delegate;
    private final VaultCache vaultCache;
    private final ApiConfigManager apiConfigManager;

    @Inject
    public RepositoryManagerSyncImpl(@Named("non-sync") final RepositoryManager delegate, final VaultCache vaultCache,
                                     final ApiConfigManager apiConfigManager) {
        this.delegate = delegate;
        this.vaultCache = vaultCache;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final void loadRepositories(final RepositoryHelper helper) throws ModelException {
        // Loading goes to the delegate whatever the cache flag says.
        delegate.loadRepositories(helper);
    }

    @Override
    public final ArrayList<RepositoryItem> getRepositories() throws ModelException {
        // The flag is read on each call, so the source of the list can switch between calls
        // without a reload.
        return apiConfigManager.isVaultCacheEnabled()? vaultCache.getRepositories() : delegate.getRepositories();
    }
}
