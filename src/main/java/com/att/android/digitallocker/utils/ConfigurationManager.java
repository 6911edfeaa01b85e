package com.att.android.digitallocker.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.app.GetConfiguration;
import com.att.eds.digitallocker.json.GsonBuilderFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class will be used to retrieve configuration data from the DL-BSC
 * server for use by the client.  
 * This data generally will be used to control behavior of the client without
 * requiring a client upgrade for every change.
 * 
 * The values are simply stored statically within the class for later reference.
 * 
 * Utilize this class by making a call to getConfigurationData() which will
 * either use the cached configuration or request fresh data from the server.
 */
public class ConfigurationManager {
	/**
	 * Worked example for getDeviceCapableCache: with these two constants, each 4 MB of max heap
	 * allows 40 cached thumbnails.
	 */
	private static final String TAG = "DigitalLocker.ConfigurationManager";
	private static final int BASE_MAXX_MEMORY_CACHE_COUNT = 40;
	private static final int BASE_HEAP_MEMORY_SIZE = 4;
	
	private static float mWifiUploadPromptMb = 5.0f;
	
	private static String mForgotUseridUrl = null;
	private static String mForgotPasswordUrl = null;
	
	private static List<String> mValidVideoMimeTypes = new ArrayList<String>();
	private static List<String> mValidVideoFileExtensions = new ArrayList<String>();
	
	private static int mMinAndroidVersion = 7;
	
	private static String mIsOutage = "N";
	
	private static double mUserProfileUpdateReauthMinutes = 15d;	
	
	/**
	 * Set once at class load from the device heap. A server "android_max_cached_thumbs" percentage
	 * later scales this value.
	 */
	private static double mMaxMemCachedThumbs = getDeviceCapableCache();
	private static String mPinCode = "88452"; 
	private static String mTelephoneNumber = "800-555-0100";  
	private static String mAndroidClientVersion = null;
	
	private static String mIsAnalyticEnabled = "N";
	
	private static void setSupportCallNumber(String tn) {
		if (tn != null) {
			mTelephoneNumber = tn;
		}
	}
	
	public static String getSupportCallNumber() {
		return mTelephoneNumber;
	} 
	
	private static void setPinCode(String sPinCode) {
		if (sPinCode != null) {
			mPinCode = sPinCode;
		}
	}
	
	public static String getPinCode() {
		return mPinCode;
	}
	
	private static void setForgotUseridUrl(String sForgotUseridUrl) {
		if (sForgotUseridUrl != null) {
			mForgotUseridUrl = sForgotUseridUrl;
		}
	}
	
	public static String getForgotUseridUrl() {
		return mForgotUseridUrl;
	}
	
	private static void setAndroidClientVersion(String  sAndroidClientVersion) {
		if (sAndroidClientVersion != null) {
			mAndroidClientVersion = sAndroidClientVersion;
		}
	}
	
	public static String getAndroidClientVersion() {
		return mAndroidClientVersion;
	}

	private static void setForgotPasswordUrl(String sForgotPasswordUrl) {
		if (sForgotPasswordUrl != null) {
			mForgotPasswordUrl = sForgotPasswordUrl;
		}
	}
	
	public static String getForgotPasswordUrl() {
		return mForgotPasswordUrl;
	}
	
	private static void setMinAndroidVersion(String sMinAndroidVersion) {
		if ( sMinAndroidVersion != null ) {
			// Unlike setUserProfileUpdateReauthMinutes, a non-numeric value throws
			// NumberFormatException out of this setter and out of the result listener.
			mMinAndroidVersion = Integer.parseInt(sMinAndroidVersion);
		}		
	}
	
	public static int getMinAndroidVersion() {
		return mMinAndroidVersion;
	}
	
	private static void setIsOutage(String sIsOutage) {
		if ( sIsOutage != null) {
			mIsOutage = sIsOutage;
		}
	}
	
	public static String getIsOutage() {
		return mIsOutage;
	}
	
	/**
	 * Sets whether analytics are enabled.
	 */
	private static void setIsAnalyticEnabled(String isEnabled) {
		if ( isEnabled != null) {
			mIsAnalyticEnabled = isEnabled;
		}
	}
	
	public static String getIsAnalyticEnabled() {
		return mIsAnalyticEnabled;
	}
	
	public static List<String> getValidVideoMimeTypes() {
		return mValidVideoMimeTypes;
	}
	
	/**
	 * Tokens are split on ";" and StringTokenizer skips empty ones, so "video/mp4;;video/3gpp"
	 * adds two entries.
	 */
	public static void setValidVideoMimeTypes(String sValidVideoMimeTypes) {
		if ( sValidVideoMimeTypes != null )	{
			mValidVideoMimeTypes.clear();
			StringTokenizer st = new StringTokenizer(sValidVideoMimeTypes, ";");
			
			while (st.hasMoreTokens()) {
				mValidVideoMimeTypes.add(st.nextToken());
			}
		}
	}
	
	public static List<String> getValidVideoFileExtensions() {
		return mValidVideoFileExtensions;
	}
	
	public static void setValidVideoFileExtensions(String sValidVideoFileExtensions) {
		if ( sValidVideoFileExtensions != null )	{
			mValidVideoFileExtensions.clear();
			StringTokenizer st = new StringTokenizer(sValidVideoFileExtensions, ";");
			
			while (st.hasMoreTokens()) {
				mValidVideoFileExtensions.add(st.nextToken());
			}
		}
	}
	
	private static void setMaxMemCachedThumbs(String sMaxCacheThumb) {
		// A null percentage leaves the heap-based count unchanged. Example: a 640 count with "50"
		// gives 640 * 0.5 = 320.
		if (sMaxCacheThumb != null) {
			// scale the device count by the server-provided percentage
			mMaxMemCachedThumbs = getDeviceCapableCache()*(Integer.parseInt(sMaxCacheThumb)/100.0d);
			
		}
		Log.i(TAG,"mMaxMemCachedThumbs = "+(int)mMaxMemCachedThumbs);
	}
	
	public static int getMaxMemCachedThumbs() {
		return (int)mMaxMemCachedThumbs;
	}
	
	public static  void getConfigurationData(final Context context){
		getConfigurationData(context, false);
	}
	
	/**
	 * Issues the GetConfiguration action request, or reuses the cached
	 * configuration if requested and available, and stores the values that
	 * are relevant to the client.
	 * @param context
	 * @param useCachedConfigIfAvailable whether to use the configuration cached from a prior call
	 */
	public static void getConfigurationData(final Context context, boolean useCachedConfigIfAvailable) {
		// Shared preferences are read and written through the application context.
		final Context appContext = context.getApplicationContext();

		Log.d(TAG,"getConfigurationData(useCachedConfigIfAvailable=" + useCachedConfigIfAvailable + ")");
		
		final BSCAAdapter.OnActionListener getConfigurationListener = new BSCAAdapter.OnActionListener() {

			public void onActionComplete(Action action) {
				if (action instanceof GetConfiguration) {
					GetConfiguration getConf = (GetConfiguration) action;
					// The cast requires the application class to be DigitalLockerApplication, or a
					// ClassCastException is thrown here.
					final DigitalLockerApplication app = (DigitalLockerApplication)context.getApplicationContext();
					
					// On failure no value changes, the app listener is not called, and the cached
					// copy is left as it was.
					if (getConf.isSuccessful()) {
						GetConfiguration.Response getConfResponse = (GetConfiguration.Response) getConf.getResponse();
						// Every setter ignores null, so a key missing from the response keeps its
						// previous value or default.
						setForgotUseridUrl(getConfResponse.getConfiguration().get("forgot_userid_url"));
						setForgotPasswordUrl(getConfResponse.getConfiguration().get("forgot_password_url"));
						setMinAndroidVersion(getConfResponse.getConfiguration().get("min_android_version"));
						setWifiUploadPromptMb(getConfResponse.getConfiguration().get("wifi_upload_prompt_mb"));
						setIsOutage(getConfResponse.getConfiguration().get("is_outage"));
						setMaxMemCachedThumbs(getConfResponse.getConfiguration().get("android_max_cached_thumbs"));
						setValidVideoMimeTypes(getConfResponse.getConfiguration().get("video_mimetype_whitelist"));
						setUserProfileUpdateReauthMinutes(getConfResponse.getConfiguration().get("user_profile_update_reauth_minutes"));
						setSupportCallNumber(getConfResponse.getConfiguration().get("tollfree_support_telephone"));
						setPinCode(getConfResponse.getConfiguration().get("tollfree_support_pincode"));
						setAndroidClientVersion(getConfResponse.getConfiguration().get("android_client_version"));
						
						// The app is told only after all values above are stored, so it can read
						// them right away.
						app.getConfigActionResultListener().onResult(200);
						
						Log.i(TAG,"Server cache count %="+getConfResponse.getConfiguration().get("android_max_cached_thumbs"));
						
						Gson gson = GsonBuilderFactory.getGsonBuilder().create();
						// This rewrites the cached copy after every success, including when the
						// response came from the cache. The store name and key must match the read
						// below.
						UserPreferenceMetadata.setString(appContext, "ATTLocker", 
								"prefCachedConfig", gson.toJson(getConfResponse));
						
					} else {
						Log.i(TAG, "action failed....");
					}
				}
			}

		};
		
		GetConfiguration.Response cachedConfResponse = null;
		if ( useCachedConfigIfAvailable ) {
			Log.d(TAG, "Attempting to use cached configuration");
		
			//Attempt to load it up from shared preferences
			String json = UserPreferenceMetadata.getString(appContext, "ATTLocker", "prefCachedConfig");
			// If there is no stored copy, cachedConfResponse stays null and the code falls through
			// to a server request.
			if ( json != null ) {
				Gson gson = GsonBuilderFactory.getGsonBuilder().create();
				cachedConfResponse = gson.fromJson(json, GetConfiguration.Response.class);
			}	
		}
		
		final GetConfiguration.Response finalCachedConfResponse = cachedConfResponse;
		if ( cachedConfResponse != null ) {
			Log.d(TAG, "Cached config was not null");
			// We already have a set of configuration data that we can use - just delay until the call stack is unrolled
			new Handler().post(new Runnable() {
				public void run() {
					Log.d(TAG, "Notifying app");
					GetConfiguration getConfigAction = new GetConfiguration();
					getConfigAction.setResponse(finalCachedConfResponse);
					getConfigAction.setSuccessful(true);					
					getConfigurationListener.onActionComplete(getConfigAction);
				}
			});
		} else {
			Log.d(TAG, "Retrieving fresh configuration from the server");
			// Grab a new set from the server
			GetConfiguration.Request getConf = new GetConfiguration.Request();
			BSCAAdapter bscaAdapter = new BSCAAdapter(context, false);
			bscaAdapter.setOnActionListener(getConfigurationListener);
			bscaAdapter.getConfigurationData(getConf);
		}
		
		
	}
	
	private static int getDeviceCapableCache() {
		// Device Current Heap size in mb
		
		Runtime rt = Runtime.getRuntime();
		
		long deviceCurrentHeap = (rt.maxMemory()) / (1024 * 1024);
		Log.i(TAG, "deviceCurentHeap =" + deviceCurrentHeap);
		// The heap is truncated to whole MB and then divided as an integer. 64 MB gives 16 * 40 =
		// 640, and 22 MB gives 5 * 40 = 200.
		int maxMemCachedThumbs = (int) ((deviceCurrentHeap / BASE_HEAP_MEMORY_SIZE) * BASE_MAXX_MEMORY_CACHE_COUNT);
		Log.i(TAG, "numberofImagesCached =" + maxMemCachedThumbs);
		return maxMemCachedThumbs;
	}
	
	/**
	 * @return The file size in MB used as the prompt threshold when uploading over WiFi
	 */
	public static float getWifiUploadPromptMb() {
		return mWifiUploadPromptMb;
	}
	/**
	 * Sets the file size in MB used as the prompt threshold when uploading over WiFi
	 * @param sWifiUploadPromptMb The number of megabytes, as a string
	 */
	public static void setWifiUploadPromptMb(String sWifiUploadPromptMb) {
		if (sWifiUploadPromptMb != null) {
			// A non-numeric value throws NumberFormatException, and the threshold keeps its
			// previous value.
			mWifiUploadPromptMb = Float.parseFloat(sWifiUploadPromptMb);
		}
	}
	
	/**
	 * Return the configurable value which identifies the number of minutes
	 * between reauthorization attempts on a user profile request.
	 * @return
	 */
	public static double getUserProfileUpdateReauthMinutes() {
		return mUserProfileUpdateReauthMinutes;
	}
	public static void setUserProfileUpdateReauthMinutes(String sUserProfileUpdateReauthMinutes) {
		if ( sUserProfileUpdateReauthMinutes != null ) {
			// A malformed value is logged and ignored, and the previous number of minutes is kept.
			try {
				mUserProfileUpdateReauthMinutes = Double.parseDouble(sUserProfileUpdateReauthMinutes);
			} catch (NumberFormatException ex) {
				Log.e(TAG, "Error parsing userProfileUpdateReauthMinutes (should be a double):" + sUserProfileUpdateReauthMinutes);
			}
		}
	}
	
}
