/*
 * Bridges incoming push messages and push-service status events to the rest of the app.
 * onPushNotificationReceived takes a message bundle, picks either its body text or the whole
 * bundle, and sends it as a RECEIVE_DATA command to the "PushNotificationManager" service through
 * DeviceServiceApi. In the other direction, onReceiveEvent turns a status intent into a state plus
 * a map holding an error code and a command, converted by PushNotificationApiTools, and hands them
 * to the nested observer list. init stores the context that outgoing commands need, so it must run
 * before messages are forwarded; close disables the inherited receiver and drops all observers.
 */
package com.vallevel.api.pushnotification.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.impl.AbstractObserverList;
import com.vallevel.api.impl.BAbstractApiInstance;
import com.vallevel.api.impl.IReceiverEvent;
import com.vallevel.api.pushnotification.PushNotification;
import com.vallevel.api.pushnotification.PushNotificationCmd;
import com.vallevel.api.pushnotification.PushNotificationException;
import com.vallevel.api.pushnotification.PushNotificationObserver;
import com.vallevel.api.pushnotification.PushNotificationRetCode;
import com.vallevel.api.pushnotification.PushNotificationState;
import com.vallevel.api.pushnotification.PushNotificationStateKey;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.pushnotification.PushNotificationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Push-Notification Api instance class
 * 
 */
public class DefaultPushNotification extends BAbstractApiInstance implements
		IReceiverEvent, PushNotification {

	/**
	 * The PushNotification sDebug flag.
	 *
	 */
	protected final static boolean debug = CoreConfig.DEBUG & false;

	/**
	 * The observerList of the push notification.
	 */
	private PushNotificationObserverList observerList = new PushNotificationObserverList(
			this);

	/**
	 * PushNotification ObserverList
	 *
	 */
	public static class PushNotificationObserverList extends
			AbstractObserverList {

		/** PushNotification */
		final DefaultPushNotification pushNotification;

		/**
		 * PushNotificationObserverList constructor
		 * 
		 * @param pushNotification
		 */
		public PushNotificationObserverList(
				final DefaultPushNotification pushNotification) {
			super();
			this.pushNotification = pushNotification;
		}

		/**
		 * notify Observer.
		 * 
		 * @param observer
		 * @param state
		 * @param map
		 */
		@Override
		public final void notifyObserver(final Object observer,
				final Object state, final Map<? extends Object, Object> map) {
			if (debug) {
				Log.d(CoreConfig.TAG,
						"PushNotificationObserverList - notify");
			}

			// Only PushNotificationObserver instances are called; any other object in the list is
			// logged and skipped. State and map are cast without checks, so callers must pass a
			// PushNotificationState.
			if (observer instanceof PushNotificationObserver) {
				((PushNotificationObserver) observer).onStateChanged(
						(PushNotificationState) state, (Map) map);
			} else {
				Log.e(CoreConfig.TAG,
						"PushNotificationObserverList - notify - The observer is not of the good class.");
			}
		}
	}

	@Override
	public final void init(final Context context, final int customProductId) {
		if (debug) {
			Log.d(CoreConfig.TAG, "init");
		}
		// This context is what onPushNotificationReceived passes to DeviceServiceApi.sendCommand;
		// customProductId is not kept.
		this.context = context;
	}

	@Override
	public final ApiInstanceKey getInstanceKey() {
		return ApiInstanceKey.PUSH_NOTIFICATION;
	}

	@Override
	public final void registerObserver(final PushNotificationObserver observer)
			throws PushNotificationException {
		if (debug) {
			Log.d(CoreConfig.TAG,
					"DefaultPushNotification - registerObserver");
		}
		// A null observer is rejected with code 3, the same code used for a null message bundle.
		if (observer == null) {
			throw new PushNotificationException(3);
		}
		observerList.addObserver(observer);
	}
	@Override
	public final void unregisterObserver(final PushNotificationObserver observer)
			throws PushNotificationException {
		if (debug) {
			Log.d(CoreConfig.TAG,
					"DefaultPushNotification - unregisterObserver");
		}
		if (observer == null) {
			throw new PushNotificationException(3);
		}
		// Removing from an empty list fails with code 4 instead of being ignored, while an unknown
		// observer on a non-empty list goes straight to removeObserver.
		if (observerList.isEmpty()) {
			throw new PushNotificationException(4);
		}
		observerList.removeObserver(observer);
	}

	@Override
	protected final void close() {
		if (debug) {
			Log.d(CoreConfig.TAG,
					"DefaultPushNotification - close");
		}
		receiver.enabled = false;
		// And, unregister all observers.
		if (observerList != null) {
			observerList.removeAllObservers();
		}
	}

	@Override
	public final void onPushNotificationReceived(Bundle messageBundle)
			throws PushNotificationException {
		if (CoreConfig.DEBUG) {
			Log.d(CoreConfig.TAG,
					"DefaultPushNotification - onPushNotificationReceived");
		}

		if (messageBundle == null) {
			throw new PushNotificationException(3);
		}

		String type = messageBundle.getString("TYPE");

		// A TYPE of "1", compared without case, sends the whole bundle onward; a missing, empty or
		// any other TYPE sends only the body text. For example, TYPE "2" with body "hi" forwards
		// just "hi" under "gcmdata".
		if (TextUtils.isEmpty(type) || !type.equalsIgnoreCase("1")) {
			String message = messageBundle.getString("body");

			// Falls back to the upper-case key only when the lower-case one is null or empty; if
			// both are missing, message stays null and the push is dropped with a warning below.
			if (TextUtils.isEmpty(message)) {
				message = messageBundle.getString("BODY");
			}
			String sender = messageBundle.getString("from");

			if (CoreConfig.DEBUG) {
				Log.d(CoreConfig.TAG,
						"DefaultPushNotification - onPushNotificationReceived - receive body="
								+ message + " from=" + sender);
			}
			if (message != null) {
				Intent data = new Intent();
				data.putExtra("gcmdata", message);
				DeviceServiceApi.sendCommand(context,
						"PushNotificationManager",
						data.putExtra(
								"com.vallevel.service.command",
								"pushnotification_cmd_RECEIVE_DATA"));
			} else {
				Log.w(CoreConfig.TAG,
						"DefaultPushNotification - onPushNotificationReceived - Received message with no data.");
			}
		} else {

			Intent data = new Intent();
			// Copies every extra of the bundle, TYPE included, so the service gets the raw fields
			// instead of a single "gcmdata" string.
			data.putExtras(messageBundle);
			DeviceServiceApi.sendCommand(context,
					"PushNotificationManager",
					data.putExtra("com.vallevel.service.command",
							"pushnotification_cmd_RECEIVE_DATA"));
		}

	}

	@Override
	public final void onReceiveEvent(final Intent intent) {
		if (debug) {
			Log.d(CoreConfig.TAG,
					"DefaultPushNotification - onReceiveEvent - onReceive");
		}

		// Intents without a non-empty verb are ignored entirely; beyond this check the verb's
		// value is not used.
		String verb = intent.getStringExtra("pushnotification_verb");
		if (!TextUtils.isEmpty(verb)) {
			final Map<PushNotificationStateKey, Object> map = new HashMap<PushNotificationStateKey, Object>();
			// A missing return code defaults to 0, which maps to NO_ERROR; any other code is
			// stored in the map as null.
			int errorCode = intent
					.getIntExtra(
							"pushnotification_retcode",
							0);
			final PushNotificationRetCode portalRetCode = PushNotificationApiTools
					.toPushNotificationRetCode(errorCode);

			map.put(PushNotificationStateKey.ERROR_CODE, portalRetCode);

			// The service command arrives as a serializable extra and is narrowed to the API
			// command, which is null for anything but SET_GCM_TOKEN and SYNC.
			PushNotificationManager.PushNotificationCommand cmd = (PushNotificationManager.PushNotificationCommand) intent
					.getSerializableExtra("pushnotification_cmd");
			final PushNotificationCmd apicmd = PushNotificationApiTools
					.toPushNotificationCmd(cmd);

			map.put(PushNotificationStateKey.CMD, apicmd);

			// A missing state defaults to 0, giving PUSH_NOTIFICATION_PARSING; 1 gives PROCESSING,
			// and any other value yields a null state that is still passed to notifyObservers.
			int pushNotificationState = intent.getIntExtra(
					"pushnotification_state", 0);
			PushNotificationState pushState = PushNotificationApiTools
					.toPushNotificationState(pushNotificationState);

			if (debug) {
				Log.d(CoreConfig.TAG,
						"DefaultPushNotification - notifyState - State="
								+ pushState);
			}
			observerList.notifyObservers(pushState, map);
		}
	}
}
