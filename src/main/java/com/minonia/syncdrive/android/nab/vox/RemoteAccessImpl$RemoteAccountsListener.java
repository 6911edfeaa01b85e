/*
 * Waits for the user directory to report the list of remote accounts and forwards it to
 * RemoteAccessImpl. On RETRIEVE_REMOTE_ACCOUNTS it unregisters itself. If an observer is pending,
 * it delivers code 0 with the accounts under the extras key nab_accounts, 7 on an authentication
 * error, or 3 on any other error.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.HashMap;
import java.util.Map;

class RemoteAccessImpl$RemoteAccountsListener extends CoreServiceListener implements UserDirectoryObserver {
	final RemoteAccessImpl remoteAccess;

	public RemoteAccessImpl$RemoteAccountsListener(RemoteAccessImpl remoteAccess) {
		super(remoteAccess.log, remoteAccess.sdkAccess);
		this.remoteAccess=remoteAccess;
		registerObserver2(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onUserState(UserState state,
	        Map<UserStateKey, Object> extras) {
		// Every state is logged, but only RETRIEVE_REMOTE_ACCOUNTS ends the wait; other states
		// leave the listener registered.
		remoteAccess.log.d(RemoteAccessImpl.TAG, "onUserState, state = " + state);
		if (state == UserState.RETRIEVE_REMOTE_ACCOUNTS) {
			try {
				remoteAccess.sdkAccess.getUserDirectory().unregisterObserver(this);
			} catch (UserDirectoryException e) {
				remoteAccess.log.d(RemoteAccessImpl.TAG, "Logout, error = " + e);
			}
			if (remoteAccess.observer != null) {
				UserDirectoryRetCode error = (UserDirectoryRetCode) extras
				        .get(UserStateKey.ERROR_CODE);
				OperationResult r = new OperationResult();
				if (error.equals(UserDirectoryRetCode.NO_ERROR)) {
					r.setResultCode(0);
					Map<String, Object> result = new HashMap<>();
					result.put("nab_accounts",
					        extras.get(UserStateKey.REMOTE_ACCOUNTS));
					// The accounts go into extras rather than data, so callers must read the
					// nab_accounts key.
					r.setExtras(result);
				} else {
					remoteAccess.log.d(RemoteAccessImpl.TAG, "Logout, error = " + error);
					if (error == UserDirectoryRetCode.ERROR_AUTHENTICATION) {
						r.setResultCode(7);
					} else {
						r.setResultCode(3);
					}
				}
				remoteAccess.deliverResult(r);
			}
		}
	}

}
