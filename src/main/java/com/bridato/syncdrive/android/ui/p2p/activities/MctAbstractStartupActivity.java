/*
 * Drives the startup of a content transfer. On creation it starts sync, marks the application
 * RUNNING and builds a handler that turns extraction progress broadcasts into progress text,
 * ending on the QR code screen. startBackgroundScan scans content on a worker thread and stores a
 * start time, which contentScanWithinThreshold later compares with the content size to score the
 * scan. checkDebugProperties leads into routeToNextScreen, which may first require a phone number
 * through MctMdnEntryActivity and resumes through onActivityResult; it then picks an NFC, Wi-Fi
 * Direct or Wi-Fi options screen from resource flags. connectToWifi enables Wi-Fi if needed and
 * chains WifiStateChangedReceiver and WifiScanReceiver until scan results reach handleScanResults.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.UserEndPoint;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.utils.BatteryLevelManager;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.ui.widgets.TransparentProgressDialog;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.p2p.containers.ExtractionProgress;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.storage.preferences.PreferencesEndPointImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

public abstract class MctAbstractStartupActivity extends
		ContentTransferBaseActivity implements Constants {

	/**
	 * Request code sent with the MDN entry launch in routeToNextScreen and matched in
	 * onActivityResult to resume routing.
	 */
	private static final int REQ_CODE_MDN_ENTRY = 15630;	
	

	@Inject
	UserEndPoint mUserEndPoint;

	@Inject
	PreferencesEndPoint mPreferencesEndPoint;

	@Inject
	UncaughtExceptionHelper mUncaughtExceptionHelper;

	@Inject
	DebugProperties mDebugProperties;

	@Inject
	DialogFactory mDialogFactory;

	protected CustomAlertDialog alertDialog;

	@Inject
	WifiManager mWifiManager;

	/**
	 * Created on demand by connectToWifi and WifiStateChangedReceiver; both are unregistered in
	 * onPause and onDestroy.
	 */
	WifiScanReceiver wifiScanReceiver;
	WifiStateChangedReceiver wifiStateChangedReceiver;

	@Inject
	AutoConnectionHandler mAutoConnectionHandler;

	@Inject
	RoutersList mRoutersList;

	@Inject
	PreferenceManager mPreferenceManager;

	@Inject
	WifiStatusProvider mWifiStatusProvider;
	/**
	 * Non-cancelable spinner created by connectToWifi and closed only through
	 * dismissProgressDialog2.
	 */
	private TransparentProgressDialog progressDialog2;
	@Inject
	protected InstrumentationManager mInstrumentationManager;
	@Inject SyncDrive mSyncDrive;


	/**
	 * Volatile because fetchContentItems sets it on the worker thread while startBackgroundScan
	 * reads it on the UI thread to avoid starting a second scan.
	 */
	volatile boolean isScanning = false;

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// initServiceConnection runs here and again from onStartup, so each pass restarts sync and
		// replaces handler.
		initServiceConnection();

	}

	@Override
	protected final void onStartup(Bundle bundle, boolean initContentTransferManager) {
		super.onStartup(bundle, initContentTransferManager);
		initServiceConnection();
		
		if (initContentTransferManager) {
			showErrorIfUserNotPrimary(mDialogFactory, true);
		}
	}

	private void initServiceConnection() {
		// When R.bool.au is set, a flag is stored and user details are requested; the callback
		// ignores success and passes errors to the base callback.
		if (getResources().getBoolean(R.bool.au)) {
			mPreferencesEndPoint.putBoolean("download_SNC_atstart", true);
			mUserEndPoint
					.requestUserDetails(new AbstractGuiCallback<String>() {

						@Override
						public void onSuccess(String result) {

						}

						@Override
						public boolean onError(Exception error) {
							new StringBuilder("onError").append(error);
							return super.onError(error);
						}
					});
		}

		mSyncDrive.startSync();
		mApiConfigManager.setApplicationState(ApplicationState.RUNNING);

		// Built on the calling thread, which is the UI thread for onCreate, so the callback can
		// update dialogs directly; it receives the messages posted by ProgressBarReceiver.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(final Message m) {
				boolean isHandled = false;
				switch (m.what) {

				// 1234 is the code ProgressBarReceiver obtains; any other code returns false and
				// stays unhandled.
				case 1234:

					final Bundle data = m.getData();

					final ExtractionProgress ep = (ExtractionProgress) data
							.getSerializable("progress");
					// A missing or complete ExtractionProgress ends the progress display and moves
					// on to the QR code screen; otherwise key, current and count refresh the
					// message.
					if (ep != null && !ep.isComplete()) {
						showSyncProgress(ep.getKey(), ep.getCurrent(),
								ep.getCount());
					} else {
						dismissProgressDialog();
						showQrCodeScreen();
					}
					isHandled = true;
					break;

				}

				return isHandled;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// One receiver instance is kept across pauses so the same object is registered on each
		// resume and unregistered in onPause.
		if (progressBarReceiver == null) {
			progressBarReceiver = new ProgressBarReceiver();
		}
		registerReceiver(progressBarReceiver, new IntentFilter(
				"com.minonia.p2p.ACTION_EXTRACTION_PROGRESS"));

	}

	Handler handler;

	private BroadcastReceiver progressBarReceiver;

	@Override
	protected void onPause() {
		super.onPause();
		// Because of this, extraction progress broadcasts reach the handler only while the
		// activity is resumed.
		unregisterReceiverSafely(progressBarReceiver);
		unregisterReceiverSafely(wifiStateChangedReceiver);
		unregisterReceiverSafely(wifiScanReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiverSafely(wifiStateChangedReceiver);
		unregisterReceiverSafely(wifiScanReceiver);
	}

	/**
	 * Shows a blocking spinner, then either checks scan results at once or, if Wi-Fi is off, waits
	 * until WifiStateChangedReceiver sees it enabled; ssid travels on as typeWifi into
	 * handleScanResults.
	 */
	public final void connectToWifi(String ssid) {
		progressDialog2 = new TransparentProgressDialog(this);
        progressDialog2.setCancelable(false);
        progressDialog2.show();
        if (!mWifiManager.isWifiEnabled()) {
            wifiStateChangedReceiver = new WifiStateChangedReceiver(ssid);
            registerReceiver(wifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            mWifiManager.setWifiEnabled(true);
        } else {
            processWifiScan(ssid);
        }
	}

	private void processWifiScan(String typeWifi) {
		// Uses the last cached scan results; a null or empty list leaves handleScanResults
		// uncalled.
		List<ScanResult> list = mWifiManager.getScanResults();
        if (list != null && !list.isEmpty()) {
            handleScanResults(list, typeWifi);
        }
	}

	protected final void contentScanWithinThreshold(ItemCollection ic) {
		// The start time is stored by fetchContentItems; -1 is the fallback when none was saved.
		long scanStartTime = mPreferencesEndPoint.getLongOrDefault("content_scan_start_time", -1L);
		long end = System.currentTimeMillis();
		// Whole seconds since the scan started, truncated by integer division.
		long period = (end - scanStartTime) / 1000L;

		long contentSize = 0;

		HashMap<String, Item> allItems = ic.getItems();
		for (Item item : allItems.values()) {
			contentSize += item.getSize();
			new StringBuilder("item ").append(item.getName()).append(" has data with size ").append(item.getSize());
		}
		if (mFeedbackManager != null) {
			new StringBuilder("contentScanWithinThreshold called with scanTime :").append(period)
					.append(" contentSize:").append(contentSize); 
			// Integer division drops the remainder, so content under 1 MB gives size 0 and
			// threshold stays -1, which a non-negative period can't meet.
			long size = contentSize / 1048576L;// from bytes to megabytes
			int threshold = -1;
			if (size > 0) {
				threshold = (int) (size * 1L);
				// The compound assignment casts back to int: for 7 MB, 7 + 1.4 = 8.4 becomes 8, so
				// a scan of 8 seconds or less earns scoring event 13; 50 MB gives 60 seconds.
				threshold += threshold * 0.20;// plus 20 %
			}
			boolean  scanWithinThreshold = period <= threshold;
			if (scanWithinThreshold) {
				mFeedbackManager.handleScoringEvent(13);
			}
			// The score is written whether or not the threshold was met.
			mFeedbackManager.writeSourceFeedbackScore();
		}
	}

	/**
	 * kicks off the background content scanning and generates the metrics for
	 * the time in taken to complete the scanning
	 */
	public final void startBackgroundScan() {
		// Without a transfer service nothing happens; a RemoteException while resetting the
		// service or applying flag 0 stops before any scan task is built.
		if (transferService != null) {
			try {
				transferService.reset();
				transferService.applyFlag(0,
						getResources().getBoolean(R.bool.ae));
				mFeedbackManager.resetSourceScore();
				mFeedbackManager.handleScoringEvent(10);
			} catch (RemoteException e) {
				return;
			}
			// R.bool.i selects the mode: when false a progress dialog blocks until the scan ends
			// and the QR code screen follows; when true the QR code screen opens at once and the
			// scan continues behind it.
			final boolean backgroundScan = getResources().getBoolean(
					R.bool.i);
			new StringBuilder("Background content scanning is ").append(
					backgroundScan ? "on" : "off");
          
			AsyncTask<Void, Void, ItemCollection> fetchItemsTask = new AsyncTask<Void, Void, ItemCollection>(
					mLog) {
				@Override
				protected void onPreExecute() {
					if (!backgroundScan) {
						showProgressDialog(getString(R.string.lI));
					}
				}

				@Override
				protected ItemCollection doInBackground(Void... params) {
					return fetchContentItems();
				}

				private ItemCollection fetchContentItems() {

					isScanning = true;
					// Stored before the scan so contentScanWithinThreshold can measure the
					// duration once it returns.
					mPreferencesEndPoint.putLong("content_scan_start_time",
							System.currentTimeMillis());
					try {
						MobileContentTransfer contentTransfer = mMobileContentTransfer;
						return contentTransfer.getContent(getApplicationContext(), mLog, createContentProgress());
					} catch (Exception e) {
						// no items are returned when the scan fails
					}
					// A null result makes onPostExecute skip both scoring and the QR code screen.
					return null;
				}

				@Override
				protected void onPostExecute(ItemCollection item) {
					// Cleared on the UI thread, so a later startBackgroundScan call can start a
					// fresh task.
					isScanning = false;

					if (!backgroundScan) {
						dismissProgressDialog();
						if (item != null) {
							contentScanWithinThreshold(item);
							showQrCodeScreen();
						}
					} else if (item != null) {
						contentScanWithinThreshold(item);
					}
				}

			};
			// A scan still running blocks a new task, but in background mode the QR code screen
			// below still opens.
			if (!isScanning) {
				fetchItemsTask.execute();
			}
			if (backgroundScan) {
				showQrCodeScreen();
			}
		}
	}

	private synchronized ContentProgress createContentProgress() {

		// The scan calls these methods off the UI thread, so each posts to runOnUiThread before
		// touching the progress message.
		ContentProgress progressListener = new ContentProgress() {

			@Override
			public void onStarted(final String ssid) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// current and count of -1 mean no totals are known yet; they are formatted
						// into the message as they are.
						showSyncProgress(ssid, -1, -1);
					}
				});

			}

			@Override
			public void onProgress(final String ssid, final long current, final long count) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showSyncProgress(ssid, current, count);
					}
				});

			}

			@Override
			public void onItemProgress(String ssid, final long current, final long total,
					boolean bool1, boolean shouldBlur, boolean shouldCompress,
					Bitmap bp,  String photoname) {

				// Per-item progress, including the bitmap and photo name, is posted as an empty
				// task and leaves the display unchanged.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});

			}

		};
		return progressListener;
	}

	protected void checkDebugProperties() {

		boolean debugOverWifiDirect = getResources().getBoolean(
				R.bool.ad);

		// R.bool.ad is passed to DebugProperties, and its answer decides whether routeToNextScreen
		// first requires a valid phone number.
		boolean debugProperty = DebugProperties.isDebugEnabled(debugOverWifiDirect);

		getLogger().toString();
		Object[] logArgs = {debugOverWifiDirect, debugProperty};

		routeToNextScreen(debugProperty);
	}

	private void routeToNextScreen(boolean fromBuildPropery) {

		if (fromBuildPropery) {// read the number from the phone, else from
								// storage, else ask the user
			String sphoneNumber = extractDigits(mTelephonyManager
					.getLine1Number());
			String smanualNumber = mPreferencesEndPoint
					.getString2("manual_mdn");

			// Prefers the device line number, falls back to the stored manual_mdn, and ends as
			// null when both are empty.
			String mdnToCheck = !TextUtils.isEmpty(sphoneNumber) ? sphoneNumber
					: TextUtils.isEmpty(smanualNumber) ? null : smanualNumber;

			// A missing or invalid number sends the user to MctMdnEntryActivity; an OK result
			// comes back here with false so the check isn't repeated.
			boolean mndValid = !TextUtils.isEmpty(mdnToCheck)
					&& validateNetwork(mdnToCheck);

			if (!mndValid) {
				Intent intent = createIntent(MctMdnEntryActivity.class);
				startActivityForResult(intent, REQ_CODE_MDN_ENTRY);
				return;
			}
		}

		// Below Gingerbread nothing opens. R.bool.an leads to NFC, otherwise R.bool.af picks a
		// Wi-Fi screen, and with neither flag set nothing opens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (getResources().getBoolean(R.bool.an)) {
				getLogger().toString();
				openActivity(MctNfcTargetActivity.class);
			} else if (getResources().getBoolean(
					R.bool.af)) {
				// With R.bool.as set and an SSID, the Wi-Fi Direct scanner opens; otherwise the
				// Wi-Fi options screen opens with MCTQRCodeScanning as its next step.
				if (getResources().getBoolean(R.bool.as)) {

					String ssid = getCurrentSsid();
					if (ssid != null) {
						getLogger().toString();
						openActivity(MCTQRCodeScanningWifiDirect.class);

					} else {
						getLogger().toString();
						Intent intent = new Intent(getApplicationContext(),
								MctWiFiOptionsActivity.class);
						intent.putExtra("next_button_intent", createIntent(
								MCTQRCodeScanning.class));
						startActivity(intent);
					}

				} else {
					Intent intent = new Intent(getApplicationContext(),
							MctWiFiOptionsActivity.class);
					intent.putExtra("next_button_intent", createIntent(
							MCTQRCodeScanning.class));
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			
			case REQ_CODE_MDN_ENTRY:
				// A cancelled or failed entry leaves the activity where it is; other request codes
				// go to the base class.
				if (resultCode == RESULT_OK) {
					routeToNextScreen(false);
			}
			break;
			
		
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	protected final void showQrCodeScreen() {
		boolean showNotice = getResources().getBoolean(R.bool.bi);
		boolean showMobileDataDialog = getResources().getBoolean(R.bool.K);

		boolean showWifiConnectWarning = showNotice || showMobileDataDialog;

		boolean connectedWifiDirect = getResources().getBoolean(
				R.bool.as);
		// R.bool.as chooses between the generator path and the Wi-Fi options screen; within it
		// R.bool.an comes first and opens the NFC source screen.
		if (connectedWifiDirect) {

			String ssidString = getCurrentSsid();
			if (getResources().getBoolean(R.bool.an)) {
				launchActivity(MctNfcSourceActivity.class);
			} else {
				if (!TextUtils.isEmpty(ssidString)) {
					// connected to a Wi-Fi network; no warning is shown
				}
				// With an SSID, QRCodeGeneratorWifiDirect opens only if R.bool.af is set; without
				// one, QRCodeGenerator opens with wifi_direct set to true.
				if (StringUtils.isNotEmpty(ssidString)) {

					if (!(showWifiConnectWarning && TextUtils.isEmpty(ssidString))) {
						// no Wi-Fi connect warning is shown
					}
					if (getResources().getBoolean(
							R.bool.af)) {
						launchActivity(QRCodeGeneratorWifiDirect.class);
					}
				} else {
					Intent i = new Intent(getApplicationContext(),
					    QRCodeGenerator.class);
					i.putExtra("wifi_direct", true);
					startActivity(i);
				}
			}

		} else {
			launchWifiOptions();
		}
	}
	private void openActivity(Class activity) {
		getLogger().toString();
		Object[] logArgs = {activity.toString()};
		Intent intent = createIntent(activity);
		startActivity(intent);

	}

	protected final void showBatteryLevelWarning() {

		// The same R.integer.g value is formatted into the warning and given to
		// BatteryLevelManager as its level, so the text matches the check.
		String batteryWarning = getString(R.string.kA,
				String.valueOf(getResources().getInteger(
						R.integer.g)),
				getString(R.string.ax));

		new BatteryLevelManager(getApplicationContext(),
				getResources().getInteger(R.integer.g))
				.warnIfBatteryLow(getString(R.string.kr),
						batteryWarning);
	}

	protected final boolean checkFirstRun() {
		// Reads a preferences store named after the application info name, not the injected
		// mPreferencesEndPoint.
		PreferencesEndPointImpl preferencesEndPointImpl = new PreferencesEndPointImpl(
				getApplicationContext(), getApplication()
						.getApplicationInfo().name);

		final boolean previouslyStarted = preferencesEndPointImpl
				.getBoolean2("not_first_run");
		final boolean firtsRun = !previouslyStarted;
		// The flag is written after it is read, so later calls read it as set and return false.
		preferencesEndPointImpl.putBoolean("not_first_run", true);

		return firtsRun;

	}

	/**
	 * Returns an empty string, not null, when there is no Wi-Fi IP address or the connection info
	 * or SSID is missing.
	 */
	private String getCurrentSsid() {
		WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
		String ssidString = "";
		boolean isConnected = mWifiStatusProvider.hasWifiIpAddress();
		if (isConnected && wifiinfo != null && wifiinfo.getSSID() != null) {
			ssidString = wifiinfo.getSSID();
		}
		return ssidString;
	}

	/**
	 * Called from the wifi scan result
	 * 
	 * @param scanResults
	 *            - scan results
	 * @param typeWifi
	 *            - "server.screen" for white listed router
	 */
	protected final void handleScanResults(List<ScanResult> scanResults, String typeWifi) {

		boolean startedServer = false;
		if (scanResults != null && !scanResults.isEmpty()) {
			for (ScanResult result : scanResults) {
				String ssid = result.SSID;
			}
		}

		
		// When startedServer is true, the action is recorded and, if no router connection is
		// reported, a connectivity receiver is registered on the application context, which keeps
		// it past this activity; the QR code screen then opens.
		if (startedServer) {
			mInstrumentationManager.sendAction("UseWhiteListedRouter");
			if (!isConnectedToRouter()) {

				getResources().getBoolean(R.bool.ah);
				Context applicationContext = getApplicationContext();
				mPreferencesEndPoint.getSharedPreferences();
				new AccessPoint(applicationContext, mLog, (byte) 0);

				IntentFilter filter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				getApplicationContext().registerReceiver(
						new NetworkStateChangeReceiver(null), filter);
			}
			showQrCodeScreen();
		} else {
			// Otherwise only a typeWifi of "server.screen" opens the Wi-Fi options screen;
			// typeWifi must be non-null here.
			if (typeWifi.equals("server.screen") ) {
				launchWifiOptions();
			}

		}
	}

	private void showSyncProgress(final String key, final long current,
			final long count) {
		// key must be non-null; an unknown key keeps the empty label, so the message still shows
		// the counts.
		String s = "";
		if (key.equals("contacts.sync")) {
			s = getString(R.string.lK);

		}
		if (key.equals("mms.sync")) {
			s = getString(R.string.lL);
		} else if (key.equals("sms.sync")) {
			s = getString(R.string.lM);
		} else if (key.equals("calllogs.sync")) {
			s = getString(R.string.kV);

		} else if (key.equals("photos.sync")) {
			s = getString(R.string.kZ);

		} else if (key.equals("videos.sync")) {
			s = getString(R.string.lh);

		} else if (key.equals("music.sync")) {
			s = getString(R.string.lb);

		} else if (key.equals("document.sync")) {
			s = getString(R.string.kY);

		}

		// R.string.lJ receives the label, then current and count as text.
		String message = getString(R.string.lJ, s,
				String.valueOf(current), String.valueOf(count));
		setProgressMessage(message);
	}

	private boolean isConnectedToRouter() {
		if (mWifiManager.getConnectionInfo() != null
				&& mWifiManager.getConnectionInfo().getSSID() != null) {
			mWifiManager.getConnectionInfo().getSSID()
					.toUpperCase(Locale.US);
		}

		return false;
	}

	@SuppressWarnings("unused")
	private class NetworkStateChangeReceiver extends BroadcastReceiver {
		private final ScanResult scanResult;

		public NetworkStateChangeReceiver(ScanResult result) {
			this.scanResult = result;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the Wi-Fi network state itself rather than the broadcast extras, so any
			// connectivity change re-evaluates it.
			NetworkInfo wifiState = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (wifiState.isConnected()) {
				try {
					// Unregisters from the application context, where handleScanResults registered
					// it, so it acts on one connection only; a failed unregister is ignored.
					getApplicationContext().unregisterReceiver(this);
				} catch (Exception e) {
					// the receiver is no longer registered
				}

				String ssid = scanResult.SSID;
				// Two local broadcasts follow: com.minonia.p2p.ssid carrying the scan result's
				// SSID, then com.minonia.p2p.network with no extras.
				Intent broadcast = new Intent();
				broadcast.setAction("com.minonia.p2p.ssid");
				broadcast.putExtra("ssid", ssid);
				LocalBroadcastManager.getInstance(MctAbstractStartupActivity.this).sendBroadcast(broadcast);
				
				broadcast = new Intent();
				broadcast.setAction("com.minonia.p2p.network");
				LocalBroadcastManager.getInstance(MctAbstractStartupActivity.this).sendBroadcast(broadcast);
			}
		}
	}

	@SuppressWarnings("unused")
	private class WifiStateChangedReceiver extends BroadcastReceiver {

		private final String ssid;

		public WifiStateChangedReceiver(String ssid) {
			this.ssid = ssid;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN);
			switch (wifiState) {
			// On ENABLED the receiver removes itself; any other state leaves it registered and
			// waiting.
			case WifiManager.WIFI_STATE_ENABLED:
				unregisterReceiverSafely(wifiStateChangedReceiver);
				// With R.bool.V set a scan starts and cached results are used at once; if there
				// are none, WifiScanReceiver waits for the results-available broadcast. With the
				// flag unset the flow stops here.
				if (getResources().getBoolean(R.bool.V)) {
					mWifiManager.startScan();

					List<ScanResult> list = mWifiManager.getScanResults();
                    if (list != null && !list.isEmpty()) {
                        handleScanResults(list, ssid);
                    } else {
						wifiScanReceiver = new WifiScanReceiver(ssid);
                        registerReceiver(wifiScanReceiver, new IntentFilter(
                                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                    }
                }
                break;
			default:
				break;
			}
		}
	}

	@SuppressWarnings("unused")
	private class WifiScanReceiver extends BroadcastReceiver {

		private final String ssid;

		public WifiScanReceiver(String ssid) {
			this.ssid = ssid;
		}

		@Override
        public void onReceive(Context context, Intent intent) {
            // Each results broadcast reruns processWifiScan unless isConnectedToRouter reports a
            // connection; the receiver stays registered until onPause or onDestroy.
            if (!isConnectedToRouter()) {
				processWifiScan(ssid);
            }
        }
    }
	/**
	 * Forwards extraction progress broadcasts to the handler.
	 */
	private class ProgressBarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// handler is null until initServiceConnection has run; the extras are passed whole so
			// the handler can read the progress entry.
			if (action.equals("com.minonia.p2p.ACTION_EXTRACTION_PROGRESS") && handler != null) {
				Message message = handler.obtainMessage(1234);
				message.setData(intent.getExtras());
				handler.sendMessage(message);
			}
		}
	}
	/**
	 * Unlike routeToNextScreen, this points the options screen's next button at QRCodeGenerator.
	 */
	private void launchWifiOptions() {
		Intent i = new Intent(getApplicationContext(),
				MctWiFiOptionsActivity.class);
		Intent nextButtonIntent = createIntent(QRCodeGenerator.class);
		i.putExtra("next_button_intent", nextButtonIntent);
		startActivity(i);
	}

	/**
	 * Does nothing if connectToWifi has not created the spinner.
	 */
	public final void dismissProgressDialog2() {
        if (progressDialog2 != null) {
            mDialogFactory.dismissDialogOnUiThread(this, progressDialog2);
        }
    }
}
