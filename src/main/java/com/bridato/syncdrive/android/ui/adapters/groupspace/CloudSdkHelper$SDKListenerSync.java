package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;

/**
 * Listener whose success value is a sync result code.
 */
public interface CloudSdkHelper$SDKListenerSync extends CloudSdkHelper$SDKListener<EPDSyncResultCode> {
}
