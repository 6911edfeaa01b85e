/*
 * Bundles a file item with an SDKListenerFile so both can travel in one Message obj, with the
 * helper reference stored alongside.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;

class CloudSdkHelper$MsgFileParameters
{
    public final CloudSdkHelper.SDKListenerFile listener;
    public final IPDFileItem file;
    final CloudSdkHelper helper;
    
    public CloudSdkHelper$MsgFileParameters(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerFile listener, final IPDFileItem file) {
        this.helper = helper;
        this.listener = listener;
        this.file = file;
    }
}
