/*
 * Lets app code ask the remote-access service for contact activity and receive the results as
 * observer callbacks. refreshContactsActivity sends a refresh command with three date bounds to
 * "RemoteAccessManager". The reply arrives in onReceiveEvent, which on a new thread converts the
 * intent's error code, state and parcelled activity list into a map and hands it to notifyState,
 * which passes it to the RemoteAccessObserverList. init must run first, since it stores the
 * context used for commands and creates the observer list that registration and notification use;
 * close disables the inherited receiver and empties that list.
 */
package com.vallevel.api.remotecontacts.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.impl.BAbstractApiInstance;
import com.vallevel.api.impl.IReceiverEvent;
import com.vallevel.api.remoteaccess.RemoteAccess;
import com.vallevel.api.remoteaccess.RemoteAccessException;
import com.vallevel.api.remoteaccess.RemoteAccessObserver;
import com.vallevel.api.remoteaccess.RemoteAccessRetCode;
import com.vallevel.api.remoteaccess.RemoteAccessState;
import com.vallevel.api.remoteaccess.RemoteAccessStateKey;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.remoteaccess.RemoteAccessContactActivity;
import com.vallevel.tools.DateTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * RemoteAccess Api instance class
 * 
 */
public class DefaultRemoteAccess extends BAbstractApiInstance implements
    IReceiverEvent, RemoteAccess {

    /**
     * The RemoteActivity sDebug flag.
     *
     */
    protected final static boolean debug = CoreConfig.DEBUG & true;

    /**
     * The observerList of the Remote activity.
     */
    private RemoteAccessObserverList observerList;

    /**
     * Holds the list most recently delivered to observers. Each successful event builds a new list
     * on its own thread and then replaces this reference.
     */
    ArrayList<ContactActivityImpl> contactActivities = new ArrayList<ContactActivityImpl>();

    @Override
    public final void init(final Context context, final int customProductId) {
	if (debug) {
	    Log.d(CoreConfig.TAG, "DefaultRemoteAccess - init");
	}
	this.context = context;
	// The list is created here rather than at declaration, so calling registerObserver,
	// unregisterObserver or delivering an event before init would find a null list.
	observerList = new RemoteAccessObserverList();
    }

    @Override
    public final ApiInstanceKey getInstanceKey() {
	return ApiInstanceKey.REMOTE_ACCESS;
    }

    @Override
    public final void registerObserver(final RemoteAccessObserver observer)
	    throws RemoteAccessException {
	if (debug) {
	    Log.d(CoreConfig.TAG, "DefaultRemoteAccess - registerObserver");
	}
	if (observer == null) {
	    throw new RemoteAccessException(3);
	}
	observerList.addObserver(observer);
    }

    @Override
    public final void unregisterObserver(final RemoteAccessObserver observer)
	    throws RemoteAccessException {
	if (debug) {
	    Log.d(CoreConfig.TAG, "DefaultRemoteAccess - unregisterObserver");
	}
	if (observer == null) {
	    throw new RemoteAccessException(3);
	}
	// Unregistering while no observer is registered fails with code 4 instead of doing nothing; a
	// null observer fails earlier with code 3.
	if (observerList.isEmpty()) {
	    throw new RemoteAccessException(4);
	}
	observerList.removeObserver(observer);
    }

	private void notifyState(final RemoteAccessState state,
			final Map<RemoteAccessStateKey, Object> map) throws RemoteAccessException {
        if (debug) {
            Log.d(CoreConfig.TAG,
                    "DefaultRemoteAccess - notifyState - State=" + state);
        }

        // A null state comes from toRemoteAccessState for any value other than 1, including the -1
        // default when the intent has no state; it throws here instead of notifying, and
        // onReceiveEvent only logs that exception.
        if (state == null) {
            Log.e(CoreConfig.TAG, "DefaultRemoteAccess - notifyState invalid parameter");
            throw new RemoteAccessException(3);
        }

        observerList.notifyObservers(state, map);
    }

    @Override
    protected final void close() {
	if (debug) {
	    Log.d(CoreConfig.TAG, "DefaultRemoteAccess - close");
	}

	receiver.enabled = false;
	// And, unregister all observers.
	if (observerList != null) {
	    observerList.removeAllObservers();
	}
    }


    @Override
    public final void onReceiveEvent(final Intent intent) {
	if (debug) {
	    Log.d(CoreConfig.TAG, "DefaultRemoteAccess - RemoteAccessReceiver - onReceiveEvent");
	}

	// Each event is handled on a fresh thread, so observers are called off the caller's thread,
	// and two events that arrive close together may notify in either order.
	new Thread(new Runnable() {

	    @Override
	    public void run() {
			Map<RemoteAccessStateKey, Object> map = new HashMap<RemoteAccessStateKey, Object>();

			// A missing error code defaults to -1, which is neither 0 nor 5, so it is reported as
			// an error with a null return code.
			int errorCode = intent.getIntExtra(
	                    "RemoteAccess_error_code", -1);
	
			int state = intent.getIntExtra(
					"RemoteAccess_state", -1);

	        // Codes 0 (NO_ERROR) and 5 (ERROR_NO_MODIFICATION) both count as success and go on to
	        // read the activity list; any other code notifies observers with only ERROR_CODE in
	        // the map.
	        if (errorCode != 0 && errorCode != 5) {
	            RemoteAccessRetCode remoteAccess_retcode = RemoteAccessApiTools
	                    .toRemoteAccessRetCode(errorCode);

	            map.put(RemoteAccessStateKey.ERROR_CODE, remoteAccess_retcode);
	            try {
	            	notifyState(RemoteAccessApiTools
	                            .toRemoteAccessState(state), map);
				} catch (RemoteAccessException e) {
					Log.e(CoreConfig.TAG, "DefaultRemoteAccess - onReceiveEvent", e);
				}
	        } else {
	            if (intent
	                    .hasExtra("RemoteAccess_reponsevalue_list")) {
	                ArrayList<RemoteAccessContactActivity> contactActivityList = intent
	                        .getParcelableArrayListExtra("RemoteAccess_reponsevalue_list");
					// An absent, null or empty list notifies nobody; only a debug log records it.
					if (contactActivityList != null
							&& !contactActivityList.isEmpty()) {

						// Copies each parcelled entry's contact id, activity type, count and time
						// into a new ContactActivityImpl list, which becomes both the stored field
						// and the RESPONSE_VALUE entry.
						final ArrayList<ContactActivityImpl> activities = new ArrayList<ContactActivityImpl>();
						for (RemoteAccessContactActivity contactActivity : contactActivityList) {
							activities
									.add(new ContactActivityImpl(
											contactActivity.contactId,
											contactActivity.activityType,
											contactActivity.activityCount,
											contactActivity.time));
						}
						// The parcelled list is cleared after copying; observers only see the new
						// ContactActivityImpl list.
						contactActivityList.clear();
						contactActivities = activities;

					if (debug) {
						Log.d(CoreConfig.TAG,
							"DefaultRemoteAccess - notifyIntent - onReceiveEvent  ");
					}
					map.put(RemoteAccessStateKey.RESPONSE_VALUE, activities);
					// ERROR_CODE here is NO_ERROR for 0 or ERROR_NO_MODIFICATION for 5, so
					// observers can tell the two successes apart.
					map.put(RemoteAccessStateKey.ERROR_CODE, RemoteAccessApiTools
	                            .toRemoteAccessRetCode(errorCode));

					try {
						notifyState(RemoteAccessApiTools
								.toRemoteAccessState(state), map);
					} catch (RemoteAccessException e) {
						Log.e(CoreConfig.TAG, "DefaultRemoteAccess - onReceiveEvent", e);
					}
				} else if (CoreConfig.DEBUG) {
						Log.d(CoreConfig.TAG, "DefaultRemoteAccess - notifyIntent empty OUTPUT_PARAM_RESPONSE_VALUE_LIST");
				}

	            } else if (CoreConfig.DEBUG) {
					Log.d(CoreConfig.TAG,
							"DefaultRemoteAccess - notifyIntent no OUTPUT_PARAM_RESPONSE_VALUE_LIST");
	            }
	        }

	    }
		}).start();
    }
    @Override
    public void onServiceStarted() {
	if (debug) {
	    Log.d(CoreConfig.TAG,
		    "DefaultRemoteAccess - onServiceStarted");
	}
	if (debug) {
	    Log.d(CoreConfig.TAG, "DefaultRemoteAccess - onServiceStartedAndInitialized ");
	}
	// Forwards the service-start signal to the inherited receiver when one exists.
	if (receiver != null) {
		receiver.onServiceStarted();
	}

    }

    @Override
    public final void refreshContactsActivity() {

    	if(debug){
    		Log.d(CoreConfig.TAG,
    				"DefaultRemoteAccess - refreshContactsActivity ");
    	}

		Intent newintent = new Intent()
				.putExtra(
						"com.vallevel.service.command",
						"service.impl.RemoteAccessManager.command.refreshcontactactivity");

		// Each period goes further back from the end of the previous one.
		Calendar date = Calendar.getInstance();
		// The three bounds step back 1 day, then 7 more, then 23 more, so they lie 1, 8 and 31
		// days before now; on day 100 of the year they are days 99, 92 and 69. Calendar's default
		// lenient mode rolls a day below 1 into the previous year.
		date.set(Calendar.DAY_OF_YEAR, date.get(Calendar.DAY_OF_YEAR) - 1);
		String datePeriodFirstString = DateTools.formatDate(date
				.getTimeInMillis());

		newintent.putExtra(" INPUT_PARAM_DATE_PERIOD1",
				datePeriodFirstString);

		date.set(Calendar.DAY_OF_YEAR,
				date.get(Calendar.DAY_OF_YEAR) - 7);
		String datePeriodSecondString = DateTools.formatDate(date.getTimeInMillis());

		newintent.putExtra(" INPUT_PARAM_DATE_PERIOD2",
				datePeriodSecondString);

		date.set(Calendar.DAY_OF_YEAR,
				date.get(Calendar.DAY_OF_YEAR) - 23);
		String datePeriodLastString = DateTools.formatDate(date.getTimeInMillis());

		newintent.putExtra(" INPUT_PARAM_DATE_PERIOD3",
				datePeriodLastString);

    	// Only sends the request; results come back later through onReceiveEvent.
    	DeviceServiceApi.sendCommand(context, "RemoteAccessManager",
    			newintent);

    }
}
