/*
 * Listens for the package-specific update-user-parameters broadcast and refreshes the directory's
 * authentication state, user credentials and storage from its extras. It uses the same keys as the
 * result bundle handled by MyResultReceiver. Unlike that receiver, it overwrites the credentials
 * whether or not setAuthentication is pending, and it does not notify observers.
 */
package com.vallevel.api.userdirectory.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.userdirectory.UserDirectoryManager;
import com.vallevel.service.userdirectory.UserStorage;
import com.vallevel.tools.ParcelableUtil;

class DefaultUserDirectory$UpdateUserReceiver extends BroadcastReceiver {

	DefaultUserDirectory$UpdateUserReceiver(DefaultUserDirectory userDir) {
		super();
		this.userDirectory = userDir;
	}
	
	/**
	 * Directory whose authenticationState, user and storage fields are overwritten on each
	 * matching broadcast.
	 */
	final DefaultUserDirectory userDirectory;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DefaultUserDirectory.debug) {
			Log.d(CoreConfig.TAG,
					"DefaultUserDirectory - UpdateUserReceiver - onReceive intent "
							+ intent.getAction());
		}
		// The action is compared case-insensitively against the name built by
		// DeviceServiceApi.getAction. Any other action is ignored.
		if (intent
				.getAction()
				.equalsIgnoreCase(
						DeviceServiceApi
								.getAction(
										context,
										"api.userdirectory.impl.DefaultUserDirectory.updateUserParameters"))) {
			UserDirectoryManager.AuthenticationState state = (UserDirectoryManager.AuthenticationState) intent
					.getSerializableExtra("authentication_state_param");
			if (state == null) {
				state = UserDirectoryManager.AuthenticationState.NONE;
			}
			this.userDirectory.authenticationState = UserDirectoryApiTools
					.toAuthenticationState(state);
			if (DefaultUserDirectory.debug) {
				Log.d(CoreConfig.TAG,
						"DefaultUserDirectory - onReceive - Action UPDATE_USER_PARAMETERS - State =  - Authentication State = "
								+ this.userDirectory.authenticationState);
			}

			// Each credential is overwritten unconditionally, and an absent extra becomes null.
			this.userDirectory.user._userName = intent
					.getStringExtra("authentication_state_login");
			this.userDirectory.user._passWord = intent
					.getStringExtra("authentication_state_pwd");
			this.userDirectory.user._msisdn = intent
					.getStringExtra("authentication_state_msisdn");
			this.userDirectory.user._authToken = intent
					.getStringExtra("authentication_state_token");
			
			byte[] storageByteArray = intent.getByteArrayExtra("storage_param");
			UserStorage userStorage = ParcelableUtil.unmarshall(storageByteArray, UserStorage.CREATOR);
			// Storage changes only when unmarshalling yields an object, otherwise the previous
			// value stays.
			if (userStorage != null) {
				this.userDirectory.storage = UserDirectoryApiTools.toStorage(userStorage);
			}
			
		}
	}

}
