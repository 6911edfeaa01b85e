/*
 * Static converters from remote-access service values carried in intents to the public API enums,
 * used by DefaultRemoteAccess.onReceiveEvent. Both are plain switches with no default case, so any
 * value not listed returns null instead of throwing.
 */
package com.vallevel.api.remotecontacts.impl;

import android.util.Log;

import com.vallevel.api.remoteaccess.RemoteAccessRetCode;
import com.vallevel.api.remoteaccess.RemoteAccessState;
import com.vallevel.app.CoreConfig;

/**
 * Static tools method to convert data for RemoteActivity specific cases
 */
public class RemoteAccessApiTools {
	private final static boolean debug = DefaultRemoteAccess.debug;

	public static RemoteAccessState toRemoteAccessState(int state) {
		if (debug) {
			Log.d(CoreConfig.TAG, "RemoteAccessApiTools - RemoteAccessState of "
					+ state);
		}

		RemoteAccessState retState = null;
		// Only state 1 maps, to REFRESH_CONTACT_ACTIVITY_END; any other value, such as the -1
		// default for a missing extra, gives null, which notifyState in DefaultRemoteAccess
		// rejects with an exception.
		switch (state) {
		case 1:
			retState = RemoteAccessState.REFRESH_CONTACT_ACTIVITY_END;
			break;
		}
		return retState;
	}

	/**
	 * Converts a service return code to the API return code.
	 * 
	 * @param retCode
	 * @return the matching return code, or null if unknown
	 */
	public static RemoteAccessRetCode toRemoteAccessRetCode(int retCode) {
		if (debug) {
			Log.d(CoreConfig.TAG,
					"RemoteAccessApiTools - getRemoteAccessRetCode of "
							+ retCode);
		}
		RemoteAccessRetCode apiRetCode = null;
		// The cases fall into three numeric ranges: one- and two-digit codes, three-digit codes
		// from 400 to 503, and eight-digit codes starting at 40000000. Gaps such as 22, 402 or
		// 40000001 return null.
		switch (retCode) {
		case 0:
			apiRetCode = RemoteAccessRetCode.NO_ERROR;
			break;
		case 4:
			apiRetCode = RemoteAccessRetCode.ERROR_STOPPED;
			break;
		// DefaultRemoteAccess treats 5 like 0, as a success that still reads the response list,
		// and passes this label along with it.
		case 5:
			apiRetCode = RemoteAccessRetCode.ERROR_NO_MODIFICATION;
			break;
		// Codes 10 and 400 share one label, so observers cannot tell which of the two the service
		// sent.
		case 10:
		case 400:
			apiRetCode = RemoteAccessRetCode.ERROR_INTERNAL;
			break;
		case 11:
			apiRetCode = RemoteAccessRetCode.ERROR_SAME_REQUEST_ONGOING;
			break;
		case 12:
			apiRetCode = RemoteAccessRetCode.ERROR_MISSING_PARAMETER;
			break;
		case 13:
			apiRetCode = RemoteAccessRetCode.ERROR_INVALID_PARAMETER;
			break;
		case 20:
			apiRetCode = RemoteAccessRetCode.ERROR_COMMUNICATION;
			break;
		case 21:
			apiRetCode = RemoteAccessRetCode.ERROR_NO_CERTIFICATE;
			break;
		case 23:
			apiRetCode = RemoteAccessRetCode.ERROR_PRECONDITION_FAILED;
			break;
		case 24:
			apiRetCode = RemoteAccessRetCode.ERROR_SERVER_NO_RESPONSE;
			break;
		case 25:
			apiRetCode = RemoteAccessRetCode.ERROR_CONNECTION_TIME_OUT;
			break;
		case 26:
			apiRetCode = RemoteAccessRetCode.ERROR_COMMUNICATION_RETRY;
			break;
		case 30:
			apiRetCode = RemoteAccessRetCode.ERROR_APPLICATION;
			break;
		case 31:
			apiRetCode = RemoteAccessRetCode.ERROR_SIM_SWAP_FORBIDDEN;
			break;
		case 32:
			apiRetCode = RemoteAccessRetCode.ERROR_LOW_BATTERY;
			break;
		case 33:
			apiRetCode = RemoteAccessRetCode.ERROR_NETWORK_UNAVAILABLE;
			break;
		case 34:
			apiRetCode = RemoteAccessRetCode.ERROR_PASSWORD_DONT_MATCH;
			break;
		case 35:
			apiRetCode = RemoteAccessRetCode.ERROR_INVALID_SMS_CODE;
			break;
		case 401:
			apiRetCode = RemoteAccessRetCode.ERROR_AUTHENTICATION;
			break;
		case 403:
			apiRetCode = RemoteAccessRetCode.ERROR_FORBIDDEN;
			break;
		case 404:
			apiRetCode = RemoteAccessRetCode.ERROR_NOT_FOUND;
			break;
		case 406:
			apiRetCode = RemoteAccessRetCode.ERROR_DEVICE_TYPE_NOT_FOUND;
			break;
		case 408:
			apiRetCode = RemoteAccessRetCode.ERROR_SESSION_TIMEOUT;
			break;
		case 409:
			apiRetCode = RemoteAccessRetCode.ERROR_USER_ALREADY_EXIST;
			break;
		case 500:
			apiRetCode = RemoteAccessRetCode.ERROR_SERVER_INTERNAL;
			break;
		case 503:
			apiRetCode = RemoteAccessRetCode.ERROR_SERVER_UNAVAILABLE;
			break;
		// The eight-digit codes are listed one by one, so a new code in this range needs its own
		// case or it reaches observers as null.
		case 40000000:
			apiRetCode = RemoteAccessRetCode.ERROR_CONNECTOR_FILE_ALREADY_EXIST;
			break;
		case 40000002:
			apiRetCode = RemoteAccessRetCode.ERROR_PARSING_XML;
			break;
		case 40000010:
			apiRetCode = RemoteAccessRetCode.ERROR_STATUS_CHANGE;
			break;
		case 40000011:
			apiRetCode = RemoteAccessRetCode.ERROR_COSID_CHANGE;
			break;
		case 40000012:
			apiRetCode = RemoteAccessRetCode.ERROR_TOO_MANY_DEVICES;
			break;
		case 40000013:
			apiRetCode = RemoteAccessRetCode.ERROR_DEVICE_AGENT_DELETED_ON_SERVER;
			break;

		}
		return apiRetCode;
	}
}
