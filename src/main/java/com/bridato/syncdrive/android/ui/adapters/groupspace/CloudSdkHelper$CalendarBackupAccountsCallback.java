/*
 * Takes the calendar account list found for a calendar backup and either starts the backup or
 * posts a result message. If the list is empty and the lookup used TYPE_LOCAL, it fetches a new
 * calendar sync manager and asks it for TYPE_ALL accounts. That second lookup is handled by a new
 * instance of this class with the same helper, forceNew and listener. If accounts are found, it
 * backs up the first one with the BACKUP profile, and CalendarBackupSyncCallback passes that
 * sync's events to the listener through CloudSdkHelper.postSyncParameters.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.pdsync.EPDAccountFilter;
import com.minonia.cloudsdk.api.pdsync.EPDSyncProfile;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendarAccount;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendarAccountsCallback;
import com.minonia.cloudsdk.api.pdsync.event.PDEventSyncParameter;
import com.minonia.util.Log;

import java.util.List;

/**
 * Each field is final and set once per lookup. The sync callback reads helper and listener back
 * through its parent reference.
 */
class CloudSdkHelper$CalendarBackupAccountsCallback implements IPDEventSyncManager.IPDCalendarAccountsCallback {
    final CloudSdkHelper helper;
    /**
     * Passed unchanged to the retry and to PDEventSyncParameter.forceNewSync.
     */
    final boolean forceNew;
    /**
     * Holds the filter this lookup was made with. Only this value decides whether an empty list
     * leads to a retry.
     */
    final EPDAccountFilter inFilter;
    final CloudSdkHelper.SDKListenerSync listener;
    /**
     * The backup runs on the manager that listed the accounts. For the retry, this is the newly
     * fetched manager.
     */
    final IPDEventSyncManager syncManager;

    CloudSdkHelper$CalendarBackupAccountsCallback(CloudSdkHelper helper, boolean forceNew, IPDEventSyncManager syncManager, CloudSdkHelper.SDKListenerSync listener, EPDAccountFilter inFilter) {
        this.helper = helper;
        this.forceNew = forceNew;
        this.syncManager = syncManager;
        this.listener = listener;
        this.inFilter = inFilter;
    }

    @Override
    public void onEnd(List<IPDEventSyncManager.IPDCalendarAccount> list) {
        if (list == null || list.isEmpty()) {
            // CALENDAR_NOT_AVAILABLE goes out only when no fallback runs or the fallback cannot
            // start, so the retry's result is the only end message the listener gets.
            // Only a TYPE_LOCAL lookup retries. The retry is built with TYPE_ALL, so a second
            // empty list stops here and cannot loop.
            if (this.inFilter == EPDAccountFilter.TYPE_LOCAL) {
                // No local calendar account: retry with all accounts
                EPDAccountFilter filter = EPDAccountFilter.TYPE_ALL;
                try {
                    // Both this call and getAccounts can throw CloudSDKException, and both cases
                    // go to the catch below.
                    IPDEventSyncManager pdSyncManager = (IPDEventSyncManager) CloudSDK.getInstance().getPDSyncManager(null, EDataClassKey.CALENDAR);
                    pdSyncManager.getAccounts(filter, true, new CloudSdkHelper$CalendarBackupAccountsCallback(this.helper, this.forceNew, pdSyncManager, this.listener, filter));
                } catch (CloudSDKException e) {
                    // If the retry cannot start, the listener gets CALENDAR_NOT_AVAILABLE.
                    CloudSdkHelper.postSyncParameters(this.helper, 11, 0, null, null, EPDSyncResultCode.CALENDAR_NOT_AVAILABLE, null, this.listener);
                    new StringBuilder("restore - cannot synchronize ").append(e);
                }
                return;
            }
            CloudSdkHelper.postSyncParameters(this.helper, 11, 0, null, null, EPDSyncResultCode.CALENDAR_NOT_AVAILABLE, null, this.listener);
            return;
        }
        PDEventSyncParameter parameter = new PDEventSyncParameter();
        // Only the first account is backed up. For example, a list of two accounts, A then B,
        // backs up A's id and ignores B.
        parameter.setAccount(list.get(0).getId());
        parameter.forceNewSync(this.forceNew);
        try {
            // The sync callback gets this instance so it can reach helper and listener.
            this.syncManager.synchronize(EPDSyncProfile.BACKUP, parameter, new CloudSdkHelper$CalendarBackupSyncCallback(this));
        } catch (CloudSDKException e) {
            Log log = this.helper.mLog;
            String prefix = CloudSdkHelper.logPrefix;
            new StringBuilder("backup calendar - cannot synchronize ").append(e);
            // The CloudSDKException is wrapped so the listener gets a PDSyncManagerException, the
            // same type that onError passes on.
            CloudSdkHelper.postSyncParameters(this.helper, 11, 1, null, null, null, new PDSyncManagerException(e), this.listener);
        }
    }

    @Override
    public void onError(PDSyncManagerException e) {
        // A failed lookup posts code 11 with status 1 and the exception. It does not retry, even
        // under TYPE_LOCAL.
        CloudSdkHelper.postSyncParameters(this.helper, 11, 1, null, null, null, e, this.listener);
    }
}
