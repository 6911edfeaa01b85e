/*
 * Declares search operations. A summary search returns a SummaryResultHolder. A folder search
 * takes only folder parameters. Repository-scoped searches, with and without details, return a
 * SearchResult. Every method can throw ModelException, so callers handle failure the same way for
 * each.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SummaryResultHolder;

public interface SearchManager {
	SummaryResultHolder searchSummary(ItemRepositoryQuery itemRepositoryQuery, SearchQueryParameters searchQueryParameters)
			throws ModelException;
	
	SearchResult searchFolder(FolderDetailQueryParameters folderDetailQueryParameters)
			throws ModelException;
	
	SearchResult search(ItemRepositoryQuery itemRepositoryQuery, FolderDetailQueryParameters folderDetailQueryParameters)
			throws ModelException;
	SearchResult searchWithDetails(ItemRepositoryQuery itemRepositoryQuery, FolderDetailQueryParameters folderDetailQueryParameters)
			throws ModelException;

}
