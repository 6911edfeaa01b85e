/*
 * Base for background restore tasks that gives subclasses two request builders, both tied to the
 * configured default repository. One is a bare repository query. The other is a paged
 * folder-detail query limited to image, video and audio content.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

public abstract class AbstractRestoreTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Supplies the default repository name for both builders and the OR operator used to join the
     * content-type terms.
     */
    protected final ApiConfigManager configManager;

    public AbstractRestoreTask(Log log, ApiConfigManager configManager) {
        super(log);
        this.configManager = configManager;
    }

    protected final ItemRepositoryQuery createRepositoryQuery() {
        ItemRepositoryQuery query = new ItemRepositoryQuery();
        query.setRepositoryName(this.configManager.getDefaultRepositoryName());
        return query;
    }

    /**
     * Each call returns a new object with a count of 100 per page, an ascending sort and a
     * three-term content-type search query. The page number is left unset, so callers must set it
     * before each request.
     */
    protected final FolderDetailQueryParameters buildFolderQueryParameters(int pageSize) {
        FolderDetailQueryParameters params = new FolderDetailQueryParameters();
        params.setRepoName(this.configManager.getDefaultRepositoryName());
        params.setCount(100);
        SortInfoDto sortInfo = new SortInfoDto();
        sortInfo.setField(" size");
        sortInfo.setSortType("asc");
        params.setSort(sortInfo);
        // The three content-type terms are joined by the configured OR operator, so the search
        // matches an item of any one of the three types.
        String query = String.format("%s%s%s%s%s", "contentType:image/*", this.configManager.getOrOperator(), "contentType:video/*", this.configManager.getOrOperator(), "contentType:audio/*");
        params.setSearchQuery(new SearchQueryItem(query));
        return params;
    }
}
