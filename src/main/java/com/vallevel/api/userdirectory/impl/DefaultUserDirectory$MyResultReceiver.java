/*
 * Receives the service's answer to the update-user-parameters command that
 * DefaultUserDirectory.onServiceStarted sends, and loads it into the directory. A bundle with
 * result code 1 carries the authentication state, the credentials and a marshalled storage, which
 * are copied into the directory's package-private fields before initialized is set. After any
 * result, once the directory is initialized, it calls onServiceStartedAndInitialized, which marks
 * the API ready and registers the broadcast receiver. The handler given to the constructor decides
 * the thread this runs on, and DefaultUserDirectory passes a main-looper handler.
 */
package com.vallevel.api.userdirectory.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.userdirectory.UserDirectoryManager;
import com.vallevel.service.userdirectory.UserStorage;
import com.vallevel.tools.ParcelableUtil;

public class DefaultUserDirectory$MyResultReceiver extends ResultReceiver {
	
	public DefaultUserDirectory$MyResultReceiver(DefaultUserDirectory a_directory,
			Handler handler) {
		super(handler);
		this.userDirectory = a_directory;
	}

	/**
	 * Directory whose package-private fields this receiver writes and whose notifyState and
	 * onServiceStartedAndInitialized it calls.
	 */
	final DefaultUserDirectory userDirectory;

	@Override
	protected void onReceiveResult(int resultCode, Bundle result) {
		if (DefaultUserDirectory.debug) {
			Log.d(CoreConfig.TAG,
					"DefaultUserDirectory - onReceiveResult - a_ResultCode = "
							+ resultCode);
		}
		// Result code 1 carries the authentication state
		if (resultCode == 1) {
			if (result != null) {
				UserDirectoryManager.AuthenticationState state = (UserDirectoryManager.AuthenticationState) result
						.getSerializable("authentication_state_param");
				// A missing or null state falls back to NONE, so toAuthenticationState never
				// receives null.
				if (state == null) {
					state = UserDirectoryManager.AuthenticationState.NONE;
				}
				this.userDirectory.authenticationState = UserDirectoryApiTools
						.toAuthenticationState(state);

				// Observers are told the state changed, with no info map. A failure here is only
				// logged, so the credentials and storage below are still copied.
				try {
					this.userDirectory.notifyState(UserState.NONE, null);
				} catch (UserDirectoryException e) {
					Log.e(CoreConfig.TAG,
							"DefaultUserDirectory - onReceive - error while sending NONE state.",
							e);
				}

				if (DefaultUserDirectory.debug) {
					Log.i(CoreConfig.TAG,
							"DefaultUserDirectory - onReceiveResult - Code RECEIVER_RESULT_CODE_AUTHENTICATION_STATE - State =  - Authentication State = "
									+ this.userDirectory.authenticationState);
				}

				// Keep the values given to setAuthentication while its answer is pending
				if (!this.userDirectory.setAuthenticationPending) {
					this.userDirectory.user._userName = result
							.getString("authentication_state_login");
					this.userDirectory.user._passWord = result
							.getString("authentication_state_pwd");
					this.userDirectory.user._msisdn = result
							.getString("authentication_state_msisdn");
					this.userDirectory.user._authToken = result
							.getString("authentication_state_token");
				}
				
				byte[] storageByteArray = result.getByteArray("storage_param");
				UserStorage userStorage = ParcelableUtil.unmarshall(storageByteArray, UserStorage.CREATOR);
				// Storage is replaced only when unmarshalling produces an object, so an earlier
				// value survives a result without one.
				if (userStorage != null) {
					this.userDirectory.storage = UserDirectoryApiTools.toStorage(userStorage);
				}
				
				// Set only after every field above is filled, so onServiceStartedAndInitialized
				// and later readers see complete state.
				this.userDirectory.initialized = true;
			}
		}
		// Runs for any result code once initialized, so a later non-1 result still triggers
		// readiness again.
		if (this.userDirectory.initialized) {
			this.userDirectory.onServiceStartedAndInitialized();
		}
	}

}
