package com.minonia.syncdrive.android.nab.api;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

/**
 * Remote access of the synchronization service: push token, remote accounts and contact activity.
 * Each call ends with the observer's onEnd.
 */
public interface RemoteAccessApi {

    void setPushToken(String token, IOperationObserver observer) throws NabException;

    void getRemoteAccounts(IOperationObserver observer) throws NabException;

    /**
     * The result's data is a map from ENabActivityPeriod to INabActivityPeriod.
     */
    void refreshActivity(IOperationObserver observer) throws NabException;
}
