/*
 * Runs a push-notification service component that keeps a list of listeners for each
 * PushNotificationCommand, passes push payloads to them and reports progress as broadcast intents.
 * onCreate must run first to build the listener table, keyed by command ordinal. notifyListeners
 * reads that table under the manager's lock, and onDestroy empties it and sets it to null under
 * the same lock. Incoming intents reach onNewCommand, which broadcasts a parsing-state event for
 * known commands and then hands the intent to each observer. A login seen in onCommand triggers
 * initGcm, which sends the init command addressed to this service's NAME.
 */
package com.vallevel.service.pushnotification;

import android.content.Intent;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractObserversManager;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.ShareObject;
import com.vallevel.service.userdirectory.IUserDirectoryListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;


public class PushNotificationManager extends BAbstractObserversManager implements IUserDirectoryListener {

	protected static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;

	public static final String NAME = "PushNotificationManager";

	/**
	 * Command strings carried in the "com.vallevel.service.command" intent extra. onNewCommand
	 * matches these two to choose which parsing-state broadcast to send.
	 */
	public static final String COMMAND_INIT_GCM      = "pushnotification_cmd.INIT_GCM";
	public static final String COMMAND_RECEIVE_DATA  = "pushnotification_cmd_RECEIVE_DATA";

	public static final String COMMAND_SMS           = "cmd.SMS_RECEIVED";
	public static final String COMMAND_MMS           = "cmd.MMS_RECEIVED";
	public static final String COMMAND_WAP_PUSH      = "cmd.WAP_PUSH_RECEIVED";

	/**
	 * Extra keys and values of the "send_api_event" broadcast built by sendEventBroadcast.
	 */
	public static final String VERB_EVENT            = "verb_event_push_notification";
	public static final String PARAM_VERB_EVENT      = "pushnotification_verb";             // VERB_EVENT
	public static final String PARAM_STATE           = "pushnotification_state";            // PUSH_PARSING_STATE or PUSH_PROCESSING_STATE
	public static final String PARAM_CMD             = "pushnotification_cmd";              // PushNotificationCommand
	public static final String PARAM_RET_CODE        = "pushnotification_retcode";

	public static final String PUSH_NOTIFICATION_SHARE_OBJECT = "PushNotificationManagerShareObject";

	/**
	 * NO_ERROR and PUSH_PARSING_STATE are both 0 but travel in different extras (PARAM_RET_CODE
	 * and PARAM_STATE), so receivers must tell them apart by key.
	 */
	public static final int NO_ERROR                         = 0;
	public static final int PUSH_PARSING_STATE  		     = 0;
	public static final int PUSH_PROCESSING_STATE            = 1;

	/** Commands a push notification carries. */
	public enum PushNotificationCommand { SET_GCM_TOKEN, MESSAGE_DATA, SYNC }


	/**
	 * Returns at once and delivers on a new thread, so slow listeners never block the caller. Each
	 * call starts its own thread, and calls made together may finish in any order.
	 */
	public final void notifyListeners(final PushNotificationCommand command, final PushNotificationTransport transport, final Object data) {
		if (LOCAL_DEBUG) Log.d(CoreConfig.LOG_TAG, TAG + "onPushNotification - command=" + command);
		Thread t = new Thread(new Runnable() {
			public void run() {
				ArrayList<INotificationListener> listener_lst = null;
				// Copies the command's list while holding the same lock onDestroy uses, then
				// iterates the copy outside the lock. Listeners can therefore be added or removed
				// during delivery without disturbing the loop. After onDestroy, _listeners is null
				// and nothing is delivered.
				synchronized (PushNotificationManager.this) {
					if (_listeners != null) {
						ArrayList<INotificationListener> src = _listeners.get(command.ordinal());
						if (src != null) listener_lst = new ArrayList<INotificationListener>(src);
					}
				}
				if (listener_lst != null) {
					for (INotificationListener listener : listener_lst) {
						if (LOCAL_DEBUG) Log.d(CoreConfig.LOG_TAG, TAG + "onPushNotification - Send notification to listener " + listener.getClass().getName());
						// One PUSH_PROCESSING_STATE broadcast goes out per listener, just before
						// that listener is called. Three listeners on MESSAGE_DATA therefore
						// produce three broadcasts.
						sendEventBroadcast(command, PUSH_PROCESSING_STATE, NO_ERROR);
						((IPushNotificationListener)listener).onPushNotification(command, data);
					}
				}
			}				
		});
		t.start();
	}
	
	/**
	 * Packs the launcher class, the verb, a state, the command enum (as a Serializable extra) and
	 * a return code into one intent, then sends it under the intent's own action.
	 */
	private void sendEventBroadcast(PushNotificationCommand command, int etat, int ereurInt) {
		Intent Int = new Intent("send_api_event");   			
		Int.putExtra("ApiLauncherClass", _apiLauncherClass);
		Int.putExtra(PARAM_VERB_EVENT, VERB_EVENT);				// Event's verb
		Int.putExtra(PARAM_STATE, etat);						// PUSH_PARSING_STATE or PUSH_PROCESSING_STATE
		Int.putExtra(PARAM_CMD, command);				// PushNotificationCommand
		Int.putExtra(PARAM_RET_CODE, ereurInt);
		DeviceServiceApi.sendBroadcast(_context, Int.getAction(), Int);
	}


	/**
	 * The match is case-insensitive, so "Service.User.Command.Login" also starts push
	 * registration. Other commands are only logged, and a null command is logged as an error.
	 */
	@Override
	public final void onCommand(String pCommand, int retCode, String pCommandResult)
	{
		if (pCommand != null) {
			if (CoreConfig.DEBUG)
				Log.d(CoreConfig.LOG_TAG, TAG + "onCommand: command=" + pCommand + " retcode=" + retCode + " response=" + pCommandResult);

			// Register for push messages once the user has logged in
			if (pCommand.compareToIgnoreCase("service.user.command.login") == 0) {
				initGcm();
			}
		}
		else
			Log.e(CoreConfig.LOG_TAG, TAG + "onCommand: invalid command");
	}
	
	private static final String TAG = "PushNotificationManager - ";

	@Override
	public void onCreate(IServiceManager serviceManager,
			TServiceParameters serviceParameters,
			Map<String, ShareObject> mapShareObjects)
	{
		if (LOCAL_DEBUG) Log.d(CoreConfig.LOG_TAG, TAG + "onCreate");

		// The base class is set up before this manager adds its share object and listener table.
		super.onCreate(serviceManager, serviceParameters, mapShareObjects);

		// Publishes this manager under PUSH_NOTIFICATION_SHARE_OBJECT so other components can
		// reach it through that name.
		_observersManagerShareObject = new PushNotificationManagerShareObject(PUSH_NOTIFICATION_SHARE_OBJECT, this);
		
		if (LOCAL_DEBUG) Log.d(CoreConfig.LOG_TAG, TAG + "createListenersList");
		_listeners = new Hashtable<Integer, ArrayList<INotificationListener>>();
		// Pre-fills an empty list for every command, so lookups by ordinal in notifyListeners find
		// a list for each enum value.
		for (PushNotificationCommand command : PushNotificationCommand.values()) {
			if (LOCAL_DEBUG) Log.d(CoreConfig.LOG_TAG, TAG + "createListenersList - Create list of listeners for command=" + command.toString());
			_listeners.put(command.ordinal(), new ArrayList<INotificationListener>());
		}
	}

	@Override
	public void onDestroy() {
		if (LOCAL_DEBUG) Log.d(CoreConfig.LOG_TAG, TAG + "onDestroy");
		super.onDestroy();
		
		if (LOCAL_DEBUG) Log.d(CoreConfig.LOG_TAG, TAG + "destroyListenersList");
		// Holds the lock notifyListeners uses for its snapshot, so a delivery thread sees either
		// the full table or null, never a half-cleared one.
		synchronized (this) {
		if (_listeners != null) {
			for (PushNotificationCommand command: PushNotificationCommand.values()) {
				ArrayList<INotificationListener> listener_lst = _listeners.get(command.ordinal());
				if (listener_lst != null) {
					// Removes through the iterator, because removing from the list directly while
					// looping over it would throw ConcurrentModificationException.
					for (Iterator<INotificationListener> iterator = listener_lst.iterator(); iterator.hasNext();) {
						INotificationListener listener = iterator.next();
						if (listener != null) {
							if (LOCAL_DEBUG) Log.d(CoreConfig.LOG_TAG, TAG + "destroyListenersList: removing listener=" + listener + " from command=" + command);
							iterator.remove();
						}
					}
				}
				_listeners.remove(command.ordinal());
			}
			_listeners = null;
		}
		}
	}

	@Override
	public boolean backGroundRequired() {
		return false;
	}

	/**
	 * Does nothing at all while _observers is null. Otherwise the broadcast for a recognised
	 * command is sent before any observer sees the intent.
	 */
	@Override
	public void onNewCommand(Intent intent) {
		if (LOCAL_DEBUG) Log.d(CoreConfig.LOG_TAG, TAG + "onNewCommand");
		
		if (_observers != null) {			
			if (intent != null) {
				String command = intent.getStringExtra("com.vallevel.service.command");
				if (command.equals(COMMAND_INIT_GCM)) {
					sendEventBroadcast(PushNotificationCommand.SET_GCM_TOKEN, PUSH_PARSING_STATE, NO_ERROR);
				}
				else if (command.equals(COMMAND_RECEIVE_DATA)) {
					sendEventBroadcast(PushNotificationCommand.MESSAGE_DATA, PUSH_PARSING_STATE, NO_ERROR);
				}
			}
			
			// Every non-null observer receives the same intent, including intents whose command
			// matched neither constant.
			for(BAbstractObserversManager.INotificationObserver observer: _observers.values()) {
				if (observer != null) {
					observer.onNewCommand(intent);
				}
			}
		}
	}

    /**
     * Sends COMMAND_INIT_GCM addressed to NAME. That is the same command string onNewCommand turns
     * into a SET_GCM_TOKEN parsing broadcast.
     */
    public final void initGcm() {
        if (LOCAL_DEBUG) Log.d(CoreConfig.LOG_TAG, TAG + "initGCMEx");
        DeviceServiceApi.sendCommand(_context, NAME, COMMAND_INIT_GCM);
    }
}
