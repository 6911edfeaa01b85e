/*
 * Manages one Android sync account whose name and type come from string resources: it checks
 * whether an account of that type exists, creates one with contacts sync switched on, and asks the
 * sync framework to run this package's vault sync authority. requestSync first blocks until any
 * running sync on that authority ends, then queues a forced, expedited sync and can block again
 * until it starts.
 */
package com.minonia.cloudsdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.minonia.android.cloudsdk.R;
import com.minonia.util.Log;

public class AccountUtils {
    private final Context context;
    private final Log log;

    public AccountUtils(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    public final boolean hasAccount() {
        boolean result = false;
        // Any exception from the lookup is reported as no account.
        try {

            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType(context.getResources() .getString(R.string.account_type));
            if (accounts.length > 0) {
                result = true;
            }

        } catch (Exception e) {
            result = false;
        }
        return result;

    }

    // Returns true only when a new account has been added
    public final boolean setUpAccount() {
        boolean result;
        try {

            if (!hasAccount()) {
                Account newAccount = buildAccount();
                AccountManager accountManager = AccountManager.get(context);
                // No password or extras are stored; a false result, as when the account already
                // exists, changes no sync settings.
                if (accountManager.addAccountExplicitly(newAccount, null, null)) {
                    result = true;
                    // The sync settings go to a new Account built from the same two resources,
                    // which equals newAccount.
                    Account account = new Account(context.getResources() .getString(R.string.account_name), context .getResources().getString(R.string.account_type));
                    ContentResolver.setIsSyncable(account,"com.android.contacts", 1);
                    ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
                } else result = false;
            } else result = false;

        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public final boolean requestSync(Bundle bundle, boolean wait) {
        boolean result;
        // A package named p gives the authority p.cloudsdk.vault.sync.
        String authority = this.context.getPackageName() + ".cloudsdk.vault.sync";

        // A null bundle is replaced; a given bundle is changed in place, so the caller sees the
        // two flags added.
        if(bundle == null){
            bundle = new Bundle();
        }
        // These keys match ContentResolver.SYNC_EXTRAS_FORCE and SYNC_EXTRAS_EXPEDITED.
        bundle.putBoolean("force",true);
        bundle.putBoolean("expedited", true);

        Account account = buildAccount();
        // Blocks, with no time limit, until a sync already running on this authority has stopped.
        waitForSync(account, authority, false);
        // If a sync is active again after that wait, no request is made and false is returned.
        if (!ContentResolver.isSyncActive(account, authority)) {
            ContentResolver.requestSync(account, authority, bundle);
            result = true;
            Thread.yield();
            if(wait){
                // Returns once the sync is active or no longer pending; it does not wait for the
                // sync to finish.
                waitForSync(account, authority, true);
            }
        }else{
            result=false;
        }
        return result;
    }

    /**
     * Polls every 250 ms with no time limit. With tillActive it waits while a sync is pending and not yet active;
     * otherwise it waits for the running one to stop. Interruptions are swallowed and the loop
     * continues. Always returns true.
     */
    private boolean waitForSync(Account account, String authority, boolean tillActive) {
        while ( tillActive ? (!ContentResolver.isSyncActive(account, authority) && ContentResolver.isSyncPending(account, authority)) : ContentResolver.isSyncActive(account, authority)) {
            // poll until the sync state changes
            try {
                Thread.sleep(250);
            } catch (Exception e) { }
        }
        return true;
    }

    private Account buildAccount() {
        return new Account(context.getResources() .getString(R.string.account_name), context.getResources().getString(R.string.account_type ));
    }

}
