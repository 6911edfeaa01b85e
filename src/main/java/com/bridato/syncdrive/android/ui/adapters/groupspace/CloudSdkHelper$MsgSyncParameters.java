/*
 * Groups what one sync callback carries in final fields: the listener, the affected item, its
 * progress info, a result code, a sync exception and the owning helper.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;

class CloudSdkHelper$MsgSyncParameters {
    public final PDSyncManagerException exception;
    public final IPDItem item;
    public final CloudSdkHelper.SDKListenerSync listener;
    public final IPDSyncProgressInfo progressInfo;
    public final EPDSyncResultCode resultCode;
    final CloudSdkHelper helper;
    
    /**
     * Stores every argument as given with no checks, so any of them, including the exception, may
     * be null.
     */
    public CloudSdkHelper$MsgSyncParameters(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerSync listener, final IPDItem item, final IPDSyncProgressInfo progressInfo, final EPDSyncResultCode resultCode, final PDSyncManagerException exception) {
        this.helper = helper;
        this.listener = listener;
        this.item = item;
        this.progressInfo = progressInfo;
        this.resultCode = resultCode;
        this.exception = exception;
    }
}
