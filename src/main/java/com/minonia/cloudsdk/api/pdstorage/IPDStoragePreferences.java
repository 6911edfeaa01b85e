package com.minonia.cloudsdk.api.pdstorage;

import com.minonia.cloudsdk.api.IPDPreferences;

/**
 * Preference definition dedicated to storage service.
 * 
 */
public interface IPDStoragePreferences extends IPDPreferences {
	/**
	 * @return true when auto upload is enabled
	 */
	boolean isAutoUpload();

	/**
	 * @param enable upload
	 */
	void setAutoUpload(boolean enable);
	
}
