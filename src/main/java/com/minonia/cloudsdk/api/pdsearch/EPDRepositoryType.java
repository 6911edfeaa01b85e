package com.minonia.cloudsdk.api.pdsearch;

/**
 * Used for storage type selection to use as source of search. The "ALL" constant allows to search into all accessible storages.
 *
 */
public enum EPDRepositoryType {
	/** Use standard storages. */
	STANDARD,
	
	/** Use groupspace storages. */
	GROUPSPACE,

	/** Use all repositories storages. */
	ALL;
}
