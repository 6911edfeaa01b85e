/*
 * Operation thread for searches: it passes the operation and task to BPDOperationThread, with null
 * as the second argument, and keeps the search callback in a transient field.
 */
package com.minonia.cloudsdk.impl.pdsearch;

import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager;
import com.minonia.cloudsdk.impl.BPDManager;

/**
 * This class implements the operation to execute when a search is called.
 * 
 */
public class BPDSearchManager$PDSearchOperationThread extends BPDManager.BPDOperationThread {

	protected transient IPDSearchManager.IPDSearchCallback miPDSearchCallback;

	public BPDSearchManager$PDSearchOperationThread(EPDOperationType operation, BPDManager.OperationTask task, IPDSearchManager.IPDSearchCallback searchCallback) {
		super(operation, null, task);
		this.miPDSearchCallback = searchCallback;
	}
}
