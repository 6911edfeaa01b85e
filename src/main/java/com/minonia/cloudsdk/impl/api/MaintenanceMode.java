package com.minonia.cloudsdk.impl.api;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.impl.authentication.atp.ATPAuthenticationManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.net.HttpURLConnection;

/**
 * This class monitors the HttpError and Manage the maintenance mode action.
 * When the 502 or 503 counter reaches 5 the sdk goes in maintenance mode and
 * tries to refresh the token every 2 min while it stays in maintenance mode.
 */
public class MaintenanceMode {

	private final Context context;
	private final Log log;
	private final PreferencesEndPoint preferences;

	/**
	 * maintenanceMode and httpErrorCounter are read back in the constructor and written by
	 * savePreferences, so both survive a restart when a preferences endpoint is given.
	 */
	boolean maintenanceMode = false;
	private int httpErrorCounter = 0;

	boolean maintenanceScheduled = false;
	private Thread schedulerThread = null;
	boolean schedulerRunning = false;
	/**
	 * 2 * 60 * 1000 = 120000 ms, so the scheduler waits two minutes between token refresh
	 * attempts.
	 */
	int retryIntervalMs = 2 * 60 * 1000; // Retry after 2 minutes

	/**
	 * @param context
	 *            application context
	 * @param log
	 *            logger
	 * @param preferencesEndPoint
	 *            prefernes endpoint
	 */
	public MaintenanceMode(Context context, Log log,
			PreferencesEndPoint preferencesEndPoint) {
		this.context = context;
		this.log = log;

		this.preferences = preferencesEndPoint;
		// With no preferences endpoint, the state starts out of maintenance with a zero counter,
		// and nothing is persisted later.
		if ( this.preferences != null) {
			this.maintenanceMode = this.preferences.getSharedPreferences().getBoolean(
					"PREF_MAINTENANCE_MODE", false);
			this.httpErrorCounter = this.preferences.getInt2("PREF_HTTP_ERROR_COUNTER");
		}

	}

	/**
	 * This function stop the maintenance mode
	 */
	public final void stopMaintenance() {
		stopScheduler();
	}
	
	/**
	 * This function should be called with the http status of a response
	 * the maintenance manager will check the http status and start a scheduler if required 
	 * @param httpStatus http status
	 */
	public final void setHttpCode2(int httpStatus) {
	    
	    // Forced simulation of an unavailable service in the test environment
        if (CloudSDKShareObjectImpl.getInstance() != null
                && CloudSDKShareObjectImpl.getInstance().getPDTestEnv() != null
                && CloudSDKShareObjectImpl.getInstance().getPDTestEnv()
                        .isSimulateServiceUnavailable()) {
            int forceValue =
                    HttpURLConnection.HTTP_UNAVAILABLE;
                  new StringBuilder(
                            "setHttpCode() getSimulateServiceUnavailable force setHttpCode ")
                   .append(  forceValue);
            httpStatus = forceValue;
        }
        // Only 502 and 503 count toward maintenance. Any other status resets everything once the
        // counter is above zero.
        if ( httpStatus >= 502 && httpStatus <= 503) {
		    this.httpErrorCounter ++;
		    new StringBuilder("setHttpCode -  miHttpErrorCodeCounter ").append(this.httpErrorCounter);
		    
			// For example, four 503 responses leave the counter at 4 with maintenance off. The
			// fifth switches maintenance on and starts the scheduler.
			if (this.httpErrorCounter >= 5) {
			    this.maintenanceMode = true;
			    this.maintenanceScheduled = true;
				// Start a new scheduler unless one is already running
			    
			    if (!this.schedulerRunning) {
    			    // An earlier thread that is not flagged as running is interrupted before its
    			    // reference is replaced.
    			    if (this.schedulerThread != null) {
    			    	this.schedulerThread.interrupt();
    			    }
    			    
    			    // Create new thread for scheduler
    				this.schedulerThread = new Thread(new Runnable() {
    					@Override
    					public void run() {
    					    
    						schedulerRunning = true;
    						try {
    							// Both flags are checked again after every sleep. stopScheduler
    							// clears maintenanceScheduled and interrupts the sleep, so the
    							// loop ends on its next check.
    							while (maintenanceMode && maintenanceScheduled) {
    								try {
    									Thread.sleep(retryIntervalMs);
    									schedulerRunning = true;
    									// Let's check if maintenance mode is still ON
    									if (maintenanceMode && maintenanceScheduled) {
    										try {
    										    // refresh the token
    										    ((ATPAuthenticationManager) CloudSDK.getInstance().getAuthenticationManager())
    										            .refreshToken(null, true,
                                                            new TokenRefreshCallback(MaintenanceMode.this));
                    			    		} catch (AuthenticationException e) { // Ignore
                    			    		    new StringBuilder("tryToConnect authenticationManager exception keep MaintenanceMode")
                    								.append(e.getMessage());
                    										}
                    									
    									} else {
    									    new StringBuilder("asyncSchedulingMaintenanceMode nolonger in maintenance mode ")
    									            .append(maintenanceMode);
    									}
    								}
    								catch (InterruptedException e) {
    									// Do nothing - continue with the loop
    									schedulerRunning = false;
    								}
    							}
    						}
    						finally {
    							schedulerRunning = false;
    						}

    					}
    				});
    				this.schedulerThread.start();
			    } // end scheduler not running
			}
			else {
				// Below 5 errors maintenance stays off, but the increased counter is still
				// persisted.
				this.maintenanceMode = false;
			}
			savePreferences();
		} else {
		    // A non-error status with a positive counter stops the scheduler and clears the flag
		    // and the counter. At zero nothing is written.
		    if (this.httpErrorCounter > 0) {
		        this.stopScheduler();
		        this.resetMaintenanceMode();
		    }
		}

	}

	/**
	 * @return true if the  PDSync Manager is in MaintenanceMode
	 */
	public final boolean isInMaintenanceMode() {
		new StringBuilder("isInMaintenanceMode ").append(this.maintenanceMode);
		return this.maintenanceMode;
	}
	
	
	private void savePreferences() {
	    if (this.preferences != null) {
            this.preferences.putBoolean(
                    "PREF_MAINTENANCE_MODE",
                    this.maintenanceMode);
            this.preferences.putInt(
                    "PREF_HTTP_ERROR_COUNTER", this.httpErrorCounter);
        }
	}
	/**
	 * Reset the maintenance mode
	 */
	final void resetMaintenanceMode () {
        // Called on a normal response and from TokenRefreshCallback once the refresh, and any
        // sync, has ended.
        this.maintenanceMode = false;
        this.httpErrorCounter = 0;
        new StringBuilder("resetMaintenanceMode -  reset  mbMaintenanceMode").append(this.httpErrorCounter);

        savePreferences();
    }
	
	private void stopScheduler() {
	    // Cleared before the interrupt so that the woken loop sees false and exits.
	    this.maintenanceScheduled = false;
	    // Lets stop any existing maintenance mode timer
        if (this.schedulerThread != null && this.schedulerRunning) {
            this.schedulerThread.interrupt();
        }
	}
}
