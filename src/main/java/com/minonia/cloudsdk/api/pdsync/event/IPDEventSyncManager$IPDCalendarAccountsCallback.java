package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDAccountsCallback;

/**
 * Callback for the list of calendar accounts.
 */
public interface IPDEventSyncManager$IPDCalendarAccountsCallback extends IPDSyncManager$IPDAccountsCallback<IPDEventSyncManager$IPDCalendarAccount>
{
}
