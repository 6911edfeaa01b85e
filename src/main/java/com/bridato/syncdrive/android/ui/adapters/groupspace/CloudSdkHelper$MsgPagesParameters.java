/*
 * Pairs a CloudSdkHelper list listener with an IPaginatedList, keeping both and the owning helper
 * in final fields so they travel together as one value.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPaginatedList;

class CloudSdkHelper$MsgPagesParameters {
    public final CloudSdkHelper.SDKListenerList listener;
    public final IPaginatedList paginatedList;
    final CloudSdkHelper helper;
    
    public CloudSdkHelper$MsgPagesParameters(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerList listener, final IPaginatedList paginatedList) {
        this.helper = helper;
        this.listener = listener;
        this.paginatedList = paginatedList;
    }
}
