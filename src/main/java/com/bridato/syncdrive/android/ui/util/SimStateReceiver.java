/*
 * On each broadcast it receives, this receiver runs a background check and may log the user out.
 * The check compares a hash of the current subscriber id with the hash stored under "lastIMSI". A
 * log-out task runs when the SIM is absent or the hash has changed. The check goes ahead only when
 * the wipe_on_sim_change resource is true, storage reports as mounted through isStorageMounted,
 * and a TelephonyManager can be obtained. onReceive is synchronized and cancels the previously
 * started check before it creates and executes the next one.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;

public class SimStateReceiver extends InjectedBroadcastReceiver {
	
	/**
	 * Maps the TelephonyManager SIM state constants to readable names, used only in the debug log;
	 * any state not listed here comes back from get as null.
	 */
	static final SparseArray<String> simStateNames = new SparseArray<String>(6);
	
	static {
		simStateNames.put(TelephonyManager.SIM_STATE_ABSENT, "SIM_STATE_ABSENT");
		simStateNames.put(TelephonyManager.SIM_STATE_NETWORK_LOCKED, "SIM_STATE_NETWORK_LOCKED");
		simStateNames.put(TelephonyManager.SIM_STATE_PIN_REQUIRED, "SIM_STATE_PIN_REQUIRED");
		simStateNames.put(TelephonyManager.SIM_STATE_PUK_REQUIRED, "SIM_STATE_PUK_REQUIRED");
		simStateNames.put(TelephonyManager.SIM_STATE_READY, "SIM_STATE_READY");
		simStateNames.put(TelephonyManager.SIM_STATE_UNKNOWN, "SIM_STATE_UNKNOWN");
	}
	
	@Inject
	TelephonyManager mTelephonyManager;
	
	@Inject
	LogOutTaskFactory mLogOutTaskFactory;
	
	@Inject
	PreferencesEndPoint mPreferencesEndPoint;

	@Inject
	ApiConfigManager mApiConfigManager;
	
	@Inject
	HandsetStorageHandler mHandsetStorageHandler;

	@Inject
    Log mLog;

	@Inject
	PermissionManager mPermissionManager;

	/**
	 * Holds the latest check so that the next broadcast can cancel it; it is only read and
	 * replaced inside the synchronized onReceive.
	 */
	private AsyncTask<Void, Void, Void> wipeTask = null;
	/**
	 * Static, so once any instance sets it to true it stays true for the process, and the
	 * application flags are read only while it is still false.
	 */
	static boolean debuggable = false;
	
    @Override
    public synchronized void onReceive(final Context context, final Intent intent) {
    	super.onReceive(context, intent);
    	
    	// Cancelling first keeps two checks from this receiver from both reading and rewriting
    	// "lastIMSI" in an interleaved way.
    	if(wipeTask != null) {
    		wipeTask.cancel(true);
    		wipeTask = null;
    	}
    	
    	wipeTask = new AsyncTask<Void, Void, Void>(mLog) {
    		
			@Override
			protected Void doInBackground(Void... params) {
				return runWipeCheck();
			}

			private Void runWipeCheck() {
				
		    	String oldImsi = null;
		    	boolean wipe = false;
		    	boolean storagePresent = false;
		    	boolean telephonyPresent = false;
		    	String newImsi = null;
		    	
		    	if(!debuggable) {
		    		ApplicationInfo applicationInfo = context.getApplicationInfo();
		    		if (applicationInfo != null) {
		    			debuggable = (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
					}		    		
		    	}
		    	
		    	mLog.d("SimStateReceiver", intent.toString());
		    	
		    	if (context.getResources().getBoolean(R.bool.wipe_on_sim_change)) {
		    		
		    		// Check if phone storage present
		    		storagePresent = isStorageMounted();
		    		
		    		if(storagePresent) {
			    		// The injected manager may be null, so the system service is fetched as a
			    		// fallback and stored back into the field for later events.
			    		telephonyPresent = (mTelephonyManager != null);
			    		
			    		if(!telephonyPresent)  {
			    			mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			    			telephonyPresent = (mTelephonyManager != null);
			    			
			    		}
      				
						if (telephonyPresent) {

	                        if(mPermissionManager.hasPhoneStatePermissions()) { 
			    				try {
				    				mLog.d("SimStateReceiver", "NSM>>>> Sim state: "+simStateNames.get(mTelephonyManager.getSimState()));
			    				} catch (Exception e) {
			    					// the sim state is only read for logging
			    				} 
	                        }	
			    				
			    				// The stored value is a hash, so it is compared against the output
			    				// of ApiConfigManager.hashImsi rather than the raw subscriber id.
			    				oldImsi = mPreferencesEndPoint.getString2("lastIMSI");
		      				
			    				// First run - no stored IMSI hash to compare with
			    				if (!TextUtils.isEmpty(oldImsi)){

			    				// A missing SIM counts as a change. Clearing the stored hash means
			    				// later events see an empty oldImsi and take the "no need to wipe"
			    				// branch until a hash is stored again.
			    				if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			    					mLog.d("SimStateReceiver", "*** SIM is absent: WIPE! ***");
			    					
			    					mPreferencesEndPoint.putString("lastIMSI", null);
			    					wipe = true;
			    				}
			    				else {
			    					try {
						    			String imsi;
						    			
                                        // Without phone-state permission the id is treated as
                                        // null, which falls into the "can't access" branch, so no
                                        // wipe happens.
                                        if(mPermissionManager.hasPhoneStatePermissions())
                                            imsi = mTelephonyManager.getSubscriberId();
                                        else
                                            imsi = null;
			    						
			    						if (!TextUtils.isEmpty(imsi)){
			    							
			    							newImsi = ApiConfigManager.hashImsi(imsi);
			    							
			    							// An empty hash counts as unchanged, so a failed hash
			    							// never causes a wipe. Example: stored "h1" and new
			    							// "h1" means no wipe; new "h2" sets wipe and stores
			    							// "h2".
			    							if (TextUtils.isEmpty(newImsi) || newImsi.equals(oldImsi)){
			    								mLog.d("SimStateReceiver", "Subscriber id hasn't changed: No need to wipe.");
			    							}
			    							else {
			    								mLog.d("SimStateReceiver", "*** Subscriber ID has changed: WIPE! ***");
			    								wipe = true;
			    								mPreferencesEndPoint.putString("lastIMSI", newImsi);			    								
			    							}
			    							
			    						}
			    						else {
			    							mLog.d("SimStateReceiver", "Can't access the subscriber id at the moment: Skipping this event.");
			    						}
			    					} catch (SecurityException e) {
			    						mLog.d("SimStateReceiver", "Can't access the subscriber id at the moment: Skipping this event, e: " + e);
			    					}
			    				}

	    				
			    				// Preferences are updated before the log-out task is created, so a
			    				// repeated event with the same SIM finds a matching hash and does
			    				// not trigger a second wipe.
			    				if(wipe) {
                                    mLogOutTaskFactory.createLogOutTask(context, false, null).execute();
			    				}
			    			
			    			}
			    				else {
			    					mLog.d("SimStateReceiver", "We don't store an imsi hash currently: No need to wipe.");
			    				}
		    			}
		    		}
	    			else {
	    				mLog.d("SimStateReceiver", "Storage is not mounted, skipping this event.");
	    			}
		    	}
	    		else {
	    			mLog.d("SimStateReceiver", "wipe_on_sim_change==false, skipping this event.");
	    		}
		    	
		    	return null;
			}
		};
		
		wipeTask.execute();
    }
    
	/**
	 * Phone storage decides the result whenever it is supported, and external storage is consulted
	 * only otherwise. Example: phone storage supported but unmounted gives false even if external
	 * storage is mounted. Any exception during detection also gives false.
	 */
	final boolean isStorageMounted() {

		boolean result = false;

		try {

			HandsetStorageDetails details = new HandsetStorageDetails();
			mHandsetStorageHandler.detectStorage("SimStateReceiver", HandsetStorageDetectionReason.READ_WRITE_ACCESS,
					details);

			mLog.d("SimStateReceiver", ">> external device present? "
					+ details.getSupportsExternalStorage());

			mLog.d("SimStateReceiver", ">> external device state: "
					+ details.getExternalStorageState());
			
			mLog.d("SimStateReceiver", ">> phone device present? "
					+ details.getSupportsPhoneStorage());

			mLog.d("SimStateReceiver", ">> phone device state: "
					+ details.getPhoneStorageState());

			if (details.getSupportsPhoneStorage()) {
				result = Environment.MEDIA_MOUNTED.equals(details.getPhoneStorageState());
			} else if (details.getSupportsExternalStorage()) {
				result = Environment.MEDIA_MOUNTED.equals(details.getExternalStorageState());
			}

		} catch (Exception e) {
			// detection failure counts as not mounted
		}

		return result;

	}
}
