/*
 * Static converters from the integer and enum values carried in push-service intents to the public
 * push-notification API types, used by DefaultPushNotification.onReceiveEvent. Each one is a
 * switch that returns null for any value it does not list.
 */
package com.vallevel.api.pushnotification.impl;

import android.util.Log;

import com.vallevel.api.pushnotification.PushNotificationCmd;
import com.vallevel.api.pushnotification.PushNotificationRetCode;
import com.vallevel.api.pushnotification.PushNotificationState;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.pushnotification.PushNotificationManager;

/**
 * Static tools method to convert data for push notification specific cases
 */
public class PushNotificationApiTools {
	private final static boolean debug = DefaultPushNotification.debug;

	public static PushNotificationState toPushNotificationState(int state) {
		if (debug) {
			Log.d(CoreConfig.TAG,
					"PushNotificationApiTools - PushNotificationState of "
							+ state);
		}

		PushNotificationState retState = null;
		// Only 0 (PARSING) and 1 (PROCESSING) are known; for example, 2 returns null.
		switch (state) {

		case 0:
			retState = PushNotificationState.PUSH_NOTIFICATION_PARSING;
			break;
		case 1:
			retState = PushNotificationState.PUSH_NOTIFICATION_PROCESSING;
			break;
		}

		return retState;
	}

	public static PushNotificationCmd toPushNotificationCmd(
			PushNotificationManager.PushNotificationCommand cmd) {
		if (debug) {
			Log.d(CoreConfig.TAG,
					"PushNotificationApiTools - PushNotificationCmd of " + cmd);
		}
		PushNotificationCmd retCmd = null;
		// SET_GCM_TOKEN is exposed under the API name INIT_GCM, SYNC keeps its name, and every
		// other command yields null.
		switch (cmd) {
		case SET_GCM_TOKEN:
			retCmd = PushNotificationCmd.INIT_GCM;
			break;


		case SYNC:
			retCmd = PushNotificationCmd.SYNC;
			break;


		default:
			retCmd = null;
		}

		return retCmd;
	}

	/**
	 * Converts a service return code to the API return code.
	 * 
	 * @param retCode
	 * @return the matching return code, or null if unknown
	 */
	public static PushNotificationRetCode toPushNotificationRetCode(int retCode) {
		if (debug) {
			Log.d(CoreConfig.TAG,
					"PushNotificationApiTools - getPushNotificationRetCode of "
							+ retCode);
		}
		PushNotificationRetCode apiRetCode = null;
		// Only 0 is mapped, to NO_ERROR, so every non-zero service code reaches observers as null.
		switch (retCode) {
		case 0:
			apiRetCode = PushNotificationRetCode.NO_ERROR;
			break;

		}
		return apiRetCode;
	}

}
