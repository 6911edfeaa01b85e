/*
 * Watches both the sync launcher and the user directory, and turns the progress of a started sync
 * into one OperationResult for SynchronizationImpl.finish. A START_SYNC error other than OK or
 * SYNC_ALREADY_STARTED, an unsuccessful END_SYNC, or SUSPENDED finishes right away. A successful
 * END_SYNC rebuilds syncInformations and returns, and onUserState finishes later when
 * RETRIEVE_STORAGE arrives. onUserState does nothing while syncInformations is null. Every path in
 * it clears that field before calling finish, so a later storage event is ignored.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncObserver;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.sync.launcher.SyncState;
import com.vallevel.api.sync.launcher.SyncStateKey;
import com.vallevel.api.userdirectory.Storage;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.HashMap;
import java.util.Map;

class SynchronizationImpl$SyncListener extends BSDKAccessImpl$CoreServiceListener implements SyncObserver,
		UserDirectoryObserver {

	public SynchronizationImpl$SyncListener(SynchronizationImpl sync) {
		super(sync);
		this.synchronizationImpl = sync;
		// Both registrations share one try block, so if the sync registration throws, the user
		// directory observer is never registered and the exception is dropped.
		try {
			new StringBuilder("register SyncListener: ").append(this);
			synchronizationImpl.sdkAccess.getSyncLauncher().registerSyncObserver(this);
			synchronizationImpl.sdkAccess.getUserDirectory().registerObserver(this);
		} catch (SyncException e) {
		} catch (UserDirectoryException e) {
		}

	}

	@Override
	public final void unregister() {
		try {
			new StringBuilder("unregister SyncListener: ").append(this);
			synchronizationImpl.sdkAccess.getSyncLauncher().unregisterSyncObserver(this);
			synchronizationImpl.sdkAccess.getUserDirectory().unregisterObserver(this);
		} catch (SyncException e) {
		} catch (UserDirectoryException e) {
		}
	}

	@Override
	public void onSyncState(SyncState state,
			Map<SyncStateKey, Object> infos) {
		new StringBuilder("onSyncState, state = ").append(state);

		// START_SYNC with OK or SYNC_ALREADY_STARTED sends nothing, which leaves the operation
		// open for END_SYNC or SUSPENDED.
		if (state == SyncState.START_SYNC) {
			if (infos != null && infos.containsKey(SyncStateKey.ERROR_CODE)) {
				SyncRetCode error = (SyncRetCode) infos
						.get(SyncStateKey.ERROR_CODE);
				if (error.equals(SyncRetCode.OK)) {

				} else if (error.equals(SyncRetCode.SYNC_ALREADY_STARTED)) {

				} else {
					// Error codes map as follows: TRANSFER_MODE_MISMATCH gives 6, INVALID_URL
					// gives 9, ROAMING_NOT_ALLOWED gives 10, and any other error gives 2.
					OperationResult res = new OperationResult();
					if (error.equals(SyncRetCode.TRANSFER_MODE_MISMATCH)) {
						new StringBuilder("Wifi only, error = ").append(error);
						res.setResultCode(6);
					} else if (error.equals(SyncRetCode.INVALID_URL)) {
						new StringBuilder("INVALID_URL, error = ").append(error);
						res.setResultCode(9);
					} else if (error
							.equals(SyncRetCode.ROAMING_NOT_ALLOWED)) {
						new StringBuilder("ROAMING_NOT_ALLOWED, error = ").append(error);
						res.setResultCode(10);
					} else {
						new StringBuilder("Network cannot start, error = ").append(error);
						res.setResultCode(2);
					}
					synchronizationImpl.finish(res);
				}
			}

		} else if (state == SyncState.END_SYNC) {

			// res stays null when ERROR_CODE is missing, when filling the history fails, or when
			// the code matches no branch below; the null check then falls back to 3.
			OperationResult res = null;

			if (infos != null && infos.containsKey(SyncStateKey.ERROR_CODE)) {

				SyncRetCode error = (SyncRetCode) infos
						.get(SyncStateKey.ERROR_CODE);
				if (error.equals(SyncRetCode.OK)
						|| error.equals(SyncRetCode.PARTIAL_OK)) {
					// If fillSyncHistoryInformations throws NabException, the exception is dropped
					// and control falls through to the default code 3.
					try {
						synchronizationImpl.syncInformations = new NabSyncInformations();
						synchronizationImpl.fillSyncHistoryInformations(synchronizationImpl.syncInformations,
								true);
						// the result is sent from onUserState once the storage is retrieved
						return;
					} catch (NabException e) {
					}
				} else if (error.equals(SyncRetCode.SERVER_OVER_QUOTA)) {
					res = new OperationResult();
					res.setResultCode(5);
				} else if (error.equals(SyncRetCode.TOKEN_EXPIRED)
						|| error.equals(SyncRetCode.BAD_AUTHENTICATION)) {
					res = new OperationResult();
					res.setResultCode(7);
				}
			}

			// A CANCELLED end, for example, reaches this point with res still null and finishes
			// with 3.
			if (res == null) {
				res = new OperationResult();
				res.setResultCode(3);
			}
			synchronizationImpl.finish(res);

		} else if (state == SyncState.SUSPENDED) {
			OperationResult res = new OperationResult();
			res.setResultCode(1);
			synchronizationImpl.finish(res);
		}

	}

	@Override
	public void onUserState(UserState state, Map<UserStateKey, Object> infos) {
		// Storage events count only after a successful END_SYNC or retrieveSyncInformations has
		// set syncInformations.
		if (synchronizationImpl.syncInformations != null) {
			new StringBuilder("onUserState, state = ").append(state);
			if (state == UserState.RETRIEVE_STORAGE) {
				Storage storage = null;
				if (infos != null
						&& infos.containsKey(UserStateKey.ERROR_CODE)) {
					UserDirectoryRetCode error = (UserDirectoryRetCode) infos
							.get(UserStateKey.ERROR_CODE);
					// storage may be null here; fillStorageInformations skips a null storage, so
					// the totals keep the values from the history fill.
					if (error == UserDirectoryRetCode.NO_ERROR) {
						storage = (Storage) infos
								.get(UserStateKey.STORAGE);
						if (synchronizationImpl.syncInformations != null) {
							OperationResult res = new OperationResult();
							res.setResultCode(0);
							synchronizationImpl.fillStorageInformations(synchronizationImpl.syncInformations,
									storage);

							Map<String, Object> extras = new HashMap<String, Object>();
							extras.put("nab_sync_informations", synchronizationImpl.syncInformations);
							res.setExtras(extras);

							// Clearing the field before finish means a repeated RETRIEVE_STORAGE
							// event fails the guard above.
							synchronizationImpl.syncInformations = null;
							synchronizationImpl.finish(res);
						}

					} else {
						// A storage error code ends the operation with code 1.
						synchronizationImpl.syncInformations = null;
						OperationResult res = new OperationResult();
						res.setResultCode(1);
						synchronizationImpl.finish(res);
						return;
					}
				} else {
					// A missing map or missing error code also ends with code 1.
					synchronizationImpl.syncInformations = null;
					OperationResult res = new OperationResult();
					res.setResultCode(1);
					synchronizationImpl.finish(res);
				}
			}
		}

	}

	final SynchronizationImpl synchronizationImpl;
}
