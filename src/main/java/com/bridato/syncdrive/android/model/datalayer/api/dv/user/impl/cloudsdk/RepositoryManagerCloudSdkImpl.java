/*
 * Reports the repositories that the current authentication gives access to, and checks that the
 * configured default repository is among them. Both entry points use one private loader that walks
 * the SDK's access infos and creates one RepositoryItem per entry, named after it. The public list
 * also requests each repository's storage info to fill in used space, while the default check
 * skips that request and compares names only.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.RepositoryItem;
import com.bridato.syncdrive.android.model.util.RepositoryHelper;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryStorageManager;
import com.minonia.util.Log;

import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.commons.lang.NotImplementedException;

public class RepositoryManagerCloudSdkImpl implements
		RepositoryManager {
	private final Log log;
	private final ApiConfigManager apiConfigManager;

    @Inject
    public RepositoryManagerCloudSdkImpl(Log log, ApiConfigManager apiConfigManager)
	{
		this.log = log;
		this.apiConfigManager = apiConfigManager;
	}


    @Override
    public final ArrayList<RepositoryItem> getRepositories()
    {
        return loadRepositories(false);
    }


    /**
     * Passing true skips the storage-info request, so the items carry only a name.
     */
    private ArrayList<RepositoryItem> loadRepositories(boolean onlyActive)
    {
        ArrayList<RepositoryItem> repositories = new ArrayList<RepositoryItem>();

        CloudSDK cloudSDK = CloudSDK.getInstance();

        for (IAccessInfo repo : cloudSDK.getAuthenticationManager().getAuthenticationInfo().getAccessInfos())
        {
            final RepositoryItem item = new RepositoryItem();
            item.setName(repo.getName());

            // the used size is filled in asynchronously
            if ( !onlyActive )
            {
                try
                {
                    IPDRepositoryStorageManager repositoryManager =
                            (IPDRepositoryStorageManager) cloudSDK.getPDStorageManager(null, EDataClassKey.REPOSITORY);

                    // The key is built from the access entry's id, while the item is named from
                    // its name.
                    IPDRepositoryKey repoKey = repositoryManager.createKey(repo.getId());

                    // Storage info is requested from this repository's FILE data class manager.
                    cloudSDK.getPDStorageManager(repoKey, EDataClassKey.FILE).getInfo(new IPDStorageManager.IPDStorageInfoCallback()
                    {
                        @Override
                        public void onEnd( IPDStorageInfo storageInfo )
                        {
                            // Used space is total minus available: a total of 100 with 30
                            // available gives a size of 70.
                            item.setSize( storageInfo.getTotal() - storageInfo.getAvailable() );
                        }

                        // An error reported here, or a CloudSDKException thrown below, leaves the
                        // item's size unset, and the item is still listed.
                        @Override
                        public void onError( PDStorageManagerException error )
                        {
                        }
                    });
                }
                catch (CloudSDKException e)
                {
                }

            }
            repositories.add(item);
        }
        return repositories;
    }


    /**
     * Compares the configured default name with each repository name, ignoring case, and stops at
     * the first match; when none matches it prepares a query for that name before throwing.
     */
    @Override
    public final void loadRepositories(RepositoryHelper helper)
    {
        boolean defaultRepositoryFound = false;
        log.d("RepositoryManagerCloudSdkImpl", "(2/3) checking if default repository found");
        for (RepositoryItem rep : loadRepositories(true))
        {
            if (rep.getName().equalsIgnoreCase(apiConfigManager.getDefaultRepositoryName()))
            {
                log.d("RepositoryManagerCloudSdkImpl", "found the default repository : " + rep.getName());
                defaultRepositoryFound = true;
                break;
            }
        }

        if (!defaultRepositoryFound) {
            log.d("RepositoryManagerCloudSdkImpl", "(3/3)default repository not found creating it");
            ItemRepositoryQuery query = new ItemRepositoryQuery();
            query.setRepositoryName(apiConfigManager.getDefaultRepositoryName());
            RepositoryItem defaultRep = new RepositoryItem();
            defaultRep.setName(query.getRepositoryName());
            query.setRepository(defaultRep);
            // creating a repository is not supported here
            throw new NotImplementedException();
        }
    }
}
