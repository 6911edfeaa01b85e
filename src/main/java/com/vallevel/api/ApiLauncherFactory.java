package com.vallevel.api;

import android.content.Context;
import android.util.Log;

import com.vallevel.api.impl.DefaultApiLauncher;
import com.vallevel.app.CoreConfig;

/**
 * A factory to launch API
 */
public class ApiLauncherFactory {

	private static final String TAG = "ApiLauncherFactory - ";
	/**
	 * The "&& false" makes this always false, so the Log.d calls in this class never run, whatever
	 * CoreConfig.DEBUG is.
	 */
	private static final boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;
	
	/**
     * Returns the launcher instance for the given key.
     *
     * @param a_oInstanceKey key identifying the instance.
     * @return the launcher instance.
     *
     * @throws ApiException If the instance cannot be provided.
     */
    public static Object getInstance(ApiInstanceKey a_oInstanceKey)
    		throws ApiException{

    	if (LOCAL_DEBUG) {
    		Log.d(CoreConfig.PRODUCT_NAME,TAG + "getSyncLauncherInstance, key=" + a_oInstanceKey);
    	}

        // Like every method here, this is a static pass-through to DefaultApiLauncher, and any
        // ApiException comes from there.
        return DefaultApiLauncher.getInstance(a_oInstanceKey);
    }
    
    /**
     * Returns the instance of the SDK.
     *
     * @return Instance of ApiInstance providing basic functions of the SDK.
     *
     * @throws ApiException If the instance cannot be provided.
     */
    public static ApiInstance getSDKInstance()
    		throws ApiException{

    	if (LOCAL_DEBUG) {
    		Log.d(CoreConfig.PRODUCT_NAME,TAG + "getSDKInstance");
    	}

        return DefaultApiLauncher.getSDKInstance();
    }
    
    /**
     * Creates and returns an instance of the SDK.
     *
     * @param context the application context.
     * @param applicationId the application id.
     * @param security the security value.
     * @return Instance of ApiInstance providing basic functions of the SDK.
     *
     * @throws ApiException If the instance cannot be created.
     */
    public static ApiInstance createInstance(final Context context,
                                             final int applicationId,
                                             final int security)
    		throws ApiException{

    	if (LOCAL_DEBUG) {
    		Log.d(CoreConfig.PRODUCT_NAME,TAG + " createInstance");
    	}

        return DefaultApiLauncher.createInstance(context, applicationId, security);
    }
    
    /**
     * Closes the ApiInstance, keeping the service running.
     * @param context The Android context for the application.
     */
    public static void closeInstance(final Context context) throws ApiException {
    	
    	if (LOCAL_DEBUG) {
    		Log.d(CoreConfig.PRODUCT_NAME,TAG + " closeInstance");
    	}
 
        // This overload behaves exactly like passing true for a_bKeepServiceRunning.
        DefaultApiLauncher.closeInstance(context,
                             true);

    }

    /**
     * Closes the ApiInstance.
     * @param context     the application context
     * @param a_bKeepServiceRunning if true the service remains running.
     */
    public static void closeInstance(final Context context,
                                      final boolean a_bKeepServiceRunning) throws ApiException {
    	
    	if (LOCAL_DEBUG) {
    		Log.d(CoreConfig.PRODUCT_NAME,TAG + " closeInstance a_bKeepServiceRunning " + a_bKeepServiceRunning);
    	}
 
        DefaultApiLauncher.closeInstance(context,
                             a_bKeepServiceRunning);
    }


	/**
     * Enable or Disable logs
     * @param enable
     */
	public static void enableLogs(final Context context,
                                	final boolean enable){

		if (LOCAL_DEBUG) {
			Log.d(CoreConfig.PRODUCT_NAME,TAG + " enableLogs");
		}

		// Log output is switched in DefaultApiLauncher; LOCAL_DEBUG in this class is unaffected.
		DefaultApiLauncher.enableLogs(context,
                             enable);
	}

	/**
	 * Stores the product name statically in CoreConfig rather than going through
	 * DefaultApiLauncher, so it applies to every later reader of CoreConfig.
	 */
	public static void setSyncProductName(final CoreConfig.SyncProductName productName) {
		if (LOCAL_DEBUG) {
			Log.d(CoreConfig.PRODUCT_NAME, TAG + " setSyncProductName ");
		}
		CoreConfig.setSyncProductName(productName);
	}

}
