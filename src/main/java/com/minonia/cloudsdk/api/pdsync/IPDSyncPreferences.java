package com.minonia.cloudsdk.api.pdsync;

import com.minonia.cloudsdk.api.IPDPreferences;

/**
 * Interface providing user synchronization preferences on the cloud API side
 *
 */
public interface IPDSyncPreferences extends IPDPreferences
{
	
	/**
	 * Whether synchronization runs automatically for this data type.
	 */
	public boolean isAutoSync();
	
	public void setAutoSync( boolean bAutoSync );
	
}
