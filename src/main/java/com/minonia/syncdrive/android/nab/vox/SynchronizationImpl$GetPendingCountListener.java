/*
 * Turns the sync launcher's pending-count report into one OperationResult and passes it to the
 * owning SynchronizationImpl's finish. The constructor registers the listener and unregister
 * removes it. The count is written into the shared syncInformations object that
 * retrieveSyncInformations creates, and that object is sent under the "nab_sync_informations"
 * extra.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.HashMap;
import java.util.Map;

class SynchronizationImpl$GetPendingCountListener extends BSDKAccessImpl$CoreServiceListener implements
		SyncObserver {
	public SynchronizationImpl$GetPendingCountListener(SynchronizationImpl sync) {
		super(sync);
		this.synchronizationImpl = sync;

		// A registration failure is dropped, so the listener still exists even if no event can
		// reach it.
		try {
			new StringBuilder("register GetPendingCountListener: ").append(this);
			synchronizationImpl.sdkAccess.getSyncLauncher().registerSyncObserver(this);
		} catch (SyncException e) {
		}

	}

	@Override
	public final void unregister() {
		try {
			new StringBuilder("unregister GetPendingCountListener: ").append(this);
			synchronizationImpl.sdkAccess.getSyncLauncher().unregisterSyncObserver(this);
		} catch (SyncException e) {
		}
	}

	@Override
	public void onSyncState(SyncState state,
			Map<SyncStateKey, Object> infos) {
		// Other states are ignored; only GET_PENDING_COUNT ends the operation.
		if (state == SyncState.GET_PENDING_COUNT) {
			OperationResult res = new OperationResult();
			// Code 3 stays unless the count key, syncInformations and a non-null count are all
			// present, and finish is called with 3 in every other case.
			res.setResultCode(3);
			if (infos != null) {
				if (infos.containsKey(SyncStateKey.PENDING_COUNT)
						&& synchronizationImpl.syncInformations != null) {
					Long countL = (Long) infos
							.get(SyncStateKey.PENDING_COUNT);
					if (countL != null) {
						// intValue keeps only the low 32 bits of the Long; for example, 2^32 + 5
						// becomes 5.
						int count = countL.intValue();
						synchronizationImpl.syncInformations.setPendingCount(count);
						res.setResultCode(0);
						Map<String, Object> extras = new HashMap<String, Object>();
						extras.put("nab_sync_informations", synchronizationImpl.syncInformations);
						res.setExtras(extras);
						new StringBuilder("onSyncState - GET_PENDING_COUNT : ")
								.append(countL.intValue());
					}
				}
			}
			synchronizationImpl.finish(res);
		}
	}

	final SynchronizationImpl synchronizationImpl;
}
