/*
 * Implements the contact sync API on top of the sync launcher and user directory, both reached
 * through sdkAccess. Operations that complete later, such as initiateSyncNow and
 * retrieveSyncInformations with a pending count, store the caller's observer and create a listener
 * in coreServiceListener. That listener's callbacks build the OperationResult for finish. Errors
 * raised right away come back as a return value or as NabException. syncInformations is shared
 * state: it is filled from the sync history and storage, and the listeners add the pending count
 * or storage totals before sending it. The settings methods read the launcher's config map, change
 * entries, and write the map back.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;

import com.bridato.syncdrive.android.model.nab.NabErrors;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.vallevel.api.ApiInstanceKey;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.contactsimport.Account;
import com.vallevel.api.contactsimport.ContactsImport;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.api.sync.launcher.SyncAccount;
import com.vallevel.api.sync.launcher.SyncConfigKey;
import com.vallevel.api.sync.launcher.SyncConfigTransferMode;
import com.vallevel.api.sync.launcher.SyncDatabase;
import com.vallevel.api.sync.launcher.SyncDatabaseConfigKey;
import com.vallevel.api.sync.launcher.SyncException;
import com.vallevel.api.sync.launcher.SyncHistory;
import com.vallevel.api.sync.launcher.SyncHistoryList;
import com.vallevel.api.sync.launcher.SyncProfile;
import com.vallevel.api.sync.launcher.SyncRetCode;
import com.vallevel.api.userdirectory.Storage;
import com.vallevel.api.userdirectory.Storage.Data;
import com.vallevel.api.userdirectory.Storage.Type;
import com.vallevel.api.userdirectory.UserDirectoryException;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.ISyncProgressListener;
import com.minonia.syncdrive.android.nab.api.NabAccount;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.syncdrive.android.nab.api.OperationResult;
import com.minonia.syncdrive.android.nab.api.SynchronizationApi;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SynchronizationImpl extends BSDKAccessImpl implements
		SynchronizationApi, SdkAccess$SdkListener {

	public SynchronizationImpl(Context context, Log log, SdkAccess sdkAccess) {
		super(context, log, sdkAccess);
	}

	static final String TAG = "Nab"
			+ SynchronizationImpl.class.getSimpleName();

	@Override
	public OperationResult initiateSyncNow(Map<String, Object> params,
			ISyncProgressListener listener, IOperationObserver observer) {

		// Each flag stays false unless its key maps to a non-null Boolean, and a key with a null
		// value leaves the default.
		boolean syncFromAlarm = false;
		boolean syncManualStartConfirmed = false;
		boolean forceResumeLastSync = false;
		boolean forceNewSync = false;
		SyncProfile profile = SyncProfile.SYNC;

		if (params != null) {
			Boolean syncTmp;

			if (params.containsKey("sync-from-alarm")
					&& (syncTmp = (Boolean) params
							.get("sync-from-alarm")) != null) {
				syncFromAlarm = syncTmp.booleanValue();
			}

			if (params.containsKey("sync-manual-start-confirmed")
					&& (syncTmp = (Boolean) params
							.get("sync-manual-start-confirmed")) != null) {
				syncManualStartConfirmed = syncTmp.booleanValue();
			}

			if (params
					.containsKey("sync-force-resume-last-sync")
					&& (syncTmp = (Boolean) params
							.get("sync-force-resume-last-sync")) != null) {
				forceResumeLastSync = syncTmp.booleanValue();
			}
			if (params.containsKey("sync-force-new-sync")
					&& (syncTmp = (Boolean) params
							.get("sync-force-new-sync")) != null) {
				forceNewSync = syncTmp.booleanValue();
			}
			// The screens ask for a full sync under FORCEFULL_SYNC: a new sync, whose sync token
			// is reset.
			if (params.containsKey("FORCEFULL_SYNC")
					&& (syncTmp = (Boolean) params.get("FORCEFULL_SYNC")) != null
					&& syncTmp.booleanValue()) {
				forceNewSync = true;
			}

			// Only true switches the profile to RESTORE; false or null keeps SYNC.
			if (params.containsKey("sync-force-restore")
					&& (syncTmp = (Boolean) params
							.get("sync-force-restore")) != null
					&& syncTmp.booleanValue()) {
				profile = SyncProfile.RESTORE;
			}

			if (params.containsKey("sync-headers")) {
				// The value must be a HashMap, and an empty or null map is not passed to the
				// launcher.
				Map<String, String> headers = (HashMap<String, String>) params
						.get("sync-headers");
				if (headers != null && headers.size() > 0) {
					sdkAccess.getSyncLauncher().setHttpHeaders(headers);
				}
			}
		}

		// The observer is set first and cleared again if creating the listener or startSync
		// throws, in which case code 3 is returned directly. On success null is returned and the
		// result arrives through the listener.
		this.observer = observer;
		OperationResult res = null;
		try {
			// Building the listener registers it, so it is in place before startSync can raise
			// events.
			coreServiceListener = new SynchronizationImpl$SyncListener(this);
			sdkAccess.startSync(profile, syncFromAlarm,
					syncManualStartConfirmed, forceResumeLastSync,
					forceNewSync);
		} catch (Exception e) {
			this.observer = null;
			res = new OperationResult();
			res.setResultCode(3);
		}
		return res;
	}

	@Override
	public void cancelOngoingSyncOp() {
		try {
			// A failure to stop is dropped, and this method reports nothing back.
			sdkAccess.getSyncLauncher().stopSync(false);
		} catch (SyncException e) {
		}

	}

	@Override
	public List<NabAccount> getSyncAccounts() {
		// The result is null if the contacts import returns no list or anything inside the try
		// throws. Otherwise there is one NabAccount per device account, marked synced when
		// containsSyncAccount finds it among the launcher's contact sync accounts.
		List<NabAccount> ret = null;

		List<SyncAccount> accountsSynced = sdkAccess.getSyncLauncher()
				.getContactSyncAccounts();

		try {
			List<Account> accounts = ((ContactsImport) ApiLauncherFactory
					.getInstance(ApiInstanceKey.CONTACTS_IMPORT))
					.getAccounts(2);
			if (accounts != null) {
				ret = new ArrayList<NabAccount>(accounts.size());
				NabAccount nabAccount = null;
				for (Account account : accounts) {
					nabAccount = new NabAccount(account.getAccountDisplayName(),
							account.getAccountName(),
							account.getAccountType(),
							account.isDefault(), account.getIsReadWrite(),
							containsSyncAccount(account, accountsSynced));

					new StringBuilder("getSyncAccounts - account = ")
							.append(nabAccount.toString());

					ret.add(nabAccount);
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public OperationResult setSyncAccounts(List<NabAccount> accounts,
			IOperationObserver observer) {
		// A null or empty list sends nothing and returns null. Only accounts flagged synced are
		// kept, so a list with none flagged sends an empty list.
		if (accounts != null && accounts.size() > 0) {
			List<SyncAccount> accountsToSync = new ArrayList<SyncAccount>(
					accounts.size());
			SyncAccount account;
			for (NabAccount nabAccount : accounts) {
				if (nabAccount.isSynced()) {
					account = new SyncAccount(nabAccount.getDisplayName(),
							nabAccount.getAccountName(),
							nabAccount.getAccountType(),
							nabAccount.isDefault(), nabAccount.isReadWrite());
					accountsToSync.add(account);
				}
			}
			try {
				sdkAccess.getSyncLauncher().setContactSyncAccounts(
						(ArrayList<SyncAccount>) accountsToSync);
			} catch (SyncException e) {
				OperationResult res = new OperationResult();
				res.setResultCode(3);
				return res;
			}
		}
		// null means success or nothing to send; only a launcher error returns code 3, and the
		// observer parameter is not used.
		return null;
	}

	@Override
	public void retrieveSyncInformations(IOperationObserver observer,
			boolean withPendingCount) throws NabException {
		this.observer = observer;
		// syncInformations is replaced even without a pending count. In that case no listener is
		// created, and this method itself never leads to finish.
		syncInformations = new NabSyncInformations();
		fillSyncHistoryInformations(syncInformations, true);
		if (withPendingCount) {
			coreServiceListener = new SynchronizationImpl$GetPendingCountListener(this);
			// The count arrives later in GetPendingCountListener, which writes it into this same
			// syncInformations.
			sdkAccess.queryPendingCount();
		}
	}

	/**
	 * Shared with both listeners; SyncListener sets it to null once it has sent its result, and
	 * that null makes its onUserState ignore storage events.
	 */
	NabSyncInformations syncInformations;

	@Override
	public void setNetWork(boolean wifiOnly) throws NabException {
		try {
			Map<SyncConfigKey, Object> config;
			config = sdkAccess.getSyncLauncher().getSyncParameters();
			// The current and the automatic transfer mode are always set together, to WIFI for
			// true and to ALL for false.
			if (wifiOnly) {
				config.put(SyncConfigKey.SYNC_TRANSFER_MODE,
						SyncConfigTransferMode.SYNC_TRANSFER_MODE_WIFI);
				config.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO,
						SyncConfigTransferMode.SYNC_TRANSFER_MODE_WIFI);
			} else {
				config.put(SyncConfigKey.SYNC_TRANSFER_MODE,
						SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL);
				config.put(SyncConfigKey.SYNC_TRANSFER_MODE_AUTO,
						SyncConfigTransferMode.SYNC_TRANSFER_MODE_ALL);
			}
			sdkAccess.getSyncLauncher().setSyncParameters(config);
		} catch (SyncException e) {
			throw new NabException(e);
		}
	}

	@Override
	public void setAutoSync(boolean setAutoSync, IOperationObserver observer)
			throws NabException {
		try {
			Map<SyncDatabaseConfigKey, Object> dbConfig;
			dbConfig = sdkAccess.getSyncLauncher().getDataBaseConfiguration(
					SyncDatabase.CONTACT);
			// A missing contact database config becomes a new map holding only ENABLE_AUTO_SYNC
			// before it is registered.
			if (dbConfig == null) {
				dbConfig = new HashMap<SyncDatabaseConfigKey, Object>();
			}
			dbConfig.put(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC, setAutoSync);
			sdkAccess.getSyncLauncher().registerDatabase(SyncDatabase.CONTACT,
					dbConfig);
		} catch (SyncException e) {
			throw new NabException(e);
		}
	}

	@Override
	public boolean isAutoSyncEnabled() throws NabException {
		try {
			Map<SyncDatabaseConfigKey, Object> dbConfig;
			dbConfig = sdkAccess.getSyncLauncher().getDataBaseConfiguration(
					SyncDatabase.CONTACT);
			// A null config throws here and the broad catch wraps it in NabException; a missing
			// key returns false.
			Boolean isEnabled = (Boolean) dbConfig
					.get(SyncDatabaseConfigKey.ENABLE_AUTO_SYNC);
			if (isEnabled != null) {
				return isEnabled;
			}
		} catch (Exception e) {
			throw new NabException(e);
		}
		return false;

	}

	@Override
	public boolean isSyncing() {
		return sdkAccess.getSyncLauncher().isSyncing();
	}

	void fillSyncHistoryInformations(NabSyncInformations informations,
			boolean getStorageInformations) throws NabException {

		SyncHistoryList syncHistoryList = sdkAccess.getSyncLauncher()
				.getHistory();
		SyncHistory syncHistory = null;

		if (syncHistoryList != null) {

			// The loop stops at the first OK or PARTIAL_OK entry in getAll order, and any entry
			// before it clears lastSyncCompleted. For example, entries FAILED then OK set the
			// success time from the OK entry but fill no contact counts.
			Iterator<SyncHistory> iterator = syncHistoryList.getAll();
			boolean lastSyncSuccess = false;
			boolean lastSyncCompleted = true;
			while (syncHistoryList != null && iterator.hasNext()) {
				syncHistory = iterator.next();
				if (syncHistory.Status == SyncRetCode.OK
						|| syncHistory.Status == SyncRetCode.PARTIAL_OK) {
					lastSyncSuccess = true;
					break;
				}
				lastSyncCompleted = false;
			}

			// If no entry succeeded, syncHistory holds the last entry seen and is not used.
			if (lastSyncSuccess) {

				informations.setLastSyncSuccessTime(syncHistory.Date);

				if (lastSyncCompleted) {
					if (syncHistory.Databases != null
							&& syncHistory.Databases.length > 0) {
						for (int i = 0; i < syncHistory.Databases.length; i++) {
							if (syncHistory.Databases[i].DatabaseName
									.equals(SyncDatabase.CONTACT)) {
								// New contacts is client added plus replaced; for example, 4 added
								// and 2 replaced give 6.
								informations
										.setLastSyncNewContacts(syncHistory.Databases[i].ClientHistory.NumberAdded
												+ syncHistory.Databases[i].ClientHistory.NumberReplaced);
								informations
										.setTotalSyncedCount(syncHistory.Databases[i].NumberItemsInSyncTotal);

								if (syncHistory.Databases[i].NumberItemsInSyncBySource != null
										&& syncHistory.Databases[i].NumberItemsInSyncBySource
												.size() > 0) {

									// Each entry with a non-null account becomes a NabAccount
									// marked synced with its item count, and entries with null
									// keys are skipped.
									List<NabAccount> listNabAccount = new ArrayList<NabAccount>(
											syncHistory.Databases[i].NumberItemsInSyncBySource
													.size());
									Iterator<Map.Entry<SyncAccount, Integer>> synchedAccounts = syncHistory.Databases[i].NumberItemsInSyncBySource
											.entrySet().iterator();
									while (synchedAccounts.hasNext()) {
										Map.Entry<SyncAccount, Integer> entry = synchedAccounts
												.next();
										if (entry != null) {
											SyncAccount syncAccount = entry
													.getKey();
											if (syncAccount != null) {
												listNabAccount
														.add(new NabAccount(
																syncAccount
																		.getAccountDisplayName(),
																syncAccount
																		.getAccountName(),
																syncAccount
																		.getAccountType(),
																syncAccount
																		.isDefault(),
																syncAccount
																		.isReadWrite(),
																true,
																entry.getValue()
																		.intValue()));
											}
										}
									}
									informations
											.setListNabAccount(listNabAccount);
								}
							}

						}
					}
				}
			}

			// The status comes from getLast, independent of the scan above: OK and PARTIAL_OK
			// count as succeeded, CANCELLED as cancelled, and everything else as failed.
			if (syncHistoryList.getLast() != null) {
				SyncRetCode lastStatus = syncHistoryList.getLast().Status;
				NabErrors lastSyncStatus;
				switch (lastStatus) {
				case OK:
				case PARTIAL_OK:
					lastSyncStatus = NabErrors.CONTACT_SYNC_STATUS_SUCCEEDED;
					break;
				case CANCELLED:
					lastSyncStatus = NabErrors.CONTACT_SYNC_STATUS_CANCELLED;
					break;
				default:
					lastSyncStatus = NabErrors.CONTACT_SYNC_STATUS_FAILED;
					break;
				}
				informations.setLastSyncStatus(lastSyncStatus);
			}
		}

		// Storage is read even when there is no history; a UserDirectoryException is rethrown as
		// NabException.
		try {
			Storage storage = sdkAccess.getUserDirectory().retrieveStorage(
					getStorageInformations);
			fillStorageInformations(informations, storage);
		} catch (UserDirectoryException e) {
			throw new NabException(e);
		}
		
		new StringBuilder("readContactInformations = ").append(informations);

	}

	void fillStorageInformations(NabSyncInformations informations,
			Storage storage) {
		// A null storage leaves informations untouched.
		if (storage != null) {
			Iterator<Storage.Data> dataIte = storage._datas.iterator();
			Storage.Data contactStorage = null;
			Storage.Data contactStorageNoAccount = null;
			Storage.Data tempData = null;
			// The scan stops once both types are found; if one type repeats before the other
			// appears, the later entry wins.
			while (dataIte.hasNext()) {
				tempData = dataIte.next();
				if (tempData._type == Storage.Type.CONTACT) {
					contactStorage = tempData;
				}
				if (tempData._type == Storage.Type.CONTACT_NO_ACCOUNT) {
					contactStorageNoAccount = tempData;
				}
				if (contactStorage != null && contactStorageNoAccount != null) {
					break;
				}
			}

			if (contactStorage != null) {
				new StringBuilder("setStorageInformations : ")
						.append((int) contactStorage._number);
				informations
						.setTotalServerCount((int) contactStorage._number);
			}

			if (contactStorageNoAccount != null) {
				new StringBuilder("contactStorageNoAccount : ")
						.append((int) contactStorageNoAccount._number);
				informations.setTotalContactCountToRestore(
						(int) contactStorageNoAccount._number);
			}
		}
	}

	private static boolean containsSyncAccount(Account account,
			List<SyncAccount> syncAccountList) {
		// Accounts match on name and type only; display name and flags are ignored, and a null or
		// empty list gives false.
		if (syncAccountList != null && account != null
				&& syncAccountList.size() > 0) {
			for (SyncAccount syncAccount : syncAccountList) {
				if (account.getAccountName().equals(
						syncAccount.getAccountName())
						&& account.getAccountType().equals(
								syncAccount.getAccountType())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean tryToConnect() {

		// started is reset, then set under lock by the service callback, so the result tells
		// whether the connection callback came within the wait.
		started = false;

		try {
			sdkAccess.getSyncLauncher().registerServiceObserver(
					new ServiceObserver() {
						@Override
						public void onServiceConnected() {
							synchronized (lock) {
								started = true;
								lock.notifyAll();
							}

						}
					});

			synchronized (lock) {
				// The wait is 60000 ms.
				long timeout = 60000;
				while (true) {
					try {
						// The wait returns on notify or after 60000 ms, and either way the loop
						// exits. An interrupt resets started and begins a fresh 60 s wait.
						// A service already connected has called back before this wait.
						if (!started) {
							lock.wait(timeout);
						}
						break;
					} catch (InterruptedException e) {
						started = false;
					}
				}
			}
		} catch (Exception e) {
			// Any exception from registering the observer reports false.
			started = false;
		}
		return started;
	}

	@Override
	public void setAllowRoaming(boolean allow) throws NabException {
		try {
			Map<SyncConfigKey, Object> config;
			config = sdkAccess.getSyncLauncher().getSyncParameters();
			// Uses the same read-modify-write of the launcher parameters as setNetWork, storing
			// allow under SYNC_WHILE_ROAMING.
			config.put(SyncConfigKey.SYNC_WHILE_ROAMING, allow);
			sdkAccess.getSyncLauncher().setSyncParameters(config);
		} catch (SyncException e) {
			throw new NabException(e);
		}

	}
}
