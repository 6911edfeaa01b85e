/*
 * Runs a session with a NAB service: each operation makes a fresh NabProxy, blocks the caller
 * until it connects, makes one service call and disconnects when that call ends. Authentication
 * builds a login map from the URL, token, push token and optional platform headers. It then waits
 * on a LoginObserver before marking the session active, delivering any held push token and
 * refreshing the sync manager. The authenticated, sessionActive and pushTokenPending flags link
 * these steps, so a push token that arrives before login is sent once loginWithParams finishes.
 * Listeners added with addAuthListener hear about one result and are then dropped.
 */
package com.minonia.syncdrive.android.nab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabResultHandlerEx;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.NabExternalAuth;
import com.minonia.syncdrive.android.nab.api.NabExternalBattery;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class NabManager {

	static final String TAG = NabManager.class.getSimpleName();

	final Log log;

	private final Context context;

	/**
	 * Stays null, like remoteAccess, when no service factory was given.
	 */
	NabSyncManager syncManager;

	private NabRemoteAccess remoteAccess;

	private List<NabManager$AuthListener> authListeners;

	private final NabServiceFactory serviceFactory;

	/**
	 * Last token passed to onPushTokenChanged; it goes into every login map as "nab_push_token",
	 * null included.
	 */
	private String pushToken = null;

	/**
	 * Set by loginWithParams after its login wait. AuthenticateTask reuses it for re-login, so it
	 * must have been set by an earlier authenticate call or re-login does nothing.
	 */
	String nabUrl = null;

	String authToken = null;

	NabExternalAuth externalAuth;

	private INabParameter parameters;

	/**
	 * While true, loginWithParams does nothing. Only logout2 and resetAuthState clear it.
	 */
	private boolean sessionActive;

	private boolean authenticated;

	/**
	 * True only when a non-empty token arrived with no session; loginWithParams sends it after
	 * login.
	 */
	private boolean pushTokenPending;

	public NabManager(final Context context, final Log log,
			final NabServiceFactory serviceFactory,
			NabExternalAuth externalAuth,
			final NabExternalBattery battery, 
			final INabParameter parameters) {
		this.context = context;
		this.log = log;
		this.serviceFactory = serviceFactory;
		this.authListeners = new ArrayList<NabManager$AuthListener>();
		this.externalAuth = externalAuth;
		this.parameters = parameters;

		// Without a factory, newProxy returns null and every proxy-based method here returns
		// without doing anything.
		if (serviceFactory != null) {
			this.syncManager = new NabSyncManager(this.context, this.log, this,
					battery, this.parameters);
			this.remoteAccess = new NabRemoteAccess(this.context, this.log,
					this);
		}
	}

	/**
	 * Each call asks the factory for a new service, so proxies never share connection state.
	 */
	public final NabProxy newProxy() {
		return this.serviceFactory != null ? new NabProxy(this.context,
				this.log, serviceFactory.createService()) : null;
	}

	/**
	 * Duplicates are skipped by equals. The lock matters because notifyAuthListeners copies and
	 * clears this list from service callback threads.
	 */
	public final void addAuthListener(final NabManager$AuthListener l) {
		synchronized (this.authListeners) {
			if (!this.authListeners.contains(l)) {
				this.authListeners.add(l);
			}
		}
	}

	/**
	 * A new NabImportManager is made per call and runs the SIM contact import with the caller's
	 * handler.
	 */
	public final void importData(final Map<String, Object> optionsMap, final NabResultHandlerEx resultHandler) {
		NabImportManager importManager = new NabImportManager(this.log, this);
		try {
			importManager.importSimContacts(optionsMap, resultHandler);
		} catch (NabException e) {
			Object[] errorDetails = {e.getErrorCode(), e};
		}
	}

	public final NabSyncManager getSyncManager() {
		return this.syncManager;
	}

	public final NabRemoteAccess getRemoteAccess() {
		return this.remoteAccess;
	}

	public final boolean isAuthenticated() {
		return this.authenticated;
	}

	public final boolean isSessionActive() {
		return this.sessionActive;
	}

	/**
	 * Example: token "abc" before login sets pendingToken true. loginWithParams then calls this
	 * again with sessionActive true, so the send branch runs. An empty token with no session
	 * leaves pending false, and nothing is sent.
	 */
	public final void onPushTokenChanged(final String pushToken) {

		new StringBuilder("onNewGcmRegistrationId : ").append(pushToken);

		this.pushToken = pushToken;
		this.pushTokenPending = false;

		if (!this.sessionActive) {
			// the token is sent once a session has been set up
			if (!TextUtils.isEmpty(this.pushToken)) {
				this.pushTokenPending = true;
			}
		} else {

			try {

				// PushTokenObserver disconnects this proxy when the service answers.
				NabProxy proxy = newProxy();
				if (proxy != null) {

					waitForConnection(proxy);
					proxy.getRemoteAccess2().setPushToken(
							NabManager.this.pushToken,
							new PushTokenObserver(this, proxy));
				}
			} catch (NabException e) {
				new StringBuilder("onNewGcmRegistrationId : exception ").append(e);
			}
		}
	}

	/**
	 * PushReceivedObserver decides from the service's answer whether a sync starts, then
	 * disconnects.
	 */
	public final void onPushReceived(final Bundle bundle) {

		if (bundle != null) {

			try {
				NabProxy proxy = newProxy();
				if (proxy != null) {

					waitForConnection(proxy);
					proxy.getService()
							.getPushNotification().sendNotification(
									bundle,
									new PushReceivedObserver(this, proxy));
				}
			} catch (NabException e) {
				new StringBuilder("onNewGcmPushReceived : exception ").append(e);
			}
		}
	}

	public final void authenticate(String nabUrl, String authToken)
			throws NabException {
		doAuth(nabUrl, authToken, true);
	}

	/**
	 * Both values must be non-empty or nothing happens and nothing is thrown; for example, a null
	 * nabUrl skips login silently.
	 */
	void doAuth(String nabUrl, String authToken,
			boolean bRefreshActivity) throws NabException {

		new StringBuilder("doAuth : ").append(authToken)
				.append(" bRefreshActivity ").append(bRefreshActivity);

		if (!TextUtils.isEmpty(authToken)
				&& !TextUtils.isEmpty(nabUrl)) {

			Map<String, Object> loginDetails = new HashMap<String, Object>();
			loginDetails.put("nab_auth_token", authToken);
			loginDetails.put("nab_url", nabUrl);
			loginDetails.put("nab_push_token", this.pushToken);

			// Header names as well as values come from parameters, so the keys are whatever
			// getPlatformHeader and getIdentifierHeader return.
			if (this.parameters != null) {

				final Map<String, String> headers = new HashMap<String, String>();
				headers.put(this.parameters.getPlatformHeader(), this.parameters.getPlatform());
				headers.put(this.parameters.getIdentifierHeader(), this.parameters.getIdentifier());

				loginDetails.put("nab_http_headers", headers);
			}

			loginWithParams(loginDetails, bRefreshActivity);
		}
	}

	/**
	 * Blocks the calling thread for up to 10 s of connection wait plus 30 s of login wait. It
	 * returns at once when a session is already active.
	 */
	private void loginWithParams(Map<String, Object> loginDetails,
			boolean bRefreshActivity) throws NabException {
		new StringBuilder("doAuth : bRefreshActivity ").append(bRefreshActivity);

		if (false == this.sessionActive) {

			final NabProxy proxy = newProxy();
			if (proxy != null) {

				waitForConnection(proxy);

				LoginObserver opObs = new LoginObserver(this);

				// wait for the login result, at most 30 seconds
				synchronized (opObs) {
					proxy.getService().login(loginDetails, opObs);
					// The first wait that returns, by notification or by the 30000 ms timeout,
					// ends the loop. An interrupt restarts the wait with the full timeout.
					while (true) {
						try {
							opObs.wait(30000L);
							break;
						} catch (InterruptedException e) {
						}
					}
				}

				// The login result itself reaches auth listeners through LoginObserver. Here the
				// flags are set once the wait returns.
				this.authenticated = true;
				this.sessionActive = true;

				authToken = (String) loginDetails.get("nab_auth_token");
				nabUrl = (String) loginDetails.get("nab_url");
				new StringBuilder("doAuth ok mNabUrl").append(nabUrl)
						.append(" mAuthToken ").append(authToken);

				// sessionActive is already true at this point, so onPushTokenChanged sends the
				// token over its own new proxy.
				if (this.pushTokenPending) {
					onPushTokenChanged(this.pushToken);
				}

				// Must come before disconnect so the sync manager can use this connected proxy.
				this.syncManager.refreshFromProxy(proxy);

				proxy.disconnect();

				// authenticate passes true; AuthenticateTask passes false.
				if (bRefreshActivity) {
					this.remoteAccess.refreshActivity();
				}
			}
		}
	}

	/**
	 * Does nothing unless a flag is set, though a proxy is still made. The flags are cleared
	 * before the connection wait, so the manager counts as logged out even if waitForConnection
	 * throws.
	 */
	public final void logout2() throws NabException {

		final NabProxy proxy = newProxy();
		if (proxy != null) {

			if (this.authenticated || this.sessionActive) {

				this.authenticated = false;
				this.sessionActive = false;

				waitForConnection(proxy);

				LogoutObserver opObs = new LogoutObserver(this);
				// wait for the logout result, at most 10 seconds
				synchronized (opObs) {
					proxy.getService().logout(null, opObs);
					while (true) {
						try {
							opObs.wait(10000L);
							break;
						} catch (InterruptedException e) {
						}
					}
				}
				proxy.disconnect();
			}
		}
	}

	/**
	 * syncImmediately becomes the task's refresh flag, which decides whether synchronize runs
	 * after re-login.
	 */
	public final void authenticateAsync(
			final Map<String, Object> loginParams,
			final NabResultHandler resultHandler, 
			final boolean syncImmediately) {
		new AuthenticateTask(this, syncImmediately, loginParams, resultHandler).execute();
	}

	/**
	 * Synchronized on this manager; the login and logout paths change these flags without that
	 * lock.
	 */
	final synchronized void resetAuthState() {
		this.authenticated = false;
		this.sessionActive = false;
	}

	/**
	 * The connection wait runs on the calling thread before the task starts, so a connection
	 * failure reaches the caller as NabException 101.
	 */
	public final void setAccountFileAsync(final String filePath,
			final NabResultHandler resultHandler) throws NabException {

		final NabProxy proxy = newProxy();
		if (proxy != null) {

			waitForConnection(proxy);

			new SetAccountFileTask(this, proxy, filePath, resultHandler).execute();

		}
	}

	/**
	 * A null proxy returns at once. connect returns true only when the proxy was already
	 * connected, and in that case no wait happens.
	 */
	private void waitForConnection(NabProxy proxy) throws NabException {

		if (proxy != null) {

			boolean connected = false;

			ConnectionWaitObserver connectionObs = new ConnectionWaitObserver(this);

			connected = proxy.connect(connectionObs);

			if (!connected) {

				// wait for the connection, at most 10 seconds
				synchronized (connectionObs) {
					while (true) {
						try {
							// Interrupts are swallowed. The wait ends on notification or after
							// 10000 ms, and the connection state is then checked. A connection made
							// before this wait began has already woken the observer.
							if (!proxy.isConnected()) {
								connectionObs.wait(10000L);
							}
							break;
						} catch (InterruptedException e) {
						}
					}
				}

				// On failure, listeners get result code 3, the proxy is disconnected and
				// NabException 101 is thrown.
				connected = proxy.isConnected();
				if (!connected) {

					OperationResult result = new OperationResult();
					result.setResultCode(3);
					notifyAuthListeners(result);
					proxy.disconnect();
					throw new NabException(101);
				}
			}
		}
	}

	/**
	 * Listeners are called from a snapshot outside the lock, so one can register again inside
	 * onAuthFinished. Only the code is logged, because onAuthFinished gets no result.
	 */
	void notifyAuthListeners(OperationResult result) {
		new StringBuilder("notifyAuthListener code ").append(result.getResultCode());

		List<NabManager$AuthListener> listeners;
		synchronized (this.authListeners) {
			listeners = new ArrayList<NabManager$AuthListener>(this.authListeners);
			this.authListeners.clear();
		}
		Iterator<NabManager$AuthListener> authList = listeners.iterator();
		while (authList.hasNext()) {
			NabManager$AuthListener l = authList.next();
			l.onAuthFinished();
		}
		// Listeners are one-shot: the list is cleared at every notification, so they must
		// register again for the next result.
	}

	/**
	 * Disconnects the proxy whatever the result code.
	 */
	static class PushTokenObserver
			implements IOperationObserver
	{
		final NabManager manager;
		final NabProxy proxy;

		PushTokenObserver(NabManager manager, NabProxy proxy)
		{
			this.manager = manager;
			this.proxy = proxy;
		}

		@Override
		public void onEnd(OperationResult result)
		{
			this.proxy.disconnect();
		}
	}

	static class PushReceivedObserver
			implements IOperationObserver
	{
		final NabManager manager;
		final NabProxy proxy;

		PushReceivedObserver(NabManager manager, NabProxy proxy)
		{
			this.manager = manager;
			this.proxy = proxy;
		}

		/**
		 * Sync starts only for result code 0 with Integer data 1 and auto-sync on. For example,
		 * data 0 just disconnects.
		 */
		@Override
		public void onEnd(OperationResult result)
		{
			if ((result != null) &&
					(result.getResultCode() == 0) &&
					(result.getData() != null) &&
					(((Integer)result.getData()).intValue() == 1))
			{
				try
				{
					if (this.manager.syncManager.isAutoSync())
					{
						this.manager.syncManager.setSyncing(true);
						this.manager.syncManager.notifyIfSyncing();
					}
				}
				catch (RuntimeException e)
				{
					Log log = this.manager.log;
					String tag = NabManager.TAG;
					new StringBuilder("onNewGcmPushReceived - onEnd : exception ").append(e);
				}
			}
			this.proxy.disconnect();
		}
	}

	/**
	 * notifyAll wakes loginWithParams, which waits on this instance. Listeners are then notified
	 * while this lock is still held.
	 */
	static class LoginObserver
			implements IOperationObserver
	{
		final NabManager manager;

		LoginObserver(NabManager manager)
		{
			this.manager = manager;
		}

		@Override
		public void onEnd(OperationResult result)
		{
			synchronized (this)
			{
				notifyAll();
				this.manager.notifyAuthListeners(result);
			}
		}
	}

	/**
	 * Wakes logout2. Success and failure differ only in which branch runs, and neither changes
	 * state.
	 */
	static class LogoutObserver
			implements IOperationObserver
	{
		final NabManager manager;

		LogoutObserver(NabManager manager)
		{
			this.manager = manager;
		}

		@Override
		public void onEnd(OperationResult result)
		{
			synchronized (this)
			{
				notifyAll();
				if (result.getResultCode() == 0)
				{
					Log log = this.manager.log;
					String tag = NabManager.TAG;
				}
				else
				{
					Log log = this.manager.log;
					String tag = NabManager.TAG;
				}
			}
		}
	}

	/**
	 * Re-login on a background thread with a fresh token from externalAuth and the last known
	 * nabUrl.
	 */
	static class AuthenticateTask
			extends AsyncTask<Void, Void, String>
	{
		final NabManager manager;
		final boolean refresh;
		final Map params;
		final NabResultHandler handler;

		AuthenticateTask(NabManager manager, boolean refresh, Map params, NabResultHandler handler) {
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
					// Without this reset loginWithParams would see an active session and skip the
					// login.
					this.manager.resetAuthState();
					this.manager.authToken = this.manager.externalAuth.getAuthToken();

					this.manager.doAuth(this.manager.nabUrl,
							this.manager.authToken, false);

					// Update synchronizing flag
					this.manager.syncManager.setSyncing(true);

					if (refresh) {
						// Perform synchronization
						this.manager.syncManager.synchronize(params, handler);
					}

					// LoginObserver may already have notified, and that emptied the listener list.
					// This code-0 result reaches only listeners that registered again.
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
			return this.manager.authToken;
		}
	}

	/**
	 * Uses a proxy the caller has already connected. A false return from setAccountFilePath
	 * becomes NabException 102 after disconnecting.
	 */
	static class SetAccountFileTask
			extends AsyncTask<Void, Void, Void>
	{
		final NabManager manager;
		final NabProxy proxy;
		final String filePath;
		final NabResultHandler handler;

		SetAccountFileTask(NabManager manager, NabProxy proxy, String filePath, NabResultHandler handler)
		{
			this.manager = manager;
			this.proxy = proxy;
			this.filePath = filePath;
			this.handler = handler;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			return setAccountFileInBackground();
		}

		@Override
		protected void onPostExecute(Void result) {}

		private Void setAccountFileInBackground()
		{
			try
			{
				boolean ret = this.proxy.getService().setAccountFilePath(this.filePath);
				if (handler != null)
				{
					if (!ret)
					{
						this.proxy.disconnect();
						this.handler.onNabCallFail(new NabException("File not supported", 102));
					}
					else
					{
						this.handler.onNabCallSuccess(NabActions.SET_ACCOUNT_FILE_PATH, null);
					}
				}
			}
			catch (NabException ex)
			{
				Log log = this.manager.log;
				String tag = NabManager.TAG;
				if (handler != null)
				{
					this.handler.onNabCallFail(ex);
				}
				this.proxy.disconnect();
			}
			return null;
		}
	}

	/**
	 * Passed to proxy.connect by waitForConnection. Its wakeUpNab is called once the connect
	 * result is known.
	 */
	static class ConnectionWaitObserver implements IConnectionObserver {
		final NabManager manager;

		ConnectionWaitObserver(NabManager manager) {
			this.manager = manager;
		}

		/**
		 * Wakes waitForConnection, which waits on this same instance.
		 */
		@Override
		public void wakeUpNab() {
			synchronized (this) {
				notifyAll();
			}
		}
	}
}
