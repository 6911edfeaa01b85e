/*
 * Client-side user directory API that turns calls into command intents for the
 * "UserDirectoryManager" service component and turns the service's answers into local state and
 * observer notifications. Each command is sent through DeviceServiceApi.sendCommand, with the
 * command name in the "com.vallevel.service.command" extra. Answers arrive by three paths:
 * MyResultReceiver handles the reply to the command sent in onServiceStarted, UpdateUserReceiver
 * handles broadcasts, and onReceiveEvent converts service events into a UserState plus an info map
 * for notifyState. These paths share the authenticationState, user, storage, devices and flag
 * fields, which are package-private so the receivers can write them. init must run before anything
 * touching user, devices, observers or context, and close undoes the receiver registration and
 * observer list.
 */
package com.vallevel.api.userdirectory.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.impl.BAbstractApiInstance;
import com.vallevel.api.impl.IReceiverEvent;
import com.vallevel.api.userdirectory.AccountParameterKey;
import com.vallevel.api.userdirectory.AuthenticationState;
import com.vallevel.api.userdirectory.Device;
import com.vallevel.api.userdirectory.Storage;
import com.vallevel.api.userdirectory.User;
import com.vallevel.api.userdirectory.UserDirectory;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.userdirectory.UserDirectoryDeviceAgent;
import com.vallevel.service.userdirectory.UserStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultUserDirectory extends BAbstractApiInstance implements
		IReceiverEvent, UserDirectory {

	/**
	 * Built on the main looper and handed to MyResultReceiver, so result callbacks run on the main
	 * thread.
	 */
	private Handler handler;
	/**
	 * Becomes true once MyResultReceiver has applied the first authentication result. It gates
	 * onServiceStartedAndInitialized.
	 */
	boolean initialized;
	/**
	 * Prevents UpdateUserReceiver from being registered twice. close clears it.
	 */
	boolean receiverRegistered;
	AuthenticationState authenticationState;
	private UserDirectoryObserverList observerList;
	DefaultUserDirectory$UpdateUserReceiver updateUserReceiver;
	User user;
	/**
	 * True from setAuthentication until notifyState sees SET_AUTHENTICATION. While true,
	 * MyResultReceiver leaves the user credentials alone.
	 */
	boolean setAuthenticationPending;
	/**
	 * Null until the service reports a storage, and reset to null by close.
	 */
	Storage storage;
	/**
	 * Emptied and refilled from each user directory event.
	 */
	private List<Device> devices;

	protected static final boolean debug = CoreConfig.DEBUG;

	/**
	 * user, devices and observerList are created only in init, so they stay null until init runs.
	 */
	public DefaultUserDirectory() {
		super();
		initialized = false;
		receiverRegistered = false;
		authenticationState = AuthenticationState.NONE;
		setAuthenticationPending = false;
		storage = null;
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public final void init(Context context, int options) {
		if (debug) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - init");
		}
		// context is the base-class field used by every sendCommand call and by receiver
		// registration.
		this.context = context;
		user = new User();
		devices = new ArrayList<Device>();
		observerList = new UserDirectoryObserverList();
	}

	@Override
	public final ApiInstanceKey getApiInstanceKey() {
		return ApiInstanceKey.USER_DIRECTORY;
	}

	/**
	 * Requires a user with a non-empty name or token, otherwise it throws error code 5. The intent
	 * itself carries only the command name.
	 */
	@Override
	public void login() throws UserDirectoryException {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - login");
		}
		if (user == null) {
			throw new UserDirectoryException(5);
		}
		if (TextUtils.isEmpty(user._userName)
				&& TextUtils.isEmpty(user._authToken))
			throw new UserDirectoryException(5);

		Intent localIntent = new Intent().putExtra("com.vallevel.service.command",
				"service.user.command.login");
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
				localIntent);
	}

	/**
	 * A null map throws code 3. Each key present is copied as a String extra and absent keys are
	 * omitted; a value that is not a String fails the cast with ClassCastException.
	 */
	@Override
	public void createAccount(Map<AccountParameterKey, Object> parameterList)
			throws UserDirectoryException {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - createAccount");
		}
		if (parameterList == null) {
			Log.e(CoreConfig.TAG,
					"DefaultUserDirectory - createAccount invalid parameter");
			throw new UserDirectoryException(3);
		}

		Intent localIntent = new Intent().putExtra("com.vallevel.service.command",
				"service.user.command.createaccount");

		if (parameterList.containsKey(AccountParameterKey.LOGIN)) {
			localIntent.putExtra("service.userdirectory.param.login",
					(String) parameterList.get(AccountParameterKey.LOGIN));
		}
		if (parameterList.containsKey(AccountParameterKey.PASSWORD)) {
			localIntent
					.putExtra(
							"service.userdirectory.param.password",
							(String) parameterList.get(AccountParameterKey.PASSWORD));
		}
		if (parameterList.containsKey(AccountParameterKey.EMAIL)) {
			localIntent.putExtra("service.userdirectory.param.email",
					(String) parameterList.get(AccountParameterKey.EMAIL));
		}
		if (parameterList.containsKey(AccountParameterKey.FIRSTNAME)) {
			localIntent.putExtra("service.userdirectory.param.firstname",
					(String) parameterList.get(AccountParameterKey.FIRSTNAME));
		}
		if (parameterList.containsKey(AccountParameterKey.LASTNAME)) {
			localIntent.putExtra("service.userdirectory.param.lastname",
					(String) parameterList.get(AccountParameterKey.LASTNAME));
		}
		if (parameterList.containsKey(AccountParameterKey.MSISDN)) {
			localIntent.putExtra("service.userdirectory.param.msisdn",
					(String) parameterList.get(AccountParameterKey.MSISDN));
		}
		if (parameterList.containsKey(AccountParameterKey.AUTH_TOKEN)) {
			localIntent.putExtra("service.userdirectory.param.authtoken",
					(String) parameterList.get(AccountParameterKey.AUTH_TOKEN));
		}
		if (parameterList.containsKey(AccountParameterKey.URL)) {
			localIntent.putExtra("service.userdirectory.param.url",
					(String) parameterList.get(AccountParameterKey.URL));
		}
		if (parameterList.containsKey(AccountParameterKey.PUSH_TOKEN)) {
			localIntent
					.putExtra("service.userdirectory.param.pushtoken", (String) parameterList
							.get(AccountParameterKey.PUSH_TOKEN));
		}

		DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
				localIntent);
	}

	/**
	 * A null or empty code is rejected with error code 3 before anything is sent.
	 */
	@Override
	public void finalizeAccount(String a_smsCode)
			throws UserDirectoryException {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - finalizeAccount");
		}
		if (TextUtils.isEmpty(a_smsCode)) {
			Log.e(CoreConfig.TAG,
					"DefaultUserDirectory - finalizeAccount invalid parameter");
			throw new UserDirectoryException(3);
		}

		Intent localIntent = new Intent().putExtra("com.vallevel.service.command",
				"service.user.command.finalizeaccount");
		localIntent.putExtra("service.userdirectory.param.smscode", a_smsCode);
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
				localIntent);
	}

	/**
	 * A null or empty address throws code 3.
	 */
	@Override
	public void forgotPassword(String a_email) throws UserDirectoryException {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - forgotPassword");
		}
		if (TextUtils.isEmpty(a_email)) {
			Log.e(CoreConfig.TAG,
					"DefaultUserDirectory - forgotPassword invalid parameter");
			throw new UserDirectoryException(3);
		}

		Intent localIntent = new Intent().putExtra("com.vallevel.service.command",
				"service.user.command.forgotpassword");
		localIntent.putExtra("service.userdirectory.param.email", a_email);
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
				localIntent);
	}

	@Override
	public void registerObserver(UserDirectoryObserver callback)
			throws UserDirectoryException {
		if (debug) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - registerObserver");
		}
		// A null callback throws code 3.
		if (callback == null) {
			throw new UserDirectoryException(3);
		}
		this.observerList.add(callback);
	}

	@Override
	public void unregisterObserver(UserDirectoryObserver callback)
			throws UserDirectoryException {
		if (debug) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - unregisterObserver");
		}
		if (callback == null) {
			throw new UserDirectoryException(3);
		}
		// Removing from an empty list throws code 4 before remove is reached. A null callback
		// throws code 3.
		if (observerList.isEmpty()) {
			throw new UserDirectoryException(4);
		}
		this.observerList.remove(callback);
	}

	/**
	 * Sends credentials to the service and mirrors them into user. Results come back as a
	 * SET_AUTHENTICATION state through onReceiveEvent.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setAuthentication(Map<AccountParameterKey, Object> parameterList)
			throws UserDirectoryException {
		if (debug) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - setAuthentication");
		}
		if (parameterList == null) {
			Log.e(CoreConfig.TAG,
					"DefaultUserDirectory - setAuthentication invalid parameter");
			throw new UserDirectoryException(3);
		}

		Intent localIntent = new Intent().putExtra("com.vallevel.service.command",
				"service.user.command.setauthentication");
		// LOGIN takes precedence. For example, {LOGIN:"a", AUTH_TOKEN:"t"} sends only the login
		// extra, though user._authToken still becomes "t" below. A map with neither key throws
		// code 3 and leaves the pending flag untouched.
		if (parameterList.containsKey(AccountParameterKey.LOGIN)) {
			localIntent.putExtra("service.userdirectory.param.login",
					(String) parameterList.get(AccountParameterKey.LOGIN));
		} else if (parameterList.containsKey(AccountParameterKey.AUTH_TOKEN)) {
			localIntent.putExtra("service.userdirectory.param.authtoken",
					(String) parameterList.get(AccountParameterKey.AUTH_TOKEN));
		} else {
			Log.e(CoreConfig.TAG,
					"DefaultUserDirectory - setAuthentication INPUT_PARAM_LOGIN invalid parameter");
			throw new UserDirectoryException(3);
		}

		// Reset by notifyState when the SET_AUTHENTICATION state arrives.
		setAuthenticationPending = true;

		if (parameterList.containsKey(AccountParameterKey.URL)) {
			localIntent.putExtra("service.userdirectory.param.url",
					(String) parameterList.get(AccountParameterKey.URL));
		}
		if (parameterList.containsKey(AccountParameterKey.PASSWORD)) {
			localIntent.putExtra("service.userdirectory.param.password",
					(String) parameterList.get(AccountParameterKey.PASSWORD));
		}
		if (parameterList.containsKey(AccountParameterKey.MSISDN)) {
			localIntent.putExtra("service.userdirectory.param.msisdn",
					(String) parameterList.get(AccountParameterKey.MSISDN));
		}
		if (parameterList.containsKey(AccountParameterKey.PUSH_TOKEN)) {
			localIntent
					.putExtra("service.userdirectory.param.pushtoken", (String) parameterList
							.get(AccountParameterKey.PUSH_TOKEN));
		}
		// The headers value must be a HashMap<String, String>; the cast is unchecked, so a wrong
		// element type is not detected here.
		if (parameterList.containsKey(AccountParameterKey.HTTP_HEADERS)) {
			localIntent
					.putExtra(
							"service.userdirectory.param.headers",
							(HashMap<String, String>) parameterList
									.get(AccountParameterKey.HTTP_HEADERS));
		}

		// Store user informations
		user._userName = (String) parameterList.get(AccountParameterKey.LOGIN);
		// All four credential fields are overwritten, with null for absent keys. This happens
		// before sending, and the pending flag stops MyResultReceiver from replacing them.
		user._passWord = (String) parameterList
				.get(AccountParameterKey.PASSWORD);
		user._msisdn = (String) parameterList.get(AccountParameterKey.MSISDN);
		user._authToken = (String) parameterList
				.get(AccountParameterKey.AUTH_TOKEN);

		DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
				localIntent);
	}

	/**
	 * Entry point for every state change, called by both receivers and onReceiveEvent. A null
	 * state throws code 3. SET_AUTHENTICATION clears the pending flag before observers run, so
	 * observers already see it reset.
	 */
	public final void notifyState(UserState a_State,
			Map<UserStateKey, Object> a_stateInfoList)
			throws UserDirectoryException {
		if (debug) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - notifyState - State="
					+ a_State);
		}
		if (a_State == null) {
			Log.e(CoreConfig.TAG,
					"DefaultUserDirectory - notifyState invalid parameter");
			throw new UserDirectoryException(3);
		}
		// Handle the case of an setAuthentication. We should reset the flag.
		if (a_State == UserState.SET_AUTHENTICATION) {
			if (setAuthenticationPending) {
				setAuthenticationPending = false;
				if (debug) {
					Log.d(CoreConfig.TAG,
							"DefaultUserDirectory - notifyState - reset = _bSetAuthentication"
									+ setAuthenticationPending);
				}
			}
		}
		this.observerList.notifyObservers(a_State, a_stateInfoList);
	}

	/**
	 * Called by MyResultReceiver after each result once initialized, so notifyReady can run more
	 * than once while the receiver is registered only once.
	 */
	void onServiceStartedAndInitialized() {
		if (debug) {
			Log.d(CoreConfig.TAG,
					"DefaultUserDirectory - onServiceStartedAndInitialized");
		}
		apiState.notifyReady();

		// Register the event receiver
		if (!receiverRegistered) {
			updateUserReceiver = new DefaultUserDirectory$UpdateUserReceiver(this);
			IntentFilter updateUserFilter = new IntentFilter(DeviceServiceApi.getAction(context,
					"api.userdirectory.impl.DefaultUserDirectory.updateUserParameters"));
			// The overload with flags is used from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts
			// from other apps from reaching this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(updateUserReceiver, updateUserFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(updateUserReceiver, updateUserFilter);
			}
			receiverRegistered = true;
		}
	}

	/**
	 * Resets readiness, storage, the receiver and observers, but leaves user, devices,
	 * authenticationState and initialized as they were.
	 */
	@Override
	protected final void close() {
		if (debug) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - close");
		}
		apiState.ready = false;
		storage = null;
		if (receiverRegistered && updateUserReceiver != null) {
			context.unregisterReceiver(updateUserReceiver);
			receiverRegistered = false;
			updateUserReceiver = null;
		}
		if(observerList != null){
			observerList.clear();
		}
	}

	// IReceiverEvent
	@Override
	public final void onReceiveEvent(Intent intent) {
		if (debug) {
			Log.d(CoreConfig.TAG,
					"DefaultUserDirectory - UserDirectoryReceiver - onReceiveEvent");
		}
		String verb = intent.getStringExtra("user_directory_verb");

		if (!TextUtils.isEmpty(verb)
				&& verb.equalsIgnoreCase("verb_event_user_directory")) {
			int state = intent.getIntExtra("userdirectory_state", 0);
			int errorCode = intent.getIntExtra("userdirectory_error_code", -1);
			String response = intent.getStringExtra("userdirectory_reponsevalue");
			UserStorage userstorage = intent.getParcelableExtra("userdirectory_storage");
			Boolean newDevice = intent.getBooleanExtra("userdirectory_new_device", false);
			Boolean dataOnServer = intent.getBooleanExtra("userdirectory_data_on_server", false);
			
			// The map always holds ERROR_CODE, RESPONSE_VALUE, DATA_ON_SERVER, NEW_DEVICE and
			// REMOTE_ACCOUNTS, the last two values possibly null. STORAGE is added only when a
			// storage converts to non-null.
			Map<UserStateKey, Object> stateInfoList = new HashMap<UserStateKey, Object>();
			stateInfoList.put(UserStateKey.ERROR_CODE,
					UserDirectoryApiTools.toErrorCode(errorCode));
			stateInfoList.put(UserStateKey.RESPONSE_VALUE, response);
			stateInfoList.put(UserStateKey.DATA_ON_SERVER, dataOnServer);
			stateInfoList.put(UserStateKey.NEW_DEVICE, newDevice);
			
			// Items are rebuilt by RemoteAccount.CREATOR.
			ArrayList<RemoteAccount> remoteAccountsParameters = intent.getParcelableArrayListExtra("userdirectory_list_remoteaccounts");
			stateInfoList.put(UserStateKey.REMOTE_ACCOUNTS, remoteAccountsParameters);
			
			ArrayList<UserDirectoryDeviceAgent> devicesAgent = intent.getParcelableArrayListExtra("userdirectory_list_device");
			
			// Storage
			if(userstorage != null){
				Storage apiStorage = UserDirectoryApiTools.toStorage(userstorage);
				storage = apiStorage;
				if (apiStorage != null) {
					stateInfoList.put(UserStateKey.STORAGE, storage);
				}
			}
			
			//Devices
			
			devices.clear();
			// The list was just emptied, so a missing device extra leaves it empty. An agent that
			// fails to convert is logged and skipped; the others are kept.
			if(devicesAgent != null){
				Device apiDevice ;
				for(int i=0; i<devicesAgent.size();i++){
					apiDevice = UserDirectoryApiTools.toDevice(devicesAgent.get(i));
					if (apiDevice != null) {
						devices.add(apiDevice);
					} else {
						Log.e(CoreConfig.TAG,
								"DefaultUserDirectory - UserDirectoryReceiver - onReceiveEvent - cannot get device information");
					}
				}
			}else{
				if (debug) {
					Log.d(CoreConfig.TAG,
							"DefaultUserDirectory - UserDirectoryReceiver - onReceiveEvent - no information on devices available");
				}
			}
			
			// A failing notification is logged, not rethrown, because this is called from the
			// event receiver.
			try {
				notifyState(UserDirectoryApiTools.toUserState(state), stateInfoList);
			} catch (UserDirectoryException e) {
				Log.e(CoreConfig.TAG,
						"DefaultUserDirectory - UserDirectoryReceiver - onReceive",
						e);
			}
		}
	}

	@Override
	public void logout() {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - logout");
		}
		Intent localIntent = new Intent().putExtra("com.vallevel.service.command",
				"service.user.command.logout");
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
				localIntent);
	}

	@Override
	public AuthenticationState getAuthenticationState() {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG,
					"DefaultUserDirectory - getAuthenticationState - State = "
							+ authenticationState);
		}

		// Returns the cached value last written by a receiver, without contacting the service.
		return authenticationState;
	}

	/**
	 * Sends update-user-parameters with a MyResultReceiver. That reply is what sets initialized
	 * and leads to onServiceStartedAndInitialized.
	 */
	@Override
	public void onServiceStarted() {
		if (debug) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - onServiceStarted");
		}
		super.onServiceStarted();

		DefaultUserDirectory$MyResultReceiver receiver = new DefaultUserDirectory$MyResultReceiver(this, handler);
		Intent localUpdateForegroundIntent = new Intent()
				.putExtra("com.vallevel.service.command", "service.user.command.updateuserparameters")
				.putExtra(
						"result_receiver_param",
						receiver);
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
				localUpdateForegroundIntent);
	}

	@Override
	public User getUser() {
		// Returns the live object that receivers and setAuthentication mutate. It is null before
		// init.
		return user;
	}

	@Override
	public void requestSmsCode() {
			if (CoreConfig.DEBUG) {
				Log.d(CoreConfig.TAG, "DefaultUserDirectory - createAccount");
			}
			// The result arrives later as a state event through onReceiveEvent.
			Intent localIntent = new Intent().putExtra("com.vallevel.service.command",
					"service.user.command.requestsmscode");
			DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
					localIntent);
	}

	@Override
	public List<Device> getDevices() {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - getDevices");
		}
		// Returns the live list, which is cleared and refilled on each event, so callers see later
		// changes.
		return devices;
	}

	/**
	 * With wait true it only requests a refresh; it still returns the current cached value
	 * immediately, for example null before any storage arrived. The new storage lands later
	 * through onReceiveEvent.
	 */
	@Override
	public Storage retrieveStorage(boolean wait) {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - retrieveStorage");
		}
		if(wait){
		Intent localIntent = new Intent().putExtra("com.vallevel.service.command",
				"service.user.command.retievestorage");
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
				localIntent);
		}
		return storage;
	}

	@Override
	public void retrieveRemoteAccounts() {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - retrieveRemoteAccounts");
		}
		// The accounts arrive later as the REMOTE_ACCOUNTS entry of a state event.
		Intent localIntent = new Intent().putExtra("com.vallevel.service.command",
				"service.user.command.retieveremoteaccounts");
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
				localIntent);
	}

	@Override
	public void setPushToken(String a_Token) {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG, "DefaultUserDirectory - setPushToken");
		}

		// The token is not checked, so null or empty is sent as given.
		Intent localIntent = new Intent().putExtra("com.vallevel.service.command", "service.user.command.setpsuhtoken");
		localIntent.putExtra("service.userdirectory.param.pushtoken", a_Token);
		DeviceServiceApi.sendCommand(context, "UserDirectoryManager",
				localIntent);
	}
	
}
