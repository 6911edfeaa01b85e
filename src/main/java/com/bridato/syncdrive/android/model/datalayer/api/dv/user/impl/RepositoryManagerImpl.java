/*
 * Lists the user's repositories, makes sure a default repository exists, and creates it when it is
 * missing. Each remote call builds an operation from the operation factory, runs it through the
 * executor's retry method with a fresh callback, and reads the outcome from the callback's
 * response. A null response yields a null result rather than an error. Vault repositories are
 * converted into RepositoryItem objects carrying name, type, total usage and client attributes,
 * and any exception or other throwable becomes an err_io ModelException.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import com.bridato.lcc.dv.DVOperationFactory;
import com.bridato.lcc.dv.model.Attribute;
import com.bridato.lcc.dv.model.Repositories;
import com.bridato.lcc.dv.model.Repository;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.RepositoryItem;
import com.bridato.syncdrive.android.model.util.RepositoryHelper;
import com.bridato.syncdrive.android.model.util.sync.dv.DvOperationExecutor;
import com.bridato.syncdrive.android.model.util.sync.dv.DvOperationExecutor$VaultLCCCallback;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Vector;

import javax.inject.Inject;
import javax.inject.Named;

public class RepositoryManagerImpl implements RepositoryManager {

    private final Log log;

    private final DVOperationFactory operationFactory;

    private final DvOperationExecutor operationExecutor;

    /**
     * When true, new repositories get a DeviceType attribute of SYNC and a devicedisplayname
     * attribute taken from the query.
     */
    final boolean useAttributes;

    private final ApiConfigManager apiConfigManager;

    @Inject
    public RepositoryManagerImpl(Log log, DVOperationFactory operationFactory,
            DvOperationExecutor dvOperationExecutor, ApiConfigManager apiConfigManager,
            @Named("useAttributesForRepoCreation") boolean useAttributesForRepoCreation) {
        this.log = log;
        useAttributes = useAttributesForRepoCreation;
        // the injected operation factory is used as it is (its create methods are final)
        this.operationFactory = operationFactory;
        operationExecutor = dvOperationExecutor;
        this.apiConfigManager = apiConfigManager;
    }

    /**
     * Creates the repository named in the query and returns it converted, or returns null when the
     * callback received no response.
     */
    private RepositoryItem addRepository(ItemRepositoryQuery repo) throws ModelException {
        DvOperationExecutor$VaultLCCCallback callback = new DvOperationExecutor$VaultLCCCallback();
        Repository result = null;
        try {
            Repository repository = new Repository();
            repository.setName(repo.getName());

            Vector<Attribute> clientAttributes = repository.getClientAttributes();
            if (useAttributes) {
                Attribute attribute = new Attribute();
                attribute.setName("DeviceType");
                attribute.setElementText("SYNC");
                clientAttributes.addElement(attribute);

                Attribute attribute1 = new Attribute();
                attribute1.setName("devicedisplayname");
                attribute1.setElementText(repo.getDisplayName());
                clientAttributes.addElement(attribute1);
            }

            operationExecutor.executeWithRetry(operationFactory, callback,
                    operationFactory.createAddRepositoryOperation(repository, null, callback));

            if (callback.response != null) {
                result = (Repository) callback.response.getResult();
                return toRepositoryItem(result);
            }
        } catch (Exception e) {
            throw new ModelException("err_io", e);
        } catch (Throwable e) {
            throw new ModelException("err_io", e.getMessage());
        }
        return null;
    }

    @Override
    public final ArrayList<RepositoryItem> getRepositories() throws ModelException {
        ArrayList<RepositoryItem> result = null;
        DvOperationExecutor$VaultLCCCallback callback = new DvOperationExecutor$VaultLCCCallback();
        try {
            operationExecutor.executeWithRetry(operationFactory, callback,
                    operationFactory.createGetRepositoriesOperation(null, callback));
            // Without a callback response the method returns null, not an empty list.
            if (callback.response != null) {
                result = new ArrayList<>();
                Repositories repositories = (Repositories) callback.response.getResult();
                for (int i = 0; i < repositories.getRepositories().size(); i++) {
                    Repository vaultRepo = (Repository) repositories.getRepositories().get(i);
                    result.add(toRepositoryItem(vaultRepo));
                }
            }
        } catch (Exception e) {
            throw new ModelException("err_io", e);
        } catch (Throwable e) {
            throw new ModelException("err_io", e.getMessage());
        }
        return result;
    }

    /**
     * Creates the default repository unless one with the same name, compared ignoring case,
     * already exists; a null repository list counts as none. For example, an existing repository
     * named Sync satisfies a default name of sync. The new repository carries a devicedisplayname
     * attribute produced by the helper.
     */
    @Override
    public final void loadRepositories(RepositoryHelper repositoryHelper) throws ModelException {
        ArrayList<RepositoryItem> repolist = getRepositories();
        boolean flag = false;
        if (repolist != null) {
            for (RepositoryItem item : repolist) {
                if (item.getName().equalsIgnoreCase(
                        apiConfigManager.getDefaultRepositoryName())) {
                    flag = true;
                    break;
                }
            }
        }
        if (!flag) {
            ItemRepositoryQuery query = new ItemRepositoryQuery();
            RepositoryItem defaultRepository = new RepositoryItem();
            defaultRepository.setName(apiConfigManager.getDefaultRepositoryName());
            defaultRepository.putAttribute("devicedisplayname", repositoryHelper.mapToDisplayName(defaultRepository.getName()));
            query.setRepository(defaultRepository);
            addRepository(query);
        }
    }

    private static RepositoryItem toRepositoryItem(
            com.bridato.lcc.dv.model.Repository repository) {
        RepositoryItem item = new RepositoryItem();
        item.setName(repository.getName());
        item.setContentType(repository.getType());
        // The item's size is the repository's total usage.
        item.setSize(repository.getTotalUsage().longValue());

        Vector<Attribute> vector = repository.getClientAttributes();
        for (int i = 0; i < vector.size(); i++) {
            Attribute entry = vector.get(i);
            item.putAttribute(entry.getName(), entry.getElementText());
        }

        return item;
    }
}
