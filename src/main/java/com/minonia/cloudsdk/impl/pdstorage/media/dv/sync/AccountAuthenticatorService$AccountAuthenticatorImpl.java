/*
 * Android account authenticator that the service hands out as a binder. addAccount returns an
 * intent whose action is the host package name plus ".launch", with the authenticator response
 * attached, so the account manager can start that screen. getAccountRemovalAllowed can veto
 * removal based on user data stored on the account. Every other operation returns null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.minonia.util.ObjectArray;
import com.vallevel.sync.client.android.syncadapter.SyncAdapterContactsService;

/**
 * AccountAuthenticatorImpl implements an AbstractAccountAuthenticator as a
 * bound service.
 */
class AccountAuthenticatorService$AccountAuthenticatorImpl extends AbstractAccountAuthenticator
{

    /**
     * Gives access to the service's context field, which addAccount reads for the package name.
     */
    final AccountAuthenticatorService service;
    /**
     * Used to look up the AccountManager when deciding whether removal is allowed.
     */
    private final Context context;

    public AccountAuthenticatorService$AccountAuthenticatorImpl(
            AccountAuthenticatorService accountAuthenticatorService, Context context)
    {
        super(context);
        this.service = accountAuthenticatorService;
        this.context = context;

    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options)
    {
        Bundle intentBundle = new Bundle();
        // Reads service.context, which the service sets in onCreate; the authenticator is created
        // only from onBind, which Android calls after onCreate.
        Intent intent = new Intent(service.context.getPackageName() + ".launch");
        // Carries the response in the intent so the launched screen can report the result back to
        // the account manager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intentBundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return intentBundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
    {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
    {
        return null;
    }

    /**
     * Whether removal is allowed is left to the base class, unless the contacts sync service stored
     * on the account that its removal is not allowed.
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
            throws NetworkErrorException
    {
        Bundle result = super.getAccountRemovalAllowed(response, account);
        // Only the exact string "false" denies removal. Missing user data (null) or any other
        // value keeps the base class answer, and a null base result is returned as is.
        if (result != null && "false".equals(AccountManager.get(context).getUserData(account,
                SyncAdapterContactsService.USERDATA_ALLOW_REMOVAL)))
        {
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        }
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options)
    {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType)
    {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
    {
        new ObjectArray<>((byte) 0);

        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options)
    {
        return null;
    }

}
