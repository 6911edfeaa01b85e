package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.NabServiceApi;

/**
 * Makes a new synchronization service for each NabProxy.
 */
public interface NabServiceFactory {

    NabServiceApi createService();
}
