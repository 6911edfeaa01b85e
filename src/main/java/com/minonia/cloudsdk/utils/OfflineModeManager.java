/*
 * Tracks whether the app is offline, starting from the WifiStatusProvider's view.
 * setOfflineMode(true) forces offline. setOfflineMode(false) re-reads the provider and, the first
 * time it reports online, creates a receiver. From then on, each connectivity broadcast refreshes
 * the flag from the provider.
 */
package com.minonia.cloudsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.util.Log;

public class OfflineModeManager {
	final Context context;
	final WifiStatusProvider wifiStatusProvider;

	private final Log log;

	volatile boolean offline = true;
	private TelephonyStateListener telephonyListener;
	private final boolean enabled;
	private final Handler handler;
	private boolean preferenceFlag = false;
	private volatile boolean pendingUpdate = false;
	private volatile boolean initialized = false;


	public OfflineModeManager(Context context, final WifiStatusProvider statusProvider, Log log, PreferenceManager preferenceManager, boolean enabled) {
		super();
		this.context = context;
		this.wifiStatusProvider = statusProvider;
		this.log = log;
		this.preferenceFlag = preferenceManager.getPreferenceFlag();
		this.enabled = enabled;
		this.handler = new Handler(Looper.getMainLooper());

		this.offline = wifiStatusProvider.isOffline();
	}

	/**
	 * Returns the resulting state; passing false yields online only if the provider currently
	 * reports online.
	 */
	public final boolean setOfflineMode(boolean flag) {
		boolean result;
		synchronized (this) {
			if (flag) {
				offline = true;
			} else {
				offline = wifiStatusProvider.isOffline();
				// At most one listener is created; later calls reuse the existing one.
				if (!offline && telephonyListener == null) {
					synchronized (this) {
						telephonyListener = new TelephonyStateListener(this);
					}
				}
			}
			result = offline;
		}
		return result;
	}

	static class TelephonyStateListener extends BroadcastReceiver {

		final OfflineModeManager offlineModeManager;

		public TelephonyStateListener(OfflineModeManager offlineModeManager) {
			super();
			this.offlineModeManager = offlineModeManager;
			IntentFilter filter = new IntentFilter(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			try {
				// Registration errors are swallowed, and the listener is still stored, so
				// setOfflineMode does not register again.
				offlineModeManager.context.registerReceiver(this, filter);
			} catch (Exception ex) {
				// registration failure is ignored
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (this) {
				// Ignores the intent contents and simply re-queries the provider on every
				// connectivity change.
				offlineModeManager.offline = offlineModeManager.wifiStatusProvider.isOffline();
			}
		}
	}
}
