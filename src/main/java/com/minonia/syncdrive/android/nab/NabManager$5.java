package com.minonia.syncdrive.android.nab;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.Map;

/**
 * Background re-login: resets the auth state, fetches a new token from externalAuth, and logs in
 * with the stored URL.
 */
class NabManager$5
  extends AsyncTask<Void, Void, String>
{
	final NabManager manager;
	final boolean refresh;
	final Map params;
	final NabResultHandler handler;

	NabManager$5(NabManager manager, boolean refresh, Map params, NabResultHandler handler) {
		this.manager = manager;
		this.refresh = refresh;
		this.params = params;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(Void... params) {		
		return authenticateInBackground();
	}

	@Override
	protected void onPostExecute(String result) {
	}

	/**
	 * Authenticates the user is a background thread.
	 */
	private String authenticateInBackground() {
		try {

			if (this.manager.syncManager != null) {
				Log log = manager.log;
				String tag = NabManager.TAG;
				// Must precede doAuth, or an active session would turn the login into a no-op.
				this.manager.resetAuthState();
				this.manager.authToken = this.manager.externalAuth.getAuthToken();

				// nabUrl stays null until loginWithParams has completed once. Until then, doAuth
				// does nothing.
				this.manager.doAuth(this.manager.nabUrl,
						this.manager.authToken, false);

				// Update synchronizing flag
				this.manager.syncManager.setSyncing(true);

				if (refresh) {
					// Perform synchronization
					this.manager.syncManager.synchronize(params, handler);
				}

				// Listeners get code 0 only when a token was obtained.
				if (!TextUtils.isEmpty(this.manager.authToken)) {
					OperationResult authResult = new OperationResult();
					authResult.setResultCode(0);
					this.manager.notifyAuthListeners(authResult);
				}
			}
		} catch (NabException e) {
			Log log = manager.log;
			String tag = NabManager.TAG;
			Object[] errorDetails = {e.getErrorCode(), e};
			handler.onNabCallFail(e);
		}
		// Returned on failure too, and may be null.
		return this.manager.authToken;
	}
}
