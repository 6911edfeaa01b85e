/*
 * Carries one generic result in final fields set at construction: a typed SDKListener, a value of
 * type T, a storage exception and the owning helper.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

class CloudSdkHelper$MsgParameters<T> {
    public final PDStorageManagerException exception;
    public final CloudSdkHelper.SDKListener<T> listener;
    public final T value;
    final CloudSdkHelper helper;
    
    public CloudSdkHelper$MsgParameters(final CloudSdkHelper helper, final CloudSdkHelper.SDKListener<T> listener, final T value, final PDStorageManagerException exception) {
        this.helper = helper;
        this.listener = listener;
        this.value = value;
        this.exception = exception;
    }
}
