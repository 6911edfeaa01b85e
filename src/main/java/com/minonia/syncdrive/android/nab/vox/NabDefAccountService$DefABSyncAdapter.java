package com.minonia.syncdrive.android.nab.vox;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.vallevel.sync.client.android.syncadapter.ABSyncAdapter;

/**
 * Implementation of a sync adapter.
 */
public class NabDefAccountService$DefABSyncAdapter extends ABSyncAdapter
{                
    public NabDefAccountService$DefABSyncAdapter(Context pContext, String pStrAuthority)
    {
        super(pContext, pStrAuthority);
    }

    /**
     * A sync that the system asks for on the contacts of this account runs the contacts sync.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
    {
        super.onPerformSync(account, extras, authority, provider, syncResult);
    }
}
