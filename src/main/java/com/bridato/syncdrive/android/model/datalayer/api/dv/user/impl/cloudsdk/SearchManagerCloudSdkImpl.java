/*
 * Runs a search through the SDK's search manager and turns the returned items into a SearchResult
 * of file nodes. search builds the SDK sort string from the request's sort field and type and
 * starts the search with a SearchCallback. Afterwards it either throws the error that callback
 * recorded or returns its result. searchFolder is the same call with no query, and the detailed
 * and summary searches throw NotImplementedException.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SummaryResultHolder;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager;
import com.minonia.cloudsdk.api.pdsearch.PDSearchManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang.NotImplementedException;

public class SearchManagerCloudSdkImpl implements SearchManager {
	private final Log log;
	
	private static final String COMMA = ",";

	@Inject
    public SearchManagerCloudSdkImpl(Log log)
	{
		this.log = log;
	}

	@Override
	public final SearchResult search(ItemRepositoryQuery query, FolderDetailQueryParameters parameters)
			throws ModelException {

		String filter = parameters.getFilter();
		String sortField = null;

		if (parameters.getSort() != null && parameters.getSort().getField() != null) {
			sortField = parameters.getSort().getField();
			// Uses the same sort encoding as folder listing: "name,size" with types "asc,desc"
			// becomes "name+asc,size+desc". Each field needs a sort type at the same index, and a
			// single field passes through unchanged.
			if (sortField.indexOf(COMMA) > 0) {
				String[] field = sortField.split(COMMA);
				String[] sortType = parameters.getSort().getSortType()
						.split(COMMA);
				StringBuilder sb = new StringBuilder();
				int count = 0;
				for (String fields : field) {
					sb.append(fields).append("+").append(sortType[count++])
							.append(",");
				}
				String SortStr = sb.toString();
				SortStr = SortStr.substring(0, SortStr.lastIndexOf(COMMA));
				sortField = SortStr;
			}
		}

		int pageNumber = parameters.getPage();
		// The count is the page size handed to the SDK.
		int pageSize = parameters.getCount();

		{
			CloudSDK cloudSDK = CloudSDK.getInstance();

			// start search
			IPDSearchManager searchManager = cloudSDK.getPDSearchManager();

			// If neither callback method has run when search returns, both fields are null and
			// null is returned.
			SearchCallback callback = new SearchCallback();
			searchManager.search(filter, sortField, pageSize, null,
					callback);

			// errors reported to the callback are rethrown here
			if (callback.error != null)
				throw new ModelException(callback.error);
			else
				return callback.result;

		}

	}

	/**
	 * Keeps the search outcome in fields that search reads back: result on success, and error on
	 * an SDK error or a failed page read.
	 */
	private class SearchCallback extends PDItemToNodeMapper implements
			IPDSearchManager.IPDSearchCallback {
		SearchResult result;
		Exception error;

		@Override
		public void onError(PDSearchManagerException exception) {
			this.error = exception;
		}

		@Override
		public void onSuccess(IPaginatedList resultList) {

			List<FileNode> nodeList = new ArrayList<FileNode>();
			List<IPDItem> itemList = null;
			try {

			try {
				itemList = this.collectItems(resultList);
			} catch (CloudSDKException e) {
				this.error = e;
				// The early return still runs the finally block, so the page is closed and result
				// stays null.
				return;
			}

			for (IPDItem item : itemList) {
				// Every hit is cast to IPDFileItem, so the search must yield files only.
				IPDFileItem fileItem = (IPDFileItem) item;

				FileNode node = toFileNode(fileItem);
				nodeList.add(node);
			}

			result = new SearchResult();
			result.setFileNodes(nodeList);
			// The total equals the number of nodes mapped from this result list.
			result.setTotalCount(nodeList.size());

			} finally {
				// The page is closed once mapping has finished or failed.
				this.closePage(resultList);
			}
		}

	}

	@Override
	public final SearchResult searchFolder(FolderDetailQueryParameters parameters)
			throws ModelException {
		return search(null, parameters);
	}

	@Override
	public final SearchResult searchWithDetails(ItemRepositoryQuery query,
			FolderDetailQueryParameters parameters)
	{
		throw new NotImplementedException();
	}

	@Override
	public final SummaryResultHolder searchSummary(ItemRepositoryQuery query, SearchQueryParameters searchQueryParameters)
	{
		throw new NotImplementedException();
	}

}
