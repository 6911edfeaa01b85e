/*
 * Bound service that publishes the account authenticator to Android. onCreate sets the context and
 * log, and onBind returns the authenticator's binder only for the authenticator intent action,
 * returning null for any other action. The authenticator is kept in a static field, so it is built
 * once per process and keeps the service instance that first created it.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.minonia.util.Log;
import com.minonia.util.LogImpl;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class AccountAuthenticatorService extends Service
{

    private static AccountAuthenticatorService$AccountAuthenticatorImpl authenticatorImpl = null;
    Context context;
    Log log;

    @Override
    public IBinder onBind(Intent intent)
    {
        IBinder ret = null;
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
        {
            ret = getAuthenticatorImpl().getIBinder();
        }
        return ret;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        context = this;
        log = new LogImpl();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Synchronized so that concurrent binds cannot build two authenticators; the first call
     * creates it and later calls reuse it.
     */
    private synchronized AccountAuthenticatorService$AccountAuthenticatorImpl getAuthenticatorImpl()
    {
        if (authenticatorImpl == null)
        {
            authenticatorImpl = new AccountAuthenticatorService$AccountAuthenticatorImpl(this, this);
        }
        return authenticatorImpl;
    }
}
