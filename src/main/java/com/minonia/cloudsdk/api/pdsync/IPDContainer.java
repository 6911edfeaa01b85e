package com.minonia.cloudsdk.api.pdsync;

import java.util.List;

/**
 * A local container such as an account or calendar, described by id, display name, server class
 * path, writability and item count; child containers may be null when not available or supported.
 */
public interface IPDContainer
{
	/*
	 * Basic information about the container
	 */
	
	/**
	 * Returns the id of the local container
	 */
	public String getId();
	
	/**
	 * Returns the name of the container
	 */
	public String getName();
	
	/**
	 * Returns the name (class path) of the container as stored on the server
	 * @return the class path
	 */
	public String getType();
	
	/**
	 * Returns whether this container can be modified or not
	 */
	public boolean isReadWrite();
	
	/**
	 * Returns the number of items in this container
	 */
	public long getItemCount();
	
	/*
	 * Representation
	 */
	
	/**
	 * Returns the attributes to use for this container
	 * @return The attributes if they were set on construction or via {@link IPDSyncManager#getAccounts(com.minonia.cloudsdk.api.pdsync.EPDAccountFilter, boolean, com.minonia.cloudsdk.api.pdsync.IPDSyncManager.IPDAccountsCallback)}
	 * method (recommended), null otherwise
	 */
	public IPDContainerDisplayAttributes getDisplayAttributes();
	
	/*
	 * Hierarchy
	 */
	
	/**
	 * Returns list of its child container (if available and it is supported by recipient interface)
	 * @return list of its child containers (null if not available)
	 */
	public List<IPDContainer> getContainers();
}
