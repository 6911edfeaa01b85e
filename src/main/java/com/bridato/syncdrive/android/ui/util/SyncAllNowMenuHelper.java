/*
 * This helper keeps the "sync all now" and "stop sync" menu items in step with backup state and
 * handles clicks on them. A single syncRequested flag is shared by several paths: it is set by
 * menu clicks, recomputed from backup status preferences by the change listener, reset by
 * stopSync, and refreshed on demand. updateMenu reads it together with the live status.
 * registerListeners and unregisterListeners must be called as a pair, and enableDialogs decides
 * whether stopping asks for confirmation. When the NAB sync manager reports a change, a default
 * backup starts.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.AsyncTask$Status;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.NabSyncManager;
import com.minonia.syncdrive.android.nab.NabSyncManager$NabSyncListener;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;

public class SyncAllNowMenuHelper implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
		SharedPreferences.OnSharedPreferenceChangeListener, Constants, NabSyncManager$NabSyncListener {

	private final Log log;
	
	private final SyncState syncState;
	
	private final SyncUtils syncUtils;
	
	private final NabUtil nabUtil;
	
	private final PreferencesEndPoint preferences;
	
	private final OfflineModeManager offlineModeManager;
	
	private final DialogFactory dialogFactory;
	
	/**
	 * True while the user has asked for a sync, or a status preference shows one running; the stop
	 * item is shown only while this is true.
	 */
	private boolean syncRequested;	
	/**
	 * Stays false until enableDialogs is called; until then "stop sync" cancels the backup
	 * immediately without a confirmation dialog.
	 */
	private boolean dialogAllowed = false;
	private volatile AsyncTask$Status status = AsyncTask$Status.RUNNING;
	/**
	 * Blocks a second confirmation dialog while one is up; onClick and onDismiss both clear it.
	 */
	private boolean dialogShowing = false;

    @Inject
    NabManager mNabManager;
	
	@Inject
	protected ApiConfigManager mApiConfigManager;

	private final boolean reAuthenticate;
	
	@Inject
	public SyncAllNowMenuHelper(Log log,
								SyncState syncState,
								SyncUtils syncUtils,
								NabUtil nabUtil,
								PreferencesEndPoint preferences,
								OfflineModeManager offlineModeManager,
								DialogFactory dialogFactory,
								@Named("reAuthenticateEndpoint")boolean reAuthenticate){
		this.log = log;
		this.syncState = syncState;
		this.syncUtils = syncUtils;
		this.nabUtil = nabUtil;
		this.preferences = preferences;
		this.offlineModeManager = offlineModeManager;
		this.dialogFactory = dialogFactory;
		
		this.reAuthenticate = reAuthenticate;
	}
	
	public final void enableDialogs(){
		dialogAllowed = true; 
	}
	
	/**
	 * Adds this object to both the shared-preferences listeners and the NAB sync listeners;
	 * unregisterListeners must remove both, or the helper keeps receiving callbacks.
	 */
	public final void registerListeners(){
		preferences.getSharedPreferences().
			registerOnSharedPreferenceChangeListener(this);
		// NAB
		mNabManager.getSyncManager().addListener(this);
	}
	
	public final void unregisterListeners(){
		preferences.getSharedPreferences().
			unregisterOnSharedPreferenceChangeListener(this);
		// NAB
		mNabManager.getSyncManager().removeListener(this);
	}
	
	public final void refreshBackupStatus(){
		syncRequested = isBackupRunning();
	}
	
	public final void markSyncRequested(){
		syncRequested = true;
	}
	
	public final boolean handleMenuItem(Context context, MenuItem item){
		boolean processed = true;
		int itemId = item.getItemId();
        // The flag is set before the backup starts so that the next updateMenu already shows the
        // stop item.
        if (itemId == R.id.sync_all_now) {
        	syncRequested = true;
            syncUtils.startBackupWithFlags(context.getApplicationContext(), 1);
        } else if (itemId == R.id.stop_sync) {
        	// A stop click while the dialog is open does nothing but is still reported as
        	// processed.
        	if (!dialogShowing) {
	        	// The dialog needs an Activity as owner, so any other context, or dialogs not yet
	        	// enabled, stops the sync directly.
	        	if (dialogAllowed && context instanceof Activity) {
		            AlertDialog dialog =
		            	DialogFactory.buildAlertDialog(
			                new DialogDetails(
			                        (Activity)context,
			                        DialogDetails.MessageType.INFORMATION,
			                        context.getString(R.string.stop_sync_title),
			                        context.getString(R.string.stop_sync_message),
			                        context.getString(R.string.stop_sync_confirm), this,
			                        context.getString(R.string.stop_sync_dismiss), null));
	                // The dismiss listener clears dialogShowing whichever way the dialog closes.
	                // Only the confirm button is wired to this object's onClick; the dismiss
	                // button has no listener.
	                dialog.setOnDismissListener(this);
	                dialog.setOwnerActivity((Activity)context);
					dialogShowing = true;
	                dialogFactory.showDialogOnUiThread((Activity)context, dialog);
	
	        	} else {
	        		stopSync();
	        	}
        	}
        } else {
            processed = false;
        }
		return processed;
	}
	
	private void stopSync() {
		syncRequested = false;
		syncUtils.cancelBackup();		
	}
	
	/**
	 * The two items are shown as opposites. Example: with syncRequested true and a backup running,
	 * stop is visible and sync is hidden; otherwise the reverse. In quiet offline mode, being
	 * offline hides whichever one was visible. The method always returns false.
	 */
	public final boolean updateMenu(Menu menu){
		MenuItem item = menu.findItem(R.id.sync_all_now);
		if (item != null)
			item.setVisible(!syncRequested || !isBackupRunning());
		item = menu.findItem(R.id.stop_sync);
		if (item != null)
			item.setVisible(syncRequested && isBackupRunning());
		
		if (offlineModeManager.isQuietOfflineMode()) {
			boolean offline = offlineModeManager.isOfflineMode();
			item = menu.findItem(R.id.sync_all_now);
			if (item != null && item.isVisible()) {
				item.setVisible(!offline);
			}
			item = menu.findItem(R.id.stop_sync);
			if (item != null && item.isVisible()) {
				item.setVisible(!offline);
			}
		}
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the four backup status keys cause a recompute. The flag is then rebuilt from all
		// four, with value 1 counting as running, so a change to one key cannot leave stale state
		// from another.
		if("backup_status".equals(key) || 
		   "contacts_backup_status".equals(key) || 
		   "settings_backup_status".equals(key) || 
		   "mm_backup_status".equals(key)) {
			syncRequested = (sharedPreferences.getInt("backup_status", 0) == 1) || 
							(sharedPreferences.getInt("contacts_backup_status", 0) == 1) || 
							(sharedPreferences.getInt("settings_backup_status", 0) == 1) ||
							(sharedPreferences.getInt("mm_backup_status", 0) == 1);			
		}	
	}

	/**
	 * Reads the four status values fresh on each call and also returns true whenever
	 * syncState.isFinished() is true.
	 */
	private boolean isBackupRunning(){
		return (preferences.getSharedPreferences().getInt("backup_status", 0) == 1) || 
				(preferences.getSharedPreferences().getInt("mm_backup_status", 0) == 1) || 
				(preferences.getSharedPreferences().getInt("settings_backup_status", 0) == 1) || 
				(preferences.getSharedPreferences().getInt("contacts_backup_status", 0) == 1) ||		
				syncState.isFinished();
	}

	/**
	 * Only the confirm button is registered with this listener, so the button index is not
	 * checked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialogShowing = false;
		stopSync();		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dialogShowing = false;		
	}

    @Override
    public final void onSyncChanged() {
        syncUtils.startDefaultBackup();
    }
}
