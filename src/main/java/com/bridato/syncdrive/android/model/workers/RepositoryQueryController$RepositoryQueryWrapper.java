/*
 * Builds a one-shot list of every repository the repository manager reports, for display and for
 * the list cache. The repositories are sorted by a comparator given the default repository name,
 * and the first one after sorting is flagged as the source. The finished container is cached when
 * the controller allows it, then marked final and stamped with the query's start item, end item
 * and uid. The result is null when the manager reports no repositories. The controller's
 * synchronous query path and its background task both call fetchLocalItems.
 */
package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryComparator;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.RepositoryItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.RepositoryDescriptionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RepositoryQueryController$RepositoryQueryWrapper
{
    /**
     * Supplies every collaborator the fetch needs: the repository manager provider, the config,
     * the detail formatter, the cache manager and the query mapper. The wrapper holds no other
     * state.
     */
    final RepositoryQueryController controller;

    RepositoryQueryController$RepositoryQueryWrapper(RepositoryQueryController controller)
    {
        this.controller = controller;
    }

    /**
     * params[0] must be a ListQueryDto, or the cast throws ClassCastException. A ModelException is
     * passed on to the caller.
     */
    protected final DescriptionContainer<DescriptionItem> fetchLocalItems(Object... params) throws ModelException
    {
        DescriptionContainer<DescriptionItem> info = null;
        ListQueryDto query = (ListQueryDto)params[0];

        // The provider is resolved again on each call rather than held.
        ArrayList<RepositoryItem> repositories = controller.repositoryManagerProvider.get().getRepositories();

        if(repositories != null && repositories.size() > 0)
        {
            // Collections.sort reorders the returned list in place, so the list's position decides
            // which repository becomes the source.
            Collections.sort(repositories, new RepositoryComparator(controller.apiConfigManager2.getDefaultRepositoryName()));
            info = new DescriptionContainer<>();
            List<DescriptionItem> itemList = new ArrayList<>();

            int index = 0;
            for(RepositoryItem item: repositories)
            {
                // Only the first repository after sorting is the source. With three repositories,
                // only index 0 gets true.
                boolean isSource = index == 0;
                // An empty name stands in when the item lacks the deviceDisplayName attribute.
                String deviceName = "";
                if(item.hasAttribute("deviceDisplayName"))
                {
                    deviceName = item.getAttribute("deviceDisplayName");
                }
                RepositoryDescriptionItem descriptionItem = new RepositoryDescriptionItem(
                        controller.detailFormatter,
                        item.getName(),
                        deviceName,
                        isSource);
                // Every repository item gets offline access disabled.
                descriptionItem.setOfflineAccessItemState( DescriptionItem.OfflineAccessItemState.DISABLED );
                itemList.add( descriptionItem);
                index++;
            }
            info.setTotalCount(repositories.size());
            info.setResultList( itemList);

            // The cache key is the folder detail parameters mapped from the same query. Caching
            // happens only when shouldUseCache approves the query.
            if ( controller.shouldUseCache( query))
            {
                controller.listCacheManager.putDescriptionContainer( controller.queryMapper.toFolderDetailQueryParameters( query), info );
            }
            info.setFinalContainer( true );
            info.setFirstContainer( false );
            info.setStartItem( query.getStartItem() );
            info.setEndItem( query.getEndItem() );
            // The query's hashCode ties the container to the query that produced it.
            info.setUid( query.hashCode() );
        }

        // Null when the manager returned null or an empty list.
        return info;
    }
}
