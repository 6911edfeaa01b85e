package com.minonia.cloudsdk.api.pdstorage;

import java.util.Map;

/**
 * <p> This is a progress information. It provides the number of bytes
 * transferred since the start of the operation, the total bytes to transfer and other processing information
 * if needed.
 *
 */
public interface IPDStorageProgressInfo {
	
	/**
	 * Returns the amount already transferred.
	 * 
	 * @return the transfer size
	 */
	long getTransferred();

	/**
	 * Returns the total amount to transfer.
	 * 
	 * @return the transfer size
	 */
	long getTotal();
	
	/**
	 * Additional key informations for dedicated data.
	 * @return a map of keys
	 */
	Map<String, Object> getAdditionalInfo();
}
