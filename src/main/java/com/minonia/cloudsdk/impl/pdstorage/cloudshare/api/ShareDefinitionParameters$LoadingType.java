package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

/**
 * Use to specify what kind of loading should be happening.
 */
public enum ShareDefinitionParameters$LoadingType {

	/**
	 * We mark all data as dirty so that if their are any loaders around the
	 * data is refreshed immediately.
	 */
	MARK_ALL_DIRTY,

	/**
	 * We just load info from cache--part of the loading options for the form
	 * life cycle.
	 */
	CACHE_ONLY,

	/**
	 * Try to load the select number.
	 */
	RELOAD_CURRENT_PAGE_IF_REQUIRED;
}
