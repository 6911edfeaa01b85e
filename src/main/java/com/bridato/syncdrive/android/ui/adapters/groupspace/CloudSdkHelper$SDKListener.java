package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

/**
 * Callback pair for a storage call; T is the type handed to onSuccess.
 */
public interface CloudSdkHelper$SDKListener<T> {
    void onError(final PDStorageManagerException p0);
    
    void onSuccess(final T p0);
}
