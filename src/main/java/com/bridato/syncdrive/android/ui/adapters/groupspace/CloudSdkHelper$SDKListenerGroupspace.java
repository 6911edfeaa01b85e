package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;

/**
 * Listener whose successful result is a groupspace item.
 */
public interface CloudSdkHelper$SDKListenerGroupspace extends CloudSdkHelper$SDKListener<IPDGroupspaceItem> {
}
