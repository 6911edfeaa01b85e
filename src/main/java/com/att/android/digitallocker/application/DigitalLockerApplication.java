/*
 * Sets up process-wide state when the process starts, and holds it for the life of the process.
 * onCreate pushes defaults into static helpers: the REST server URL, network state, device info,
 * session token, user agent and user id. It also starts the media observer, upload and download
 * services and watches the upload queue table. User settings live in two stores: the default
 * SharedPreferences and UserPreferenceMetadata, scoped either app-wide under "ATTLocker" or per
 * user id. The class also lazily builds shared helpers, keeps callback listeners and pending
 * reauthentication actions, runs a one-shot upload watchdog timer, builds common dialogs and
 * decides on upgrade prompts. signOut undoes most of this: it clears the session, the upload queue
 * and notifications, then stops the three services.
 */
package com.att.android.digitallocker.application;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.SignInActivity;
import com.att.android.digitallocker.activities.SplashActivity;
import com.att.android.digitallocker.activities.billing.PaymentMethodsActivity;
import com.att.android.digitallocker.activities.tabs.HomeActivity;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.interfaces.rest.RestClient;
import com.att.android.digitallocker.model.CachingProfileLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.services.DownloadService;
import com.att.android.digitallocker.upload.MediaObserverService;
import com.att.android.digitallocker.upload.UploadDataQueuer;
import com.att.android.digitallocker.upload.UploadFilePathFilter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.upload.UploadQueueItems.UploadType;
import com.att.android.digitallocker.upload.UploadService;
import com.att.android.digitallocker.utils.AdditionalKeyStoresSSLSocketFactory;
import com.att.android.digitallocker.utils.ConfigurationManager;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.HttpClientFactory;
import com.att.android.digitallocker.utils.NotificationHelper;
import com.att.android.digitallocker.utils.ProgressTracker;
import com.att.android.digitallocker.utils.PropertyManager;
import com.att.android.digitallocker.utils.UploadMonitor;
import com.att.android.digitallocker.utils.Uploader;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.metrics.LogMetrics;
import com.att.eds.digitallocker.bsca.model.BillingInstrument;
import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.DeviceInfo;
import com.att.eds.digitallocker.bsca.model.Recipient;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Callers reach this object through their context's application or through getAppContext, and use
 * it as the shared store for session, customer and upload state.
 */
public class DigitalLockerApplication extends Application {

	private static final String TAG = "DigitalLocker.App";

	/**
	 * The four listener types below are only stored and handed out here; getConfigurationData is
	 * the one place in this class that installs a listener itself.
	 */
	public interface ConfigActionResultListener {
        public void onResult(int result);
    }

    public interface PropertiesActionResultListener {
        public void onResult(int result);
    }


	public interface ActionResultListener {
		public void onResult(int result);
	}

	/**
	 * Receives whether an upload-all run was cancelled; this class only keeps the reference for
	 * other code to fetch.
	 */
	public interface CancelUplaodAllListener {
		public void onCanceled(boolean isCanceled);
	}

	/**
	 * Static, so the watchdog timer and its task are shared by every instance in the process; both
	 * are null when no timer is pending.
	 */
	private static TimerTask uploadTask;
	private static Timer uploadTimer;
	/**
	 * 180 * 1000 = 180000 ms, so the hung-upload broadcast fires three minutes after the last
	 * start or reschedule.
	 */
	private static final int UPLOAD_TIMER_DELAY = 180 *1000;

	// Production build flag; production builds report a shortened version name.
	private static boolean mIsProduction = false;

	// Debug output is on for non-production builds.
	public static boolean DEBUG = (mIsProduction) ? false : true;

	/**
	 * The two Recipient types TW and FB, held in an EnumSet for fast membership checks.
	 */
	public static final Set<Recipient.Type> SUPPORTED_SNS_TYPES = EnumSet.of(Recipient.Type.TW, Recipient.Type.FB);

	/**
	 * Set at the very start of onCreate, or later through setApplicationStartTime;
	 * notifyUsableScreenReached subtracts it from the current time to report launch duration.
	 */
	private long mApplicationStartTime = 0;
	/**
	 * Cached results of getVersion and getVersionCode; null and 0 mean the value has not been read
	 * yet.
	 */
	private String mApplicationVersion;
	private int mApplicationVersionCode;
	private Customer mCustomer;
	private CachingProfileLoader cachingProfileLoader;

	/**
	 * Static copy of the application context, assigned as the last step of onCreate, so
	 * getAppContext returns null until onCreate finishes; the upload timer task sends its
	 * broadcast through it.
	 */
	private static Context mContext=null;

	private ImageRetrievalManager mImageRetriever;

	private BillingInstrument mBillingInstruments;

	private ActionResultListener mActionResultListener;
	private CancelUplaodAllListener mActionCancelUplaodAll;
	private ConfigActionResultListener mConfigActionResultListener;
    private PropertiesActionResultListener mPropsActionResultListener;

	/* This will be set to false the first time the app starts */
	private boolean mIsFirstSignOn = true;

	/**
	 * The fields below are created on first use by their getters and then reused for the life of
	 * the process.
	 */
	private Uploader mUploader;

	private ProgressTracker progressTracker;

	private ContentObserver uploadQueueContentObserver;

	/**
	 * Starts true; setMainProcess can change it. It decides whether the auto-upload receiver is
	 * registered and which mode is passed to the configuration fetch, and whether client
	 * properties are fetched at all.
	 */
	private boolean mIsMainProcess = true;
	private UploadMonitor mUploadMonitor;

	/**
	 * Set and read by other code; nothing in this class changes behaviour based on it.
	 */
	private boolean isExternalStart = false;
	
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

	// tells the MediaObserverService whether media is being taken manually
	public void setTakingManualMedia(boolean isTakingManualPicture,
			boolean isTakingManualVideo) {
		// The flags reach the service through startService, which delivers the intent to an
		// already running service as a new start command instead of creating a second instance.
		Intent intent = new Intent(this, MediaObserverService.class);
		intent.putExtra("isTakingManualPicture",
				isTakingManualPicture);
		intent.putExtra("isTakingManualVideo",
				isTakingManualVideo);
		startService(intent);
	}

	/**
	 * The start time is captured before super.onCreate so the launch metric covers all of the
	 * initialisation. The order matters: the server URL is set before anything can issue REST
	 * calls, and device info uses getVersion. The SSL factory is installed before any HTTP client
	 * is needed.
	 */
	@Override
	public void onCreate() {

		mApplicationStartTime = System.currentTimeMillis();
		Log.d(TAG,"****application start time " +mApplicationStartTime);
		Log.d(TAG, "DigitalLocker.App.onCreate() called");
		super.onCreate();
		loadRestServerUrl();
		initConnectionMonitor();

		initAutoUploadManager();
		initUploadMonitor();

		initSslSocketFactory();

		initDeviceInfo();
		initSessionToken();
		initUserAgent();
		initPreferences();
		initDownloadManager();
		mContext = getApplicationContext() ;
	}

	/**
	 * Static access to the application context for code without a Context; this returns null if it
	 * is called before onCreate has completed.
	 */
	public static Context getAppContext()
	{
		return mContext;
	}


	private void initPreferences() {
		// Seeds BSCAAdapter with the user name stored by setUserID, so requests made before a new
		// sign-in still carry the last user.
		BSCAAdapter.setDefaultUserId(this.getUserID());
	}

	/**
	 * The broadcast is handled by mPreferenceReceiver, which restarts the media observer and
	 * upload services; it is registered only when isMainProcess was true during onCreate.
	 */
	public void notifyAutoUploadChanged(){
		Log.d(TAG,"notifytheChange..sending Broadcast");
		Intent intent = new Intent();
		intent.setAction("prefAutoUploadChanged");
		sendBroadcast(intent);
	}

	private void initUserAgent() {
		HttpClientFactory.setUserAgentString("att_locker");
	}

	private void initDeviceInfo() {
		DeviceInfo deviceInfo = new DeviceInfo();
		// The client type comes from a string resource, and the version comes from getVersion,
		// which is shortened in production builds.
		String fPhoneUserEntryKind = getResources().getString(R.string.rest_user_agent);
		String clientVersion = getVersion();
		deviceInfo.setClientType(fPhoneUserEntryKind);
		deviceInfo.setClientVersion(clientVersion);
		BSCAAdapter.setDefaultDeviceInfo(deviceInfo);
	}

	private void initSessionToken() {
		BSCAAdapter.setDefaultSessionToken(getSessionToken());
	}

	public void initDownloadManager(){
		Intent intent = new Intent(this, DownloadService.class);
		startService(intent);
	}

	/**
	 * Both manual-media flags start false, so the observer treats any new media as not taken
	 * manually until setTakingManualMedia says otherwise.
	 */
	private void initAutoUploadManager() {

		Intent intent = new Intent(this, MediaObserverService.class);
		intent.putExtra("isTakingManualPicture", false);
		intent.putExtra("isTakingManualVideo", false);
		startService(intent);

		Intent uploadIntent = new Intent(this, UploadService.class);
		startService(uploadIntent);
		if(isMainProcess()){
			registerAutoUploadReceiver();
		}
		// Handler() binds to the calling thread's Looper; onCreate runs on the main thread, so
		// onChange and its queue-size query also run there.
		uploadQueueContentObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange) {
				Log.d(TAG, "ContentObserver.onChange()");

				// The queue is counted only for the last signed-in user's hash, not for all users.
				String userId = getLastUserIdHash();
				int count = UploadQueueItems.queryQueueSize(DigitalLockerApplication.this,
						userId, UploadQueueItems.CONTENT_URI);

				// An empty queue means pending uploads have finished or were removed, so the
				// customer's timeline is marked stale to be reloaded.
				if (count == 0) {
					// Copied into a local so the null check and the call use the same reference
					// even if setCustomer replaces the field in between.
					Customer cust = mCustomer;
					if( cust != null){
						cust.setModelTypeStale(Customer.ModelType.TIMELINE, true);
					}
				}
			}
		};
		// Passing true for notifyForDescendants makes changes to individual item URIs under the
		// queue URI trigger onChange too.
		getContentResolver().registerContentObserver(
				UploadQueueItems.CONTENT_URI, true, uploadQueueContentObserver);
	}
	
	// register Preference Receivers
	private void registerAutoUploadReceiver(){
        // The action string must match the one sent by notifyAutoUploadChanged.
        IntentFilter UploadChangeFiter = new IntentFilter();
        UploadChangeFiter.addAction("prefAutoUploadChanged");
        registerReceiver(mPreferenceReceiver, UploadChangeFiter);
      }

	/**
	 * Public, so other code can reach the same receiver instance that registerAutoUploadReceiver
	 * registered.
	 */
	public BroadcastReceiver mPreferenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("prefAutoUploadChanged")) {
					// Restarts both services without extras, so each re-reads its settings on the
					// new start command.
					Intent intent1 = new Intent(DigitalLockerApplication.this,
							MediaObserverService.class);
					startService(intent1);
					Intent uploadIntent=new Intent(DigitalLockerApplication.this,UploadService.class);
					startService(uploadIntent);
				};
			}
			catch(Exception ex)
			{
				// Any exception from the restart is printed and swallowed, so it never leaves
				// onReceive.
				ex.printStackTrace();
			}
		}
	};

	private void initConnectionMonitor() {
		// Records the network type once at start; uploadAllMedia(boolean) later reads the stored
		// state to choose the upload type.
		ConnectionMonitor.determineNetworkState(this);
	}

	private void initUploadMonitor() {
		mUploadMonitor = UploadMonitor.getInstance(this);
	}

	public UploadMonitor getUploadMonitor() {
		return mUploadMonitor;
	}

	// Enqueues all images and videos on the device for upload
	public void uploadAllMedia(boolean shouldOverwriteServerDuplicates) {
		// Queues both the external images and the external videos collections. On a mobile
		// connection the items are queued as MANUAL; on any other state, including Wi-Fi, they are
		// queued as WIFI. The per-user upload-all flag is then set, and signOut clears it again.
		Log.d(TAG, "in uploadAllMedia()");

		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		uris.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

		if (ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.MOBILE) {
			UploadDataQueuer uploadMediaService = new UploadDataQueuer(this,
					UploadQueueItems.UploadType.MANUAL);
			uploadMediaService.EnqueueItmesToUpload(uris,shouldOverwriteServerDuplicates);
		} else {
			UploadDataQueuer uploadMediaService = new UploadDataQueuer(this,
					UploadQueueItems.UploadType.WIFI);
			uploadMediaService.EnqueueItmesToUpload(uris,shouldOverwriteServerDuplicates);
		}


		UserPreferenceMetadata.setBoolean(this, getUserID(),
				"prefUploadAllInProgress", true);

	}

	/**
	 * Same work as uploadAllMedia(boolean), but the choices come from the intent. The
	 * "upload_type" extra must be present: "MANUAL" selects manual and any other value selects
	 * WIFI. "update_dups" defaults to true when it is absent.
	 */
	public void uploadAllMedia(Intent intent) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		uris.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		boolean shouldOverwriteServerDuplicates = intent.getBooleanExtra("update_dups", true);

		if (intent.getStringExtra("upload_type").equals("MANUAL")) {
			UploadDataQueuer uploadQueuer = new UploadDataQueuer(this,
					UploadQueueItems.UploadType.MANUAL);
			uploadQueuer.EnqueueItmesToUpload(uris,shouldOverwriteServerDuplicates);
		} else {
			UploadDataQueuer uploadQueuer = new UploadDataQueuer(this,
					UploadQueueItems.UploadType.WIFI);
			uploadQueuer.EnqueueItmesToUpload(uris,shouldOverwriteServerDuplicates);
		}

		UserPreferenceMetadata.setBoolean(this, getUserID(),
				"prefUploadAllInProgress", true);

	}

	/**
	 * Counts the rows of the given media URI whose file path passes
	 * UploadFilePathFilter.shouldFileBeAutoUploaded. A null cursor or an empty result gives 0. For
	 * example, three rows where only one path passes the filter return 1.
	 */
	public int getNumberOfItems(Uri imageLoc) {
		int nItemsToUpLoad = 0;
		ContentResolver contentResolver = getContentResolver();
		String columns[] = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		
		Cursor locationCursor = contentResolver.query(imageLoc, columns, null,null,null);
		if (locationCursor == null) {
			return nItemsToUpLoad;
		}
		if (locationCursor.moveToFirst()) {
			do {
				String imagePath = locationCursor.getString(locationCursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				if (UploadFilePathFilter.shouldFileBeAutoUploaded(imagePath)) {
					nItemsToUpLoad++;
				}

			} while (locationCursor.moveToNext());

		}
		locationCursor.close();
		return nItemsToUpLoad;

	}
	
	// method to check whether external memory card is loaded or not
	public boolean checkExternalMediaSource(){
		 // Only existence matters here: a non-null cursor from the external images URI is taken as
		 // the card being mounted, and the cursor is closed straight away.
		 String columns[] = { MediaStore.Images.Media._ID };
		 ContentResolver contentResolver = getContentResolver();
		 Cursor locationCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,null,null);
		 boolean available = locationCursor != null;
		 if (available) {
			 locationCursor.close();
		 }
		 return available;
	}

	/**
	 * Called from setCustomer when the signed-in user's hash differs from the stored one.
	 */
	public void onUserIdChanged() {
		resetAutoUploadPreferences();
	}

	public void clearAutoUploadCandidateUploadUris(){
	}


	/**
	 * Turns the items-ready notification preference back on, so a newly signed-in user sees it
	 * again.
	 */
	private void resetAutoUploadPreferences() {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("prefDisplayItemsReadyNotification", true);

		// commit writes synchronously, so the value is on disk before the method returns.
		editor.commit();
	}

	/**
	 * Resource values can differ per configuration, so the server URL is re-read and pushed to
	 * RestClient whenever the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "DigitalLocker.App.onConfigurationChanged() called: newConfig = "+newConfig);
		super.onConfigurationChanged(newConfig);
		loadRestServerUrl();
	}

	private void loadRestServerUrl() {
		// Get rest server url from the resources.
		String restServerUrl = getResources().getString(R.string.rest_server_url);
		RestClient.setServerUrl(restServerUrl);

	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "DigitalLocker.App.onLowMemory() called");
		super.onLowMemory();
	}

	/**
	 * The flags below are kept in the default SharedPreferences and are not scoped by user. The
	 * first-time-help flag defaults to true; the shared, uploaded and uploaded-all flags default
	 * to false.
	 */
	public void enableFirstTimeUseHelp(boolean value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("prefShowFirstTimeUseHelp",
				value);
		editor.commit();
	}

	public boolean isFirstTimeUse() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"prefShowFirstTimeUseHelp", true);

	}

	/**
	 * Reads the "prefShowNoSharedHistory" key, the same key userHasShared writes.
	 */
	public boolean hasShared() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"prefShowNoSharedHistory", false);
	}

	public void userHasShared(boolean value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("prefShowNoSharedHistory", value);

		editor.commit();
	}

	public boolean hasUploaded() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"prefUserHasUploaded", false);
	}

	public void setHasUploaded(boolean value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("prefUserHasUploaded", value);

		editor.commit();
	}

	public boolean hasUploadedAll() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"prefUserHasUploadedAll", false);
	}

	public void setHasUploadedAll(boolean value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("prefUserHasUploadedAll",
				value);

		editor.commit();
	}

	/**
	 * Reads the token from the app-wide "ATTLocker" scope, so one token is kept regardless of
	 * which user signed in.
	 */
	public String getSessionToken(){
		String userIdHash = UserPreferenceMetadata.getString(this.getApplicationContext(),
                "ATTLocker", "prefSessionToken");
		return userIdHash;
	}

	/**
	 * A null token is stored as null but leaves BSCAAdapter's default token alone; signOut blanks
	 * the adapter's token separately. A non-null token is stored and also made the adapter's
	 * default.
	 */
	public void setSessionToken(String sessionToken){
		Log.d(TAG, "setSessionToken(..)...");
		if( sessionToken == null) {
			UserPreferenceMetadata.setString(this.getApplicationContext(), "ATTLocker",
					"prefSessionToken", null);
			Log.d(TAG, "updating the session token to null in DB");
		} else {
			Log.d(TAG, "saving the session token into DB...");
			UserPreferenceMetadata.setString(this.getApplicationContext(), "ATTLocker",
					"prefSessionToken", sessionToken);
			BSCAAdapter.setDefaultSessionToken(sessionToken);
		}
	}

	/**
	 * Returns the hash saved by setCustomer. If the metadata store has none, it falls back to the
	 * legacy default-preferences key and copies any value found there into the metadata store, so
	 * later reads skip the fallback. Returns null when neither store has a hash.
	 */
	public String getLastUserIdHash() {

        String userIdHash = UserPreferenceMetadata.getString(this.getApplicationContext(),
                "ATTLocker", "prefLastUserHash");

		if( userIdHash == null){
			userIdHash = PreferenceManager
				.getDefaultSharedPreferences(this).getString(
						"prefLastUserHash", null);
			Log.d(TAG, "userIdHsh is null in the UserPreferenceMetadata; copying from legacy android preferences: "+userIdHash);
			if(userIdHash != null) {
				setLastUserIdHash(userIdHash);
			}
		}

		return userIdHash;
	}

	private void setLastUserIdHash(String userIdHash) {
        UserPreferenceMetadata.setString(this.getApplicationContext(), "ATTLocker",
                "prefLastUserHash", userIdHash);
	}

	/**
	 * Package-private; only getVersion uses it here, to decide whether to shorten the version
	 * name.
	 */
	boolean isProduction() {
		return mIsProduction;
	}

	/**
	 * Reads versionCode from the package manager once and caches it. If the lookup fails, 0 is
	 * returned and nothing is cached, so the next call tries again. showNewBuildNotification and
	 * showForceUpgradedNotification compare against this value.
	 */
	public int getVersionCode() {

		int versionCode = 0;

		if (mApplicationVersionCode != 0) {
			// version Code already retrieved, so return value
			versionCode = mApplicationVersionCode;

		} else {
			try {
				String packageName = getPackageName();

				if (packageName != null) {
					PackageManager packageManager = getPackageManager();
					if (packageManager != null) {
						PackageInfo info = packageManager.getPackageInfo(
								packageName, 0);

						if (info != null) {
							versionCode = info.versionCode;
							mApplicationVersionCode = versionCode;
						}
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				// A missing package is only logged; the method then returns 0.
				Log.w("DigitalLocker.App", "unable to retrieve package info");
			}

		}

		return versionCode;

	}

	/**
	 * Computes the version name on the first call and returns the cached value afterwards. A
	 * failed lookup caches the empty string, so later calls do not retry.
	 */
	public String getVersion() {

		if (mApplicationVersion == null) {

			try {
				String packageName = getPackageName();

				if (packageName != null) {
					PackageManager packageManager = getPackageManager();
					if (packageManager != null) {
						PackageInfo info = packageManager.getPackageInfo(
								packageName, 0);

						if (info != null) {
							mApplicationVersion = info.versionName;
						}
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				Log.w("DigitalLocker.App", "unable to retrieve package info");
			}

			if (mApplicationVersion == null) {
				mApplicationVersion = "";

			} else if (isProduction()) {
				// assumes mApplicationVersion is a string like "N.n.n[...]"
				// Result:
				// production version is N.n, or N.n.n if the patch is not 0
				// debug version is whole string
				String[] versions = mApplicationVersion.split("\\.");
				StringBuilder b = new StringBuilder();

				// keep the whole string unless there are at least three parts
				if (versions.length > 2) {
					b.append(versions[0]);
					b.append('.');
					b.append(versions[1]);

					if (!versions[2].equals("0")) {
						// if patch is 0 ignore it
						b.append('.');
						b.append(versions[2]);
					}

					mApplicationVersion = b.toString();
				}

			}

		}

		return mApplicationVersion;
	}

	/**
	 * Returns null until setCustomer is given a customer, and again after signOut.
	 */
	public Customer getCustomer() {
		return mCustomer;
	}

	/**
	 * Hashes the new customer's user id and compares it with the stored last hash. When no hash is
	 * stored or the two differ, onUserIdChanged resets the notification preference. The new hash
	 * is then stored either way. A null customer, or one without a user id, only updates the
	 * field, so the stored hash is kept across sign-out.
	 */
	public void setCustomer(Customer customer) {
		mCustomer = customer;

		if ((mCustomer != null) && (mCustomer.getUserId() != null)) {
			String userIdHash = createUserIdHash(mCustomer.getUserId());
			String lastUserIdHash = getLastUserIdHash();

			if ((lastUserIdHash == null)
					|| (!lastUserIdHash.equals(userIdHash))) {
				onUserIdChanged();
			}

			setLastUserIdHash(userIdHash);
		}

	}

	public Uploader getUploader() {
		if (mUploader == null) {
			mUploader = new Uploader(this);
		}

		return mUploader;
	}

	public ImageRetrievalManager getImageRetriever() {
		if (mImageRetriever == null) {
			mImageRetriever = new ImageRetrievalManager(this);
		}

		return mImageRetriever;
	}

	public ProgressTracker getProgressTracker() {
		if (progressTracker == null) {
			progressTracker = new ProgressTracker(this);
		}

		return progressTracker;
	}

	/**
	 * signOut sets this field to null, so the next call after sign-out builds a fresh loader with
	 * no cached profiles.
	 */
	public CachingProfileLoader getCachingProfileLoader() {

		if (cachingProfileLoader == null) {
			cachingProfileLoader = new CachingProfileLoader();
		}

		return cachingProfileLoader;
	}

	// called the very first time that the
	// application is able to display a usable
	// screen
	public void notifyUsableScreenReached() {

		// The flag lives only in memory, so the metric is sent once per process instance on the
		// first call. Later calls do nothing.
		if (mIsFirstSignOn == true) {

			mIsFirstSignOn = false;

			// execute the logic on a separate thread



			Thread logMetricsThread = new Thread( new Runnable() {

				// Runs on a separate thread so the REST call in executeAction does not block the
				// caller. For example, a start time of 1000 ms and a current time of 3500 ms
				// report 2500 ms.
				public void run() {

					long mFirstUsableScreenTime = System.currentTimeMillis();

					long executionTime = mFirstUsableScreenTime
							- getApplicationStartTime();
					Log.d(TAG, "***Execution time from program launch to first usable screen is "
									+ executionTime + "ms");
					LogMetrics logMetric = new LogMetrics();
					LogMetrics.Request request= new LogMetrics.Request();
					//The app fills out Metrics for a logMetrics object
					LogMetrics.Request.Metrics metrics = new LogMetrics.Request.Metrics();
					metrics.setTargetApp("DigitalLockerClient");
					metrics.setEventType("getToFirstUsableScreenTime:duration");
					Date  curody= new Date();
					metrics.setEventTime(curody);
					metrics.setValue(executionTime);
					//Put Metrics object into LogMetrics list
					ArrayList<LogMetrics.Request.Metrics> listMetrics = new ArrayList<LogMetrics.Request.Metrics>();
					listMetrics.add(metrics);
					//Put list into the request
					request.setMetrics(listMetrics);
					//Put request into the logMetrics
					logMetric.setRequest(request);
					RestClient client = new RestClient(logMetric);
					client.executeAction();
				}
			});

			// launch the thread
			logMetricsThread.start();

		}


	}


	private void initSslSocketFactory() {

		// The custom socket factory is installed only below API level 8. On newer releases
		// HttpClientFactory keeps its default, and a failure here is logged and also leaves the
		// default in place.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {

			try {
				SSLSocketFactory sf = newSslSocketFactory();
				HttpClientFactory.setSslSocketFactory(sf);

			} catch (Exception e) {

				Log.d(TAG, "Couldn't initialize SSL Socket Factory");
				e.printStackTrace();
			}
		}

    }

    /**
     * Loads two BKS keystores from raw resources and combines them in
     * AdditionalKeyStoresSSLSocketFactory. Any failure is rethrown as AssertionError. That is an
     * Error rather than an Exception, so the catch in initSslSocketFactory does not stop it.
     */
    private SSLSocketFactory newSslSocketFactory() {
		try {
			KeyStore trusted = KeyStore.getInstance("BKS");
			KeyStore test = KeyStore.getInstance("BKS");

			InputStream inTrusted = getApplicationContext().getResources().openRawResource(R.raw.attmessages);
			InputStream inTest = getApplicationContext().getResources().openRawResource(R.raw.dlkeystore);

			try {

                test.load(inTest, "TEST_KEYSTORE_PASSWORD".toCharArray());
				trusted.load(inTrusted, "PROD_KEYSTORE_PASSWORD".toCharArray());

			} finally {
				// Both streams are closed in finally whether or not loading succeeded.
				inTrusted.close();
				inTest.close();
			}

			return new AdditionalKeyStoresSSLSocketFactory(trusted, test);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public long getApplicationStartTime() {
		return mApplicationStartTime;
	}

	/**
	 * Lets other code restart the launch-duration measurement from the current moment.
	 */
	public void setApplicationStartTime() {
		mApplicationStartTime = System.currentTimeMillis();
	}

	public Dialog createConfirmSignoutDialog(final Context context) {
		return createConfirmSignoutDialog(context, true );
	}

	/**
	 * Tapping yes dismisses the dialog and calls signOut(context, callLogoutApi), which also opens
	 * the sign-in screen; tapping no only cancels the dialog.
	 */
	public Dialog createConfirmSignoutDialog(final Context context, final boolean callLogoutApi ) {
		DialogBuilder builder = new DialogBuilder(context);

		builder.setMessage(R.string.signout_confirm_dialog_prompt)
				.setCancelable(true)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								signOut( context, callLogoutApi );
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setType(DialogBuilder.Type.CONFIRMATION_MODAL);

		return builder.create();
	} // end createConfirmSignoutDialog()

	/**
	 * A plain single-OK information dialog, whose button only cancels it.
	 */
	public Dialog createInformationDialog(Context context, int messageId) {

		DialogBuilder builder = new DialogBuilder(context);

		builder.setMessage(messageId)
				.setCancelable(true)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

							}
						}).setType(DialogBuilder.Type.INFORMATION_MODAL);

		return builder.create();
	} // end createInformationDialog()

    /**
     * On OK, a PaymentMethodsActivity context is told about too many validation requests, but only
     * when the message is ctn_validation_request_exceeded. Any other context or message just
     * closes the dialog.
     */
    public Dialog createVerificationFailedDialog(final Context context, final int messageId) {

        DialogBuilder builder = new DialogBuilder(context);

        builder.setMessage(messageId)
                .setCancelable(true)
                .setTitle(R.string.phone_number_verification_failed_title)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                if (context instanceof PaymentMethodsActivity) {
                                    if (messageId == R.string.ctn_validation_request_exceeded) {
                                        ((PaymentMethodsActivity) context).getTNValidationListner().validationFailedTooManyRequest();
                                    }
                                }

                            }
                        }).setType(DialogBuilder.Type.INFORMATION_MODAL);

        return builder.create();
    }

    public Dialog createInformationDialog(Context context, String message) {

        DialogBuilder builder = new DialogBuilder(context);

        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        }).setType(DialogBuilder.Type.INFORMATION_MODAL);

        return builder.create();
    }

	/**
	 * Signs out, calling the logout API, and returns to the sign-in screen.
	 *
	 * @param context
	 */
	public void signOut( Context context ) {
		// Same as signOut(context, true, false): the logout API is called and the sign-in screen
		// is not skipped.
		Log.d(TAG, "signOut(Context)");
		signOut(context, true);
	}

	/**
	 * Signs out and returns to the sign-in screen.
	 * @param callLogoutApi
	 *            boolean indicating whether logout method will be called
	 */
	public void signOut( Context context, boolean callLogoutApi ) {
		Log.d(TAG, "signOut(Context,boolean)");
		signOut(context, callLogoutApi, false );
	}

	/**
	 * Clears all session state first, then opens SignInActivity. FLAG_ACTIVITY_CLEAR_TOP finishes
	 * the activities above an existing SignInActivity in the task, and the extra tells it whether
	 * to skip its screen.
	 */
	public void signOut( Context context, boolean callLogoutApi, boolean skipLoginScreen ) {
		Log.d(TAG, "signOut(Context,boolean,boolean)");
		signOut( callLogoutApi );
		Intent intent = new Intent(context, SignInActivity.class);

		intent.putExtra("intentExtraKeySkipScreen", skipLoginScreen);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * This method clears the user session data and stops the services.
	 * It does not switch the visible Activity.
	 *
	 * @param callLogoutApi
	 *            boolean indicating whether logout method will be called
	 */
	public void signOut( boolean callLogoutApi ) {

		// Every step below runs in order on the calling thread. HomeActivity is flagged first, and
		// the logout call happens while the stored token is still set. The per-user preferences
		// are reset under getUserID(), which this method leaves unchanged. The three services are
		// stopped last.
		Log.d(TAG, "signOut(boolean)");
		HomeActivity.setSignedOut(true);

		
		// perform the logout operation, which invalidates the session
		if ( callLogoutApi ) {
			BSCAAdapter adapter = new BSCAAdapter(null, false);
			adapter.logout();
		}

		// The upload-all flag is cleared only when it is set, avoiding a needless write.
		if (UserPreferenceMetadata.getBoolean(this.getApplicationContext(), this.getUserID(), "prefUploadAllInProgress")) {
			UserPreferenceMetadata.setBoolean(this.getApplicationContext(), this.getUserID(), "prefUploadAllInProgress", false);
		}
		UserPreferenceMetadata.setBoolean(this.getApplicationContext(), this.getUserID(), 
                        "prefEasyUploadDismissed", false);
        // Removes every queued upload for the last user's hash. Because setCustomer(null) keeps
        // the stored hash, it is still available at this point.
        UploadQueueItems.deleteAll(DigitalLockerApplication.this, getLastUserIdHash(), UploadQueueItems.CONTENT_URI);
        new NotificationHelper(this).clearAllNotifications();
		// Tells the upload monitor the current upload is cancelled, so it stops reporting progress
		// for removed items.
		getUploadMonitor().onUploadCanceled();
		// Blanked here because setSessionToken(null) below clears only the stored copy, not the
		// adapter's default.
		BSCAAdapter.setDefaultSessionToken("");
		setCustomer(null);
		cachingProfileLoader = null;
		// Drops the shared HTTP clients so no connection or cookie state carries over to the next
		// user.
		HttpClientFactory.resetClients();
		setSessionToken(null);
		 Log.e("Sam","stopping all the services");
		// Stopping the services last lets the queue, monitor and notification cleanup above finish
		// while they are still known to be running.
		stopService(new Intent(this, UploadService.class));
		stopService(new Intent(this, DownloadService.class));
		stopService(new Intent(this, MediaObserverService.class));
	}
	
	public boolean hasAppStartedNormally() {
		return SplashActivity.hasSplashBeenShown();
	}

	/**
	 * HEXES maps a 4-bit value 0 to 15 to its uppercase hex digit, and bytes2hex uses it as a
	 * lookup.
	 */
	private static final String HEXES = "0123456789ABCDEF";
	private static final String HASH_ALGORITHM = "SHA-256";
	private static final String HASH_SALT = "USER_ID_HASH_SALT";

	/**
	 * Turns each byte into two uppercase hex digits, high nibble first, so n bytes give 2n
	 * characters; a 32-byte SHA-256 digest gives 64. The masks drop sign extension: (byte)0xA5
	 * gives 'A' from (0xA0 >> 4) = 10 and '5' from 0x05. A null array returns null.
	 */
	public String bytes2hex(byte[] raw) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(
					HEXES.charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	/**
	 * Appends the salt constant to the user id and digests the result with SHA-256, then
	 * hex-encodes it. getBytes() uses the platform default charset. If the algorithm is
	 * unavailable, null is returned.
	 */
	private String createUserIdHash(String userId) {
		MessageDigest msgDigest;

		try {
			msgDigest = MessageDigest.getInstance(HASH_ALGORITHM);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		// salt userId
		String saltedId = userId + HASH_SALT;
		byte[] saltedIdBuf = saltedId.getBytes();

		byte[] userIdHashBuf = msgDigest.digest(saltedIdBuf);

		return bytes2hex(userIdHashBuf);
	}

	/**
	 * Starts at 2 and is only stored and returned here.
	 */
	private int mMediaChoosen=2;

	public int getmMediaChoosen() {
		return mMediaChoosen;
	}

	public void setmMediaChoosen(int mMediaChoosen) {
		this.mMediaChoosen = mMediaChoosen;
	}

	/**
	 * Stored app-wide under "ATTLocker", not per user, so it survives sign-out and a change of
	 * user.
	 */
	public void setRememberMeOption(boolean isRememberMeEnabled) {

			UserPreferenceMetadata.setBoolean(this.getApplicationContext(), "ATTLocker",
                    "prefRememberMeEnabled", isRememberMeEnabled);
	}

	public boolean getRememberMeOption() {

		return UserPreferenceMetadata.getBoolean(this.getApplicationContext(), "ATTLocker",
                "prefRememberMeEnabled");
	}

	/**
	 * Stores the user name and also makes it BSCAAdapter's default user id, the same value
	 * initPreferences pushes at start.
	 */
	public void setUserID(String strUserId) {

		UserPreferenceMetadata.setString(this.getApplicationContext(), "ATTLocker",
                "prefUserName", strUserId);
		BSCAAdapter.setDefaultUserId(strUserId);
	}

	public String getUserID() {
		return UserPreferenceMetadata.getString(this.getApplicationContext(), "ATTLocker",
                "prefUserName");
	}

	/**
	 * @param isMainProcess the mIsMainProcess to set
	 */
	public void setMainProcess(boolean isMainProcess) {
		this.mIsMainProcess = isMainProcess;
	}

	/**
	 * @return the mIsMainProcess
	 */
	public boolean isMainProcess() {
		return mIsMainProcess;
	}

    /**
     * The config listener is installed before the fetch starts, so a result arriving from
     * ConfigurationManager finds it. The video extensions always come from resources, while mime
     * types come from resources only when none are configured yet. The second fetch argument is
     * true only when this is not the main process.
     */
    public void getConfigurationData() {
        Log.d(TAG, "getConfigurationData()in the app");
        setConfigActionResultListener(new DigitalLockerApplication.ConfigActionResultListener() {

            @Override
            public void onResult(int result) {
                ImageRetrievalManager.setMemoryThumbCacheCount(ConfigurationManager.getMaxMemCachedThumbs());

                Log.d(TAG, "getMaxCacheThumb= "+ConfigurationManager.getMaxMemCachedThumbs());

            }
        });

        ConfigurationManager.setValidVideoFileExtensions(getResources().getString(R.string.valid_video_files_extensions));

        // if no video mime types are configured yet,
        // use the ones from the resources
        if (ConfigurationManager.getValidVideoMimeTypes() == null || ConfigurationManager.getValidVideoMimeTypes().size() == 0) {
            ConfigurationManager.setValidVideoMimeTypes(getResources().getString(R.string.valid_vedio_mimetypes));
        }

        if(isMainProcess()){
            ConfigurationManager.getConfigurationData(this.getApplicationContext(), false );
        } else {
            ConfigurationManager.getConfigurationData(this.getApplicationContext(), true );
        }
    }

    public void getClientProperties() {
        Log.d(TAG, "getClientProperties() in the app");
        // Client properties are fetched only in the main process; in other processes this only
        // logs.
        if(isMainProcess()){
            PropertyManager.getProperties(this.getApplicationContext());
        }
    }

    public void setResultListener(ActionResultListener listener) {
		mActionResultListener = listener;
	}

	public ActionResultListener getResultListener() {
		return mActionResultListener;
	}

	public void setCancelUplaodAllListener(CancelUplaodAllListener listener) {
		mActionCancelUplaodAll = listener;
	}

	public CancelUplaodAllListener getCancelUplaodAllListener() {
		return mActionCancelUplaodAll;
	}

	public void setConfigActionResultListener(ConfigActionResultListener listener) {
		mConfigActionResultListener = listener;
	}

    public void setPropertiesActionResultListener(PropertiesActionResultListener listener) {
        mPropsActionResultListener = listener;
    }

    public ConfigActionResultListener getConfigActionResultListener() {
		return mConfigActionResultListener;
	}

    public PropertiesActionResultListener getPropActionResultListener() {
        return mPropsActionResultListener;
    }

	/**
	 * Parallel lists: the action at index i pairs with the listener at index i, and
	 * addResponseParams adds to both together to keep them aligned. The getters return the lists
	 * themselves, so changes made through them affect this state.
	 */
	private List<Action> reauthActions = new ArrayList<Action>();
	private List<BSCAAdapter.OnActionListener> reauthActionListeners = new ArrayList<BSCAAdapter.OnActionListener>();

	public synchronized void addResponseParams(Action response, BSCAAdapter.OnActionListener actionListener) {
		reauthActions.add(response);
		reauthActionListeners.add(actionListener);
	}

	public synchronized List<Action> getReauthActions() {
		return reauthActions;
	}

	public synchronized List<BSCAAdapter.OnActionListener> getReauthActionListeners() {
		return reauthActionListeners;
	}

	/**
	 * Empties both lists together so the index pairing stays intact.
	 */
	public synchronized void clearReauthActionsAndListeners() {
		this.reauthActions.clear();
		this.reauthActionListeners.clear();
	}

	private long mUploadSize = 0;
	public long CalculateUploadSize(String[] mediaUri){
		// A local variable shadows the field, so the total is returned but not stored; the field
		// changes only through setUploadSize. For every URI it sums the SIZE column over all rows,
		// so two rows of 100 and 250 bytes return 350.
		long mUploadSize = 0;
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = null;
		for (int i = 0; i < mediaUri.length; i++) {
			cursor = contentResolver.query(Uri.parse(mediaUri[i]), null, null, null,
				null);
			if (cursor.moveToFirst()) {
				int fileIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
				do {
					mUploadSize += cursor.getLong(fileIndex);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return mUploadSize;
	}

	public long getUploadSize(){
		return mUploadSize;
	}

	public void setUploadSize(long uploadSize){
		this.mUploadSize = uploadSize;
	}

	/**
	 * Static visibility flag, set true by activityResumed and initActivityBackAndForthFlag and
	 * false by activityPaused; activityResumed always returns true.
	 */
	private static boolean mActivityVisible;

    public static boolean isActivityVisible() {
        return mActivityVisible;
    }

    public static boolean activityResumed() {
		mActivityVisible = true;

		return true;
	}

    public static void activityPaused() {
		mActivityVisible = false;
	}

    /**
     * Sets the back/forth flag for determining whether the app is moving
     * between activities within the app
     */
    public static void initActivityBackAndForthFlag() {
        mActivityVisible = true;
    }

    /**
     * 0 means no authentication has been recorded, so the minutes are then counted from the epoch
     * and are very large.
     */
    private long lastSuccessfulAuthentication = 0L;

	public void setLastSuccessfulAuthToNow() {
		lastSuccessfulAuthentication =  System.currentTimeMillis();
	}

	/**
	 * For example, 90000 ms since the last success gives 90000 / 60000.0 = 1.5 minutes.
	 */
	public double getMinutesSinceLastSuccessfulAuth() {
		return (System.currentTimeMillis() - lastSuccessfulAuthentication)/60000.0; // division by 60000 used to convert millis to mins
	}

	public void setIsExternalStart(boolean isExternalStart) {
		this.isExternalStart  = isExternalStart;
	}

	public boolean isExternalStart() {
		return this.isExternalStart;
	}

	/**
	 * "MANUAL" selects the manual upload type and any other value selects WIFI. With no pending
	 * items nothing happens.
	 */
	public void enqueueManualUploadData(String uploadOption) {

		UploadType uploadType;
		if (uploadOption.equals("MANUAL")) {
			uploadType = UploadType.MANUAL;
		} else {
			uploadType = UploadType.WIFI;
		}

		Uploader uploader = getUploader();
		ArrayList<UploadItem> pendingUploadItems = uploader
				.getPendingUploadItems();
		int uploadArraySize = pendingUploadItems.size();
		// The pending items are copied into an array before the task starts, so resetting the
		// uploader's list afterwards does not affect what the task enqueues.
		if (uploadArraySize >= 1) {
			UploadItem[] uploadItemsArray = new UploadItem[uploadArraySize];
			// Registers the running task with the monitor, which receives it from the execute
			// call.
			getUploadMonitor().addManualUploadTask(
					new EnqueueManualUploadTask(uploadType)
							.execute(pendingUploadItems
									.toArray(uploadItemsArray)));
			getUploader().resetPendingUploadItems();
		}
	}

	/**
	 * Records the item's albums against its file path so they are known when the item is uploaded;
	 * an item with an empty album set is skipped.
	 */
	private void setItemGroupMap(UploadItem uItem) {
		Set<BscaGroup> groups = uItem.getAlbums();
		if (!groups.isEmpty()) {
		getUploader().setGroupFromItemPath(uItem.getMediaItem().getPath(),
				groups);

		}
	}

	// Adds the pending manual upload items to the upload queue in the background
	public class EnqueueManualUploadTask extends
			AsyncTask<UploadItem, Void, Void> {

		/**
		 * The upload type is fixed when the task is created and applies to every item it enqueues.
		 */
		private UploadType mUploadType;

		public EnqueueManualUploadTask(UploadType uplaodType) {
			mUploadType = uplaodType;
		}

		/**
		 * For each item, the album mapping is recorded before the item is enqueued, so it exists
		 * when the queue entry appears. Items are queued under the last user's hash.
		 */
		@Override
		protected Void doInBackground(UploadItem... pendingUploadItems) {
			Log.i(TAG, "doInBackground");
			for (UploadItem uItem : pendingUploadItems) {
				setItemGroupMap(uItem);
				UploadQueueItems.enqueueItem(DigitalLockerApplication.this,
						getLastUserIdHash(), uItem.getMediaItem(), mUploadType);
			}
			return null;
		}
	}

	/**
	 * This method creates the New Build Available dialog and
	 * returns the dialog box.
	 * @param context
	 *
	 * @return dialog
	 */
	public Dialog createNewBuildAvailableDialog(Context context)
	{
		// The dialog cannot be cancelled, so the user must pick a button. Either button counts as
		// one reminder, and showNewBuildNotification stops offering the dialog after three.
		DialogBuilder builder = new DialogBuilder(context);

		// Retrieve the message string from R.string
		String message = this.getResources().getString(R.string.new_build_message);

		builder.setCancelable(false)
				.setType(DialogBuilder.Type.DECISION_POINT_MODAL)
				.setTitle(R.string.new_build_title)
				.setMessage(message)

				// Setting dialog for negative button
				.setNegativeButton(R.string.new_build_button_2, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						updateRemindMeLaterCount();
						dialog.dismiss();
					}
				}) // end setNegativeButton

				// setting dialog for Positive Button
				.setPositiveButton(R.string.new_build_button_1, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						updateRemindMeLaterCount();
						launchGooglePlay();
						dialog.dismiss();
					}
				}); // end setPositiveButton

		return builder.create();
	}

	/**
	 * This method opens this app's page in Google Play
	 */
	public void launchGooglePlay()
	{
		// Opens the store's details page for this package through a market URI.
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context rather than from an activity.
		String packageName = getApplicationContext().getPackageName();
		Log.d(TAG, "Package Name = "+packageName);
		Uri gPlayUri = Uri.parse("market://details?id="+packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(gPlayUri);
		startActivity(intent);
		Log.d(TAG, "Updated count = "+mReminderCount);
	}

	/**
	 * Held in memory and persisted as a string under "newBuildNotification";
	 * showNewBuildNotification reloads it from the store before deciding.
	 */
	private int mReminderCount = 0;
	private static final int MAX_REMINDER_COUNT = 3;
	/**
	 * This method increments and stores the remindMeLater count
	 */
	private void updateRemindMeLaterCount()
	{
		// Increments the in-memory count and writes the new value back, so the limit holds across
		// restarts.
		mReminderCount++;
		UserPreferenceMetadata.setString(this.getApplicationContext(), "ATTLocker",
                "newBuildNotification", String.valueOf(mReminderCount));
		Log.d(TAG, "updated count = "+mReminderCount);
	}

	/**
	 * This method determines whether to show the new build available
	 * dialog and returns the boolean value.
	 * The stored count is reset to 0 when the app is up to date.
	 *
	 * @return show alarm or not
	 */
	public boolean showNewBuildNotification()
	{
		// Shows the dialog when the latest version code is known (non-zero), is above the
		// installed code, and fewer than three reminders have been counted. For example, latest
		// 12, installed 10 and count 2 shows it, while count 3 does not. When the installed code
		// is at least the latest, the stored count is reset to 0.
		boolean showDialog = false;
		int latestVersionCode = PropertyManager.getClientCurrentVersionCode();

		String remCount = UserPreferenceMetadata.getString(this.getApplicationContext(),
                "ATTLocker", "newBuildNotification");
		Log.d(TAG, "remCount ="+remCount);
		// The stored string is parsed with Integer.parseInt; when nothing is stored, the in-memory
		// count is kept.
		if(remCount != null)
			mReminderCount = Integer.parseInt(remCount);

		// a latest version code of zero is treated as unknown
		if(latestVersionCode != 0) {
			int versionCode = getVersionCode();
			if (versionCode < latestVersionCode) {
				if(mReminderCount < MAX_REMINDER_COUNT){
					showDialog = true;
				} else {
					Log.d(TAG , "Dialog shown 3 times");
				}
			} else {
				Log.d(TAG , "Two versions are same , updating the count to 0");
				UserPreferenceMetadata.setString(this.getApplicationContext(), "ATTLocker",
                        "newBuildNotification", String.valueOf(0));
			}
		}
		return showDialog;
	}

	/**
	 * This method starts a timer that reports a hung upload when it fires
	 */
	public void startUploadTimer() {
		// Schedules only when no timer is pending. The timer fires once, three minutes later, and
		// callers push it back with reScheduleUploadTimer.
		if (uploadTimer == null && uploadTask == null) {
			uploadTimer = new Timer();
			uploadTask = new uploadTimerTask();
			uploadTimer.schedule(uploadTask, UPLOAD_TIMER_DELAY);
			Log.d(TAG, "Starting timer...");
		}
	}

	/**
	 * This method stops the upload timer
	 */
	public void stopUploadTimer() {
		// A cancelled Timer cannot be scheduled again, so both fields are nulled here and
		// startUploadTimer creates a new Timer next time.
		if (uploadTimer != null) {
			uploadTimer.cancel();
			uploadTimer.purge();
			uploadTimer = null;
			uploadTask = null;
		}
	}

	/**
	 * This method restarts the upload timer
	 */
	public void reScheduleUploadTimer() {
		// Stopping before starting is needed because startUploadTimer does nothing while a timer
		// is pending.
		stopUploadTimer();
		startUploadTimer();
		Log.d(TAG, "Rescheduling the timer...");
	}

	/**
	 * This method notifies if client needs to be force upgraded
	 * A minimum version code of zero is treated as unknown
	 * @return show alarm or not
	 */
	public boolean showForceUpgradedNotification()
	{
		// Returns true when the minimum version code is known (non-zero) and the installed code is
		// below it. For example, a minimum of 15 and an installed code of 14 force the upgrade; 15
		// or higher does not.
		boolean showDialog = false;
		int minVersionCode = PropertyManager.getClientMinVersionCode();

		if(minVersionCode != 0) {
			int versionCode = getVersionCode();
			if (versionCode < minVersionCode) {
				Log.d(TAG, "Force upgrade version "+versionCode+" to version "+minVersionCode);
				showDialog = true;
			}
		}
		return showDialog;
	}

	/**
	 * Runs on the Timer's own background thread and sends the HUNG broadcast through the static
	 * application context, so anything listening for that action learns an upload has stalled for
	 * three minutes.
	 */
	public class uploadTimerTask extends TimerTask
	{
		/* Send the upload hung broadcast */
		public void run() {
			Intent intent = new Intent();
			intent.setAction("com.att.android.digitallocker.upload.HUNG");
			((DigitalLockerApplication)mContext).sendBroadcast(intent);
			Log.d(TAG, "upload hung..send broadcast from timer");
		}
	}
	/**
	 * Holds a home view built ahead of time so other code can reuse it; null until
	 * setPreloadedHomeView is called.
	 */
	private View preloadedHomeView=null;

	public void setPreloadedHomeView(View view){
		preloadedHomeView=view;
	}

	public View getPreloadedHomeView(){
		return preloadedHomeView;
	}
}
