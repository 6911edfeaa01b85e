/*
 * Carries a list listener, an item and its index in one Message obj; the handler's code 21 branch
 * passes the index and arg1 to onRangeChanged.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPDItem;

class CloudSdkHelper$MsgItemParameters
{
    public final int index;
    public final CloudSdkHelper.SDKListenerList listener;
    public final IPDItem item;
    final CloudSdkHelper helper;
    
    public CloudSdkHelper$MsgItemParameters(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerList listener, final IPDItem item, final int index) {
        this.helper = helper;
        this.listener = listener;
        this.item = item;
        this.index = index;
    }
}
