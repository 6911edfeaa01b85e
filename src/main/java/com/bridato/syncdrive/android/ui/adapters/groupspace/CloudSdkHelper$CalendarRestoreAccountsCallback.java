/*
 * Takes the calendar account list found for a calendar restore and either starts a RESTORE sync or
 * posts a result message. If a TYPE_LOCAL lookup returns nothing, it runs a second lookup with
 * TYPE_ALL on a newly fetched calendar sync manager. That lookup is handled by a new instance of
 * this class with the same helper, forceNew and listener. If accounts are found, the restore goes
 * into the first calendar of the first account, and CalendarRestoreSyncCallback passes the sync's
 * events on through CloudSdkHelper.postSyncParameters. A missing account or calendar posts
 * CALENDAR_NOT_AVAILABLE. An exception from synchronize, or an onError call, posts code 11 with
 * status 1.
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
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendar;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendarAccount;
import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendarAccountsCallback;
import com.minonia.cloudsdk.api.pdsync.event.PDEventSyncParameter;
import com.minonia.util.Log;

import java.util.List;

/**
 * Each field is final and set once per lookup. The restore sync callback reads helper and listener
 * through its parent reference.
 */
class CloudSdkHelper$CalendarRestoreAccountsCallback implements IPDEventSyncManager.IPDCalendarAccountsCallback {
    final CloudSdkHelper helper;
    final boolean forceNew;
    /**
     * Holds the filter this lookup was made with. A retry happens only when this is TYPE_LOCAL and
     * the list is empty.
     */
    final EPDAccountFilter inFilter;
    final CloudSdkHelper.SDKListenerSync listener;
    /**
     * The restore runs on the manager that listed the accounts. For the retry, this is the newly
     * fetched manager.
     */
    final IPDEventSyncManager syncManager;

    CloudSdkHelper$CalendarRestoreAccountsCallback(CloudSdkHelper helper, boolean forceNew, IPDEventSyncManager syncManager, CloudSdkHelper.SDKListenerSync listener, EPDAccountFilter inFilter) {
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
            // Only a TYPE_LOCAL lookup retries. The retry uses TYPE_ALL, so a second empty list
            // ends here.
            if (this.inFilter == EPDAccountFilter.TYPE_LOCAL) {
                // No local calendar account: retry with all accounts
                EPDAccountFilter filter = EPDAccountFilter.TYPE_ALL;
                try {
                    // A CloudSDKException from this call or from getAccounts is handled by the
                    // catch below.
                    IPDEventSyncManager pdSyncManager = (IPDEventSyncManager) CloudSDK.getInstance().getPDSyncManager(null, EDataClassKey.CALENDAR);
                    pdSyncManager.getAccounts(filter, true, new CloudSdkHelper$CalendarRestoreAccountsCallback(this.helper, this.forceNew, pdSyncManager, this.listener, filter));
                } catch (CloudSDKException e) {
                    // If the retry cannot start, the result is not available with status 0, not an
                    // error carrying the exception.
                    CloudSdkHelper.postSyncParameters(this.helper, 11, 0, null, null, EPDSyncResultCode.CALENDAR_NOT_AVAILABLE, null, this.listener);
                    new StringBuilder("restore calendar - cannot synchronize ").append(e);
                }
                return;
            }
            CloudSdkHelper.postSyncParameters(this.helper, 11, 0, null, null, EPDSyncResultCode.CALENDAR_NOT_AVAILABLE, null, this.listener);
            return;
        }
        // Restores into the first calendar of the first account. An account without calendars
        // ends as not available.
        if (list.get(0).getCalendars().isEmpty()) {
            CloudSdkHelper.postSyncParameters(this.helper, 11, 0, null, null, EPDSyncResultCode.CALENDAR_NOT_AVAILABLE, null, this.listener);
            return;
        }
        // For example, if account A has calendars c1 and c2 and account B follows, the restore
        // targets c1. Both c2 and B are ignored.
        IPDEventSyncManager.IPDCalendar defaultCalendar = list.get(0).getCalendars().get(0);
        PDEventSyncParameter parameter = new PDEventSyncParameter();
        // The restore sets a calendar id, while the backup sets an account id.
        parameter.setCalendar(defaultCalendar.getId());
        parameter.forceNewSync(this.forceNew);
        try {
            // The sync callback gets this instance so it can reach helper and listener.
            this.syncManager.synchronize(EPDSyncProfile.RESTORE, parameter, new CloudSdkHelper$CalendarRestoreSyncCallback(this));
        } catch (CloudSDKException e) {
            Log log = this.helper.mLog;
            String prefix = CloudSdkHelper.logPrefix;
            new StringBuilder("restore calendar - cannot synchronize ").append(e);
            // The exception is wrapped so the listener gets a PDSyncManagerException, the same
            // type that onError and the sync callback pass on.
            CloudSdkHelper.postSyncParameters(this.helper, 11, 1, null, null, null, new PDSyncManagerException(e), this.listener);
        }
    }

    @Override
    public void onError(PDSyncManagerException e) {
        // A failed lookup posts code 11 with status 1 and the exception. There is no TYPE_ALL
        // retry on this path.
        CloudSdkHelper.postSyncParameters(this.helper, 11, 1, null, null, null, e, this.listener);
    }
}
