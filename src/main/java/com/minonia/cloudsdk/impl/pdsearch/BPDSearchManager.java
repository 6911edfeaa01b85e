/*
 * Abstract base for search managers over media keys and items. init is final and only delegates to
 * BPDManager. startSearch wraps the callback in a search operation thread and passes it, with the
 * task, to startOperation.
 */
package com.minonia.cloudsdk.impl.pdsearch;

import android.content.Context;

import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.BPDManager;

public abstract class BPDSearchManager<K extends IPDMediaKey, T extends IPDMediaItem<K>> extends BPDManager<K, T> implements IPDSearchManager {

	public BPDSearchManager() {
		super();
	}
	
	@Override
	protected final void init(final Context context, final String gsmTokenIn) {
		super.init(context, gsmTokenIn);
	}
	
	protected final String startSearch(final EPDOperationType operation, final IPDSearchManager.IPDSearchCallback searchCallback, final BPDManager.OperationTask task) {
		BPDSearchManager$PDSearchOperationThread opThread = new BPDSearchManager$PDSearchOperationThread(operation, task, searchCallback);
		// Returns whatever string startOperation gives for this task and thread.
		return startOperation(task, opThread);
	}

	
}
