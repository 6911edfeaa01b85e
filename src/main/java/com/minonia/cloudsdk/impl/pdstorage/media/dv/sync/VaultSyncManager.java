/*
 * Tracks vault sync progress through three broadcast actions (started, succeeded, failed) and
 * passes success and failure on to weakly held listeners. Requests go through AccountUtils with a
 * bundle that carries the request time, a UI refresh flag and an optional repository. They do
 * nothing until setAccount has supplied a sync account. The initial-sync flag is stored through
 * PreferenceManager, so the first success is only reported as first once across restarts. Receiver
 * registration can be repeated safely: it happens in the constructor and again in addListener
 * after unregisterReceiver.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.Constants;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.utils.AccountUtils;
import com.minonia.cloudsdk.utils.PreferenceManager;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VaultSyncManager extends BroadcastReceiver implements Constants {

	private volatile Account syncAccount;
	private final Log Log;
	private final String syncAuthority;
	private final Context context;
	private volatile boolean syncing;
	private volatile long lastFinishedTimestamp = 0;
	private long lastRequestedTimestamp = 0;
	private volatile long lastSyncTime = 0;
	private long lastRequestTime = 0;
	private long updatedCount = 0;
	/**
	 * Counts successive successes that reported no updated items. A failure, or a success with
	 * updates, resets it and firstSuccessTime to 0. For example, two empty successes leave it at
	 * 2, and a third success with 5 updates sets it back to 0.
	 */
	private volatile int successCount = 0;
	private volatile long firstSuccessTime = 0;
	private int requestCount = 0;
	private volatile boolean statusReceived;
	private volatile boolean syncRequested;
	private volatile boolean lastSyncSucceeded;
	private volatile boolean initialSyncCompleted;
	/**
	 * Weak references keep listeners collectable. Entries whose listener was collected stay in the
	 * list and are skipped during dispatch.
	 */
	private final List<WeakReference<VaultSyncManager.OnVaultSyncListener>> listeners = new ArrayList<WeakReference<VaultSyncManager.OnVaultSyncListener>>();
	private final PreferenceManager preferenceManager;
	private boolean receiverRegistered;

	public VaultSyncManager(Log Log, Context context, PreferenceManager preferenceManager) {
		this.Log = Log;
		this.context = context;
		this.syncing = false;
		this.statusReceived = false;
		this.syncRequested = false;
		this.initialSyncCompleted = false;
		this.lastSyncSucceeded = true;
		// The authority is built from the package name and is used for the isSyncActive and
		// cancelSync calls.
		this.syncAuthority = this.context.getPackageName() + ".cloudsdk.vault.sync";
		registerReceiver();
		this.preferenceManager = preferenceManager;
		this.initialSyncCompleted = this.preferenceManager.isInitialSyncCompleted();
	}

	public final void setAccount(Account account) {
		syncAccount = account;
	}

	private void registerReceiver() {
		// The flag prevents double registration, which lets addListener call this on every add.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter("com.minonia.cloudsdk.intent.action.VAULT_SYNC_STARTED");
			filter.addAction("com.minonia.cloudsdk.intent.action.VAULT_SYNC_FAILED");
			filter.addAction("com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED");
			// On Android 13 and later, an export flag is required; RECEIVER_NOT_EXPORTED limits
			// the receiver to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, filter);
			}
			receiverRegistered = true;
		}
	}


	/**
	 * Listeners are compared by identity, so adding the same one twice is ignored. Registering
	 * again restores broadcasts after unregisterReceiver.
	 */
	public final void addListener(VaultSyncManager.OnVaultSyncListener listener) {
		registerReceiver();
		synchronized (listeners) {
			for (WeakReference<VaultSyncManager.OnVaultSyncListener> wr : listeners) {
				if (listener == wr.get()) {
					return;
				}
			}
			listeners.add(new WeakReference<VaultSyncManager.OnVaultSyncListener>(listener));
		}
	}


	/**
	 * Removes only the first entry that holds this exact listener.
	 */
	public final void removeListener(VaultSyncManager.OnVaultSyncListener listener) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				if (listener == listeners.get(i).get()) {
					listeners.remove(i);
					return;
				}
			}
		}
	}


	public final void unregisterReceiver() {

		if (receiverRegistered) {
			context.unregisterReceiver(this);
			receiverRegistered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_STARTED".equals(intent.getAction())) {
			statusReceived = true;
			syncing = true;
		} else if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_SUCCEED".equals(intent.getAction())) {
			// This is true only for the first success while initialSyncCompleted is false, whether
			// the flag was loaded that way from preferences or cleared by resetState.
			boolean isFirstSync = false;
			if (!initialSyncCompleted) {
				preferenceManager.setInitialSyncCompleted(true);
				initialSyncCompleted = true;
				isFirstSync = true;
			}
			statusReceived = true;
			lastSyncSucceeded = true;
			syncing = false;
			if (++successCount == 1) {
				firstSuccessTime = System.currentTimeMillis();
			}
			// A missing extra reads as 0.
			lastFinishedTimestamp = intent.getLongExtra("vault_sync_finished_timestamp", 0);
			lastRequestedTimestamp = intent.getLongExtra("vault_sync_requested_timestamp", 0);
			updatedCount = intent.getLongExtra("vault_sync_total_updated_count", 0);

			if (updatedCount > 0) {
				successCount = 0;
				firstSuccessTime = 0;
			}

			synchronized(listeners) {
				// The loop walks a copy of the list so that a listener which adds or removes
				// listeners during its callback, on the same thread, does not change the list
				// being iterated.
				for(WeakReference<VaultSyncManager.OnVaultSyncListener> wr : new ArrayList<WeakReference<VaultSyncManager.OnVaultSyncListener>>(listeners)) {
					VaultSyncManager.OnVaultSyncListener listener = wr.get();
					if (listener != null) {
						if (!isFirstSync) {
							intent.getBooleanExtra("vault_sync_to_refresh_ui", false);
						}
						listener.onVaultSyncSucceeded();
					}
				}
			}
		} else if ("com.minonia.cloudsdk.intent.action.VAULT_SYNC_FAILED".equals(intent.getAction())) {
			statusReceived = true;
			lastSyncSucceeded = false;
			syncing = false;
			successCount = 0;
			firstSuccessTime = 0;

			synchronized (listeners) {
				for(WeakReference<VaultSyncManager.OnVaultSyncListener> wr : new ArrayList<WeakReference<VaultSyncManager.OnVaultSyncListener>>(listeners)) {
					VaultSyncManager.OnVaultSyncListener listener = wr.get();
					if (listener != null) {
						listener.onVaultSyncFailed();
					}
				}
			}
		}
	}



	/**
	 * Marks a sync as requested and asks AccountUtils for a forced request; the only difference
	 * from requestSyncSilently is that flag.
	 */
	public final boolean requestSync(String idRepo, VaultSyncManager.RequestSyncType requestSyncType) {
		syncRequested = true;
		return doRequestSync(idRepo, requestSyncType, true);
	}


	public final boolean requestSyncSilently(String idRepo, VaultSyncManager.RequestSyncType requestSyncType) {
		syncRequested = true;
		return doRequestSync(idRepo, requestSyncType, false);
	}



	/**
	 * Returns false and sends nothing when no account is set, although the caller has already set
	 * syncRequested.
	 */
	private boolean doRequestSync(String idRepo, VaultSyncManager.RequestSyncType requestSyncType, boolean isForceSync) {

		if (null != syncAccount) {
			Bundle bundle = new Bundle();
			// Both extras are set to true whatever the value of isForceSync, which is passed
			// separately to AccountUtils.
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

			requestCount++;

			long now = System.currentTimeMillis();

			lastRequestTime = now;
			bundle.putLong("vault_sync_requested_timestamp", lastRequestTime);

			// UI refresh is requested for every type except DATA_CHANGED and INITIAL; for example,
			// PULL_TO_REFRESH sends true.
			bundle.putBoolean("vault_sync_to_refresh_ui",
					(requestSyncType != VaultSyncManager.RequestSyncType.DATA_CHANGED) && (requestSyncType != VaultSyncManager.RequestSyncType.INITIAL));

			// An initial request first cancels any sync already running for the account, so that
			// the new request takes over.
			if (requestSyncType == VaultSyncManager.RequestSyncType.INITIAL) {

				if (android.content.ContentResolver.isSyncActive(syncAccount, syncAuthority)) {
					ContentResolver.cancelSync(syncAccount, syncAuthority);
				}
			}

			// The repository extra is left out when idRepo is null or empty.
			if (!TextUtils.isEmpty(idRepo)) {
				bundle.putString("vault_sync_repo", idRepo);
			}
			AccountUtils accountUtils = new AccountUtils(context,Log);
			accountUtils.requestSync(bundle, isForceSync);
			Thread.yield();
			return true;
		}

		return false;
	}


	/**
	 * With removeSyncAccount set, later requests return false until setAccount is called again.
	 */
	public final boolean cancelSync(boolean removeSyncAccount) {
		if (syncAccount != null) {
			ContentResolver.cancelSync(syncAccount, syncAuthority);
			if (removeSyncAccount) {
				syncAccount = null;
			}
			return true;
		}
		return false;
	}


	/**
	 * Clears only the in-memory state; the stored preference is left as is. The next success is
	 * then treated as the first one and writes true again. lastSyncSucceeded becomes false here,
	 * unlike the constructor, which sets it to true.
	 */
	public final void resetState() {
		initialSyncCompleted = false;
		statusReceived = false;
		lastSyncSucceeded = false;
		successCount = 0;
		requestCount = 0;
	}


	/**
	 * Null access info gives false. Otherwise sync is available when sync usage is enabled or the
	 * access info is a groupspace.
	 */
	public static boolean isVaultSyncAvailable(IAccessInfo accessInfo) {
		if (accessInfo != null) {
			CloudSDK.getInstance().getConfigurationManager();
			if (ApiConfigManager.isSyncUsageEnabled() ||
					((AccessInfoImpl)accessInfo).isGroupspace()) {
				return true;
			}
		}
		return false;
	}

    public static interface OnVaultSyncListener {
    	public void onVaultSyncSucceeded();
    	public void onVaultSyncFailed();
    }

    public static enum RequestSyncType{ACCUMULATION_RESET, ACCUMULATION_PROJECTION, ACCUMULATION_INIT, PULL_TO_REFRESH, DATA_CHANGED, NORMAL, INITIAL, UNKNOWN}
}
