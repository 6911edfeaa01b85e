/*
 * Waits for the user directory to report the outcome of a push-token request and turns it into an
 * OperationResult for RemoteAccessImpl. It ignores every state except SET_PUSH_TOKEN. On that
 * state it detaches itself and, if an observer is still pending, hands deliverResult code 0 with
 * the response value, or code 3 for any other return code.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.Map;

class RemoteAccessImpl$PushTokenListener extends CoreServiceListener implements UserDirectoryObserver {
	final RemoteAccessImpl remoteAccess;
	public RemoteAccessImpl$PushTokenListener (RemoteAccessImpl remoteAccessImpl) {
		super(remoteAccessImpl.log, remoteAccessImpl.sdkAccess);
		remoteAccess=remoteAccessImpl;
		registerObserver2(this);
	}
		/** {@inheritDoc} */
	@Override
	public void onUserState(UserState state, Map<UserStateKey, Object> extras) {
		remoteAccess.log.d(RemoteAccessImpl.TAG, "onUserState, state = " + state);
		if (state == UserState.SET_PUSH_TOKEN) {
			try {
				// Detaching on the first matching state makes the listener one-shot; a failure
				// here is only logged and the result is still delivered.
				remoteAccess.sdkAccess.getUserDirectory().unregisterObserver(this);
			} catch (UserDirectoryException e) {
				remoteAccess.log.d(RemoteAccessImpl.TAG, "PushTokenListener, error = " + e);
			}

			if (remoteAccess.observer != null) {
				UserDirectoryRetCode error = (UserDirectoryRetCode) extras
				        .get(UserStateKey.ERROR_CODE);
				OperationResult r = new OperationResult();
				if (error.equals(UserDirectoryRetCode.NO_ERROR)) {
					r.setResultCode(0);
					r.setData(extras.get(UserStateKey.RESPONSE_VALUE));
				} else {
					remoteAccess.log.d(RemoteAccessImpl.TAG,
					        "PushTokenListener, error = " + error);
					r.setResultCode(3);
				}
				remoteAccess.deliverResult(r);
			}
		}
	}

}
