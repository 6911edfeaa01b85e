package com.minonia.cloudsdk.api.pdsearch;

import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> This class represents search options. It contains the repositories where to search and a limit of results.
 * 
 */
public class PDSearchOption {

	/**
	 * Repositories where to search.
	 */
	private List<IPDRepositoryKey> mListRepositories = new ArrayList<IPDRepositoryKey>();

	/**
	 * Limit of results.
	 */
	private Integer mLimit = null;

	/**
	 * Returns the list of repository where to search.
	 * @return the list
	 */
	public List<IPDRepositoryKey> getRepositories() {
		// Returns the live list, not a copy; it is null after setListRepositories(null).
		return mListRepositories;
	}

	/**
	 * Set list of repository where to search.
	 * @param listStorages the list
	 */
	public void setListRepositories(List<IPDRepositoryKey> listStorages) {
		// Keeps the caller's list itself; passing null turns add and remove into no-ops.
		mListRepositories = listStorages;
	}

	/**
	 * Add a repository to search.
	 * @param listStorage the item to add
	 */
	public void addRepository(IPDRepositoryKey listStorage) {
		// Ignores null keys and keys already present by equals, so the list holds no duplicates.
		if(listStorage != null && mListRepositories != null && !mListRepositories.contains(listStorage)) {
			mListRepositories.add(listStorage);
		}
	}

	/**
	 * Remove a repository from the list.
	 * @param listStorage the item to remove
	 */
	public void removeRepository(IPDRepositoryKey listStorage) {
		if(listStorage != null && mListRepositories != null && mListRepositories.contains(listStorage)) {
			mListRepositories.remove(listStorage);
		}
	}


	/**
	 * Set the limit number of items.
	 * @param limit the maximum
	 */
	public void setLimit(int limit) {
		// Boxed so getLimit returns null until a limit is set.
		mLimit = new Integer(limit);
	}

	/**
	 * Returns the limit number originally set.
	 * @return the maximum
	 */
	public Integer getLimit() {
		return mLimit;
	}
}
