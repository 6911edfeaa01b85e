package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;

/**
 * Service dedicated to browsing containers: lists their content.
 * 
 */
public interface IPDBrowsableManager<K extends IPDKey, T extends IPDItem<K>> {

	/**
	 * Lists the content of a container.
	 *
	 * @param parent the identifier
	 * @param token set by server
	 * @param limit maximum number of items to return
	 * @param orderBy the order of returned items
	 * @param callback callback to get asynchronous return
	 *
	 * @return the request id generated for this operation.
	 * @throws PDBrowsableManagerException when SDK failed
	 */
	String retrieveContentList(K parent, String token, int limit, String orderBy, IPDBrowsableManager$IPDBrowsableCallback<K, T> callback) throws PDBrowsableManagerException;

	/**
	 * This lets you stop a current operation.
	 *
	 * @param requestId returned by the operation to stop
	 */
	void cancel(String requestId);
}
