/*
 * Keeps track of which contact accounts the sync engine reads from and writes to, in one of three
 * modes fixed at construction: raw contacts, a single native sync-adapter account, or a default
 * mode driven by an XML account configuration. getContactAccounts rebuilds the shared account list
 * on each call. In native mode it re-resolves the saved sync-adapter account against
 * AccountManager. In default mode it marks a default account and, in single-account mode, narrows
 * the list to one saved account and tells the listener when that choice changed. A server-id index
 * built from BMapping mappings is filled lazily and serves getAccountServerId and
 * getWritableAccount until resetAccountServerIds drops it, and native-mode sync requests go
 * through ContentResolver.
 */
package com.vallevel.service.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.sync.client.engine.engineclient.BMapping;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.account.ContactAccount.AccountInPrefs;
import com.vallevel.tools.account.ContactAccountParserConfig;
import com.vallevel.tools.device.DeviceTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountController {
    /**
     * Only getContactAccounts calls it, in default single-account mode, and clearListener may null
     * it at any time, so every use checks for null first.
     */
    private IAccountsListener listener;

    /**
     * Set once in the constructor. isRawContacts wins over isNativeAccount when both are true.
     */
    private AccountControllerMode mode;
    private Context context;

    // Useful only for MODE_NATIVE
    private ContactAccount syncAdapterAccount;

    // Map key is the ServerId of the account
    private Map<String, ContactAccount> serverIdAccounts;
    /**
     * Keyed by account type rather than server id, and holds only slave accounts that had no
     * server id mapping. It is rebuilt together with serverIdAccounts.
     */
    private Map<String, ContactAccount> slaveAccounts;

    private String prefsKey = null;
    /**
     * Starts as RW_ACCOUNT and keeps that value in MODE_NATIVE, because only the other two modes
     * parse the XML configuration that replaces it.
     */
    private ContactAccountParserConfig.AccountMode accountMode;

    /**
     * Last result of getDefaultAccount; returned again unchanged when accounts is null.
     */
    private ContactAccount singleAccount;

    /**
     * Replaced on every getContactAccounts call. setSingleAccount clears and refills this same
     * list object in place, so any caller holding an earlier returned reference sees the change.
     */
    private List<ContactAccount> accounts;
    /**
     * Configured account entries parsed from XML; assigned only in MODE_RAWCONTACTS and
     * MODE_DEFAULT and left null in MODE_NATIVE.
     */
    private List<ContactAccount> contactAccountComponents;

    public AccountController(Context activity, String prefName, int xml_configuration, String xml_configuration_dir, boolean isRawContacts,
            boolean isNativeAccount, IAccountsListener listener) {
        syncAdapterAccount = null;
        accountMode = ContactAccountParserConfig.AccountMode.RW_ACCOUNT;
        this.context = activity;
        this.listener = listener;
        this.prefsKey = prefName;

        // Builds the first account list at the end, so in default single-account mode the listener
        // passed here can already be called before the constructor returns.
        if (isRawContacts) {
            mode = AccountControllerMode.MODE_RAWCONTACTS;
        } else if (isNativeAccount) {
            mode = AccountControllerMode.MODE_NATIVE;
        } else {
            mode = AccountControllerMode.MODE_DEFAULT;
        }

        // MODE_NATIVE takes the account from preferences and the AccountManager, so it skips the
        // XML configuration entirely.
        switch (mode) {
        case MODE_NATIVE:
            Log.d(CoreConfig.TAG, "AccountController - AccountControllerImpl, mode=" + mode);
            break;
        case MODE_RAWCONTACTS:
        case MODE_DEFAULT:
            ContactAccountParserConfig contactAccountConfig = new ContactAccountParserConfig();
            contactAccountConfig.loadAndParse(this.context, xml_configuration, xml_configuration_dir);
            accountMode = contactAccountConfig.getMode();
            contactAccountComponents = contactAccountConfig.getContactAccountComponents();
            if (mode == AccountControllerMode.MODE_DEFAULT)
                Log.d(CoreConfig.TAG, (new StringBuilder("AccountController - AccountControllerImpl, mode=")).append(mode).append(
                        ", single account = ").append(contactAccountConfig.isSingleAccount()).toString());
            else
                Log.d(CoreConfig.TAG, (new StringBuilder("AccountController - AccountControllerImpl, mode=")).append(mode).toString());
            break;
        }
        // Fills accounts (and syncAdapterAccount in native mode) so getters used right after
        // construction have data.
        getContactAccounts();
    }

    public final void clearListener() {
        listener = null;
    }

    public final AccountControllerMode getMode() {
        return mode;
    }

    /**
     * Always true outside MODE_NATIVE; in native mode the saved account is resolved again first,
     * so an account deleted from the system since the last call makes this false.
     */
    public final boolean checkSyncAdapterAccount() {
        boolean isValidAccount = true;
        if (mode == AccountControllerMode.MODE_NATIVE) {
            getContactAccounts();
            if (syncAdapterAccount == null) {
                isValidAccount = false;
            }
        }
        if (!isValidAccount) {
            Log.w(CoreConfig.TAG, "AccountController - checkSyncAdapterAccount: contact sync account check failed.");
        }
        return isValidAccount;
    }

    /**
     * In MODE_NATIVE the returned URI carries account_name and account_type query parameters that
     * scope the raw contacts to the sync-adapter account. It throws PIMException with code 12 when
     * no such account resolves; other modes get the plain RawContacts URI.
     */
    public final Uri getRawContactUri() throws PIMException {
        Uri rawContactsUri = RawContacts.CONTENT_URI;
        if (mode == AccountControllerMode.MODE_NATIVE) {
            getContactAccounts();
            if (syncAdapterAccount == null) {
                Log.e(CoreConfig.TAG, "AccountController - getRawContactUri: invalid contact sync adapter.");
                throw new PIMException("Invalid contact sync adapter", 12);
            }
            rawContactsUri = rawContactsUri.buildUpon()
                                .appendQueryParameter("account_name", syncAdapterAccount.name)
                                .appendQueryParameter("account_type", syncAdapterAccount.type)
                                .build();
        } else {
            rawContactsUri = RawContacts.CONTENT_URI;
        }
        return rawContactsUri;
    }

    public final List<ContactAccount> getContactAccounts() {
        if (CoreConfig.DEBUG)
            Log.d(CoreConfig.TAG, new StringBuilder("AccountController - getContactAccounts, mode=").append(mode).toString());
        switch (mode) {
        case MODE_NATIVE:
            accounts = loadNativeAccounts();
            break;
        case MODE_RAWCONTACTS:
            // Raw contacts mode routes writes by server id, not by a default account, so every
            // default flag is cleared.
            accounts = AccountTools.getSyncContactsAccounts(context, prefsKey, false, contactAccountComponents, accountMode);
            clearDefaultFlags();
            break;
        case MODE_DEFAULT:
            // The order matters: ensureDefaultAccount first marks a default account so that
            // setSingleAccount can pick it when no single account is saved yet.
            accounts = AccountTools.getSyncContactsAccounts(context, prefsKey, false, contactAccountComponents, accountMode);
            ensureDefaultAccount();
            if (accountMode == ContactAccountParserConfig.AccountMode.SINGLE_ACCOUNT) {
                // setSingleAccount reports a change when no saved single account matched the
                // current list, which also covers the first run when nothing was saved.
                boolean changed = setSingleAccount();
                if (changed && listener != null) {
                    Log.d(CoreConfig.TAG, "AccountController - getContactAccounts: single account has changed. Notify listener.");
                    listener.onSingleAccountChanged();
                }
            }
            break;
        }

        // Logs -1 when the list is null so that case is told apart from an empty list.
        Log.d(CoreConfig.TAG, new StringBuilder("AccountController - getContactAccounts: found accounts #")
                .append(accounts == null ? -1 : accounts.size()).toString());

        if (CoreConfig.DEBUG) {
            if (accounts != null) {
                for (ContactAccount account : accounts) {
                    Log.v(CoreConfig.TAG, "AccountController - getContactAccounts: account = " + account.toStringEx());
                }
            }
        }
        return accounts;
    }

    /**
     * Walks the system contact accounts in order. For each one it finds the configured entries of
     * the same type (case-insensitive) and picks the entry whose manufacturer matches the device,
     * falling back to the first entry with no manufacturer. It returns the first system account
     * whose picked entry is a slave, with mSlave set on the system account object, not on the
     * config entry. Example: on a device from maker X, with entries B(no maker, not slave) and
     * B(maker X, slave), a system account of type B resolves to the slave entry and is returned.
     */
    public final ContactAccount getSlaveContactAccount() {
        ContactAccount contactaccount;
        List<ContactAccount> contactaccounts = AccountTools.getContactAccountsFromSystem(context);
        if (contactaccounts != null) {
            String manufacturer = DeviceTools.getManufacturerName(DeviceTools.getDeviceInfo(context));
            Iterator<ContactAccount> iterator = contactaccounts.iterator();
            String type;
            List<ContactAccount> filteredAccounts;
            ContactAccount currentAccount;
            ContactAccount default_contactAccount;
            // Each pass consumes one system account. The loop ends with null when they run out, or
            // exits once the picked entry exists and is a slave.
            do {
                if (!iterator.hasNext())
                    return null;
                contactaccount = iterator.next();
                type = contactaccount.getType();
                filteredAccounts = new ArrayList<ContactAccount>();
                for (ContactAccount iContactAcc : contactAccountComponents) {
                    if ((iContactAcc.getType() != null && iContactAcc.getType().equalsIgnoreCase(type)))
                        filteredAccounts.add(iContactAcc);
                }

                currentAccount = null;
                if (filteredAccounts.size() > 0) {
                    // Prefer the entry matching the device manufacturer, else the first one without manufacturer
                    default_contactAccount = null;
                    for (ContactAccount contactAccount : filteredAccounts) {
                        // Only the first entry without a manufacturer becomes the fallback. The
                        // continue skips the manufacturer test for it, since it has none to match.
                        if (default_contactAccount == null && TextUtils.isEmpty(contactAccount._manufacturer)) {
                            default_contactAccount = contactAccount;
                            continue;
                        }

                        if (contactAccount._manufacturer != null
                                && contactAccount._manufacturer.equalsIgnoreCase(manufacturer)) {
                            currentAccount = contactAccount;
                            break;
                        }
                    }
                    if (currentAccount == null)
                        currentAccount = default_contactAccount;
                }
                if (currentAccount != null) {
                    Log.d(CoreConfig.TAG,
                            (new StringBuilder("AccountController - getContactAccountFromXml: selected account = ")).append(
                                    currentAccount.toStringEx()).toString());
                }
            } while (currentAccount == null || !currentAccount.isSlave());
            contactaccount.mSlave = true;
            return contactaccount;
        }
        return null;
    }

    // Resolves the sync adapter account saved in prefs against the system accounts
    private List<ContactAccount> loadNativeAccounts() {
        List<ContactAccount> accounts;
        accounts = new ArrayList<ContactAccount>(1);

        try {
            ContactAccount contactAccount = AccountTools.loadContactAccountFromPrefs(context, prefsKey, AccountInPrefs.NATIVE_ACCOUNT);
            String type;
            String name;
            if (contactAccount != null) {
                type = contactAccount.type;
                syncAdapterAccount = contactAccount;
            } else {
                type = null;
                syncAdapterAccount = null;
            }
            name = null;
            if (type != null) {
                Account accounts_google[] = AccountManager.get(context).getAccountsByType(type);
                if (accounts_google.length > 0)
                    name = accounts_google[0].name;
                for (Account account : accounts_google) {
                    if (account.name != null && account.name.equals(contactAccount.name)) {
                        name = account.name;
                        break;
                    }
                }
                if (name == null) {
                    Account accounts_other[] = AccountManager.get(context).getAccounts();
                    int i = 0;
                    for (int size = accounts_other.length; i < size; i++) {
                        Account account = accounts_other[i];
                        if (account.type.equals(type)) {
                            name = account.name;
                            break;
                        }
                    }
                }

                if (syncAdapterAccount == null) {
                    if (name != null) {
                        syncAdapterAccount = new ContactAccount(context, name, type);
                        Log.d(CoreConfig.TAG, "AccountController - getSyncAdapterAccount: account newly created: " + syncAdapterAccount);
                    } else {
                        Log.d(CoreConfig.TAG, "AccountController - getSyncAdapterAccount: still no accounts found.");
                    }
                } else {
                    // The saved type has no account on the device any more, so the adapter account
                    // is dropped and SyncManager is sent an account-updated command to clear its
                    // sync state.
                    if (name == null) {
                        Log.d(CoreConfig.TAG, "AccountController - getSyncAdapterAccount: account has been deleted");
                        syncAdapterAccount = null;
                        Log.w(CoreConfig.TAG, "AccountController - onAccountsUpdated: account deleted, clear sync infos.");
                        DeviceServiceApi.sendCommand(context, "SyncManager", "service.sync.SyncManager.accountupdated");
                    } else {
                        // Rebuilt from the resolved name, which can differ from the saved one.
                        // Example: saved ("a", T) with only ("b", T) on the device gives ("b", T),
                        // while preferences still hold ("a", T).
                        syncAdapterAccount = new ContactAccount(context, name, type);
                        Log.d(CoreConfig.TAG, "AccountController - getSyncAdapterAccount: no change, account still exist: " + syncAdapterAccount);
                    }
                }
                if (syncAdapterAccount != null)
                    accounts.add(syncAdapterAccount);
            } else {
                if (CoreConfig.DEBUG)
                    Log.w(CoreConfig.TAG, "AccountController - getSyncAdapterAccount: account NOT yet defined.");
            }
        } catch (Exception ex) {
            Log.e(CoreConfig.TAG, "AccountController - getSyncAdapterAccount: Exception ", ex);
        }
        return accounts;
    }

    /**
     * Narrows accounts to at most one entry and returns true when the chosen single account
     * differs from the saved one. A saved account still present is kept and marked default, with
     * all others marked excluded, giving false. Otherwise the preference is cleared, and the first
     * account flagged default, or the only account when the list has one, is saved and chosen,
     * giving true. Example: saved S missing, list [A, B(default)] gives A excluded, B saved, list
     * [B], true.
     */
    private boolean setSingleAccount() {
        Log.d(CoreConfig.TAG, "AccountController - setSingleAccount");
        boolean res = false;
        ContactAccount savedSingleAccount = AccountTools.loadContactAccountFromPrefs(context, prefsKey, AccountInPrefs.SINGLE_ACCOUNT);

        // check if saved 'SingleAccount' is still in available accounts
        if (savedSingleAccount != null) {
            ContactAccount accountFound = null;
            for (ContactAccount account : accounts) {
                if (account.equals(savedSingleAccount)) {
                    Log.i(CoreConfig.TAG, "AccountController - setSingleAccount: account still exist = " + savedSingleAccount);
                    // Uses the instance from the fresh list rather than the one loaded from
                    // preferences, so flags set here land on the object callers see.
                    savedSingleAccount = account;
                    savedSingleAccount.isDefault = true;
                    accountFound = account;
                    res = true;
                    break;
                }
            }
            if (accountFound == null) {
                Log.w(CoreConfig.TAG, "AccountController - setSingleAccount: single account in prefs isn't valid anymore = " + savedSingleAccount);
                AccountTools.saveContactAccountToPrefs(context, prefsKey, null, AccountInPrefs.SINGLE_ACCOUNT);
                savedSingleAccount = null;
            }
        }
        // clean list of Account
        for (ContactAccount account : accounts) {
            if (!account.equals(savedSingleAccount)) {
                if (savedSingleAccount == null && account.isDefault) {
                    Log.i(CoreConfig.TAG, "AccountController - setSingleAccount: found new single contact account - " + account);
                    AccountTools.saveContactAccountToPrefs(context, prefsKey, account, AccountInPrefs.SINGLE_ACCOUNT);
                    savedSingleAccount = account;
                } else if (savedSingleAccount == null && accounts.size() == 1) {
                    Log.i(CoreConfig.TAG, "AccountController - setSingleAccount: only 1 account - set as new single contact account - " + account);
                    AccountTools.saveContactAccountToPrefs(context, prefsKey, account, AccountInPrefs.SINGLE_ACCOUNT);
                    savedSingleAccount = account;
                } else {
                    // Any account not chosen is marked excluded, including accounts before the
                    // chosen one in list order.
                    account.excluded = true;
                }
            }
        }

        accounts.clear();
        if (savedSingleAccount != null) {
            accounts.add(savedSingleAccount);
        } else {
            Log.e(CoreConfig.TAG, "AccountController - setSingleAccount: no default account found whereas SingleAccount is set");
        }

        // res is true only when the saved account was still present, so the inverse means the
        // single account changed.
        return !res;
    }

    private void clearDefaultFlags() {
        if (this.accounts != null && accounts.size() > 0) {
            Iterator iterator = accounts.iterator();
            while (iterator.hasNext())
                ((ContactAccount) iterator.next()).isDefault = false;
        }
    }

    /**
     * Keeps an existing default that is not excluded. Otherwise it marks the first non-excluded
     * account as default. No flags are cleared, so an excluded account can still carry isDefault.
     * An empty or null list is left alone.
     */
    private void ensureDefaultAccount() {
        if (accounts != null && accounts.size() > 0) {
            boolean defaultAccountFound = false;
            Iterator itAccount = accounts.iterator();
            while (itAccount.hasNext()) {
                ContactAccount account = (ContactAccount) itAccount.next();
                if (account.isDefault && !account.excluded) {
                    defaultAccountFound = true;
                    break;
                }
            }

            if (!defaultAccountFound) {
                for (Iterator<ContactAccount> iterator1 = accounts.iterator(); iterator1.hasNext();) {
                    ContactAccount account = iterator1.next();
                    if (!account.excluded) {
                        account.isDefault = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Calls getContactAccounts, so it can also notify the listener. Accounts mapping to the same
     * server id, or slave accounts of the same type, overwrite earlier ones, and the last one in
     * list order wins.
     */
    private final void preloadAccountServerIds() {
        Log.d(CoreConfig.TAG, "AccountController - preloadAccountServerIds");
        List<ContactAccount> accounts = getContactAccounts();
        serverIdAccounts = new HashMap<String, ContactAccount>(accounts.size());
        slaveAccounts = new HashMap<String, ContactAccount>(accounts.size());
        Map<String, String> mappings = BMapping.loadMappings(context, 1);

        // Index the accounts by server id; slave accounts without one by type
        for (ContactAccount account : accounts) {
            // The mapping key is the account's local id cast to long and written in decimal, e.g.
            // local id 42 looks up "42".
            String serverId = mappings.get(String.valueOf((long) AccountTools.getAccountLocalId(account)));

            Log.d(CoreConfig.TAG, "AccountController - preloadAccountServerIds: name=" + account.name + ", type=" + account.type
                    + ", serverId=" + serverId);
            if (serverId != null) {
                serverIdAccounts.put(serverId, account);
            } else if (account.isSlave()) {
                slaveAccounts.put(account.getType(), account);
            }
        }
    }

    /**
     * Only serverIdAccounts is dropped. Because the next lookup checks that field, it rebuilds
     * slaveAccounts as well.
     */
    public final void resetAccountServerIds() {
        Log.d(CoreConfig.TAG, "AccountController - resetAccountServerIds");
        serverIdAccounts = null;
    }

    /**
     * Searches the server-id index linearly for an exact, case-sensitive match on both name and
     * type; a null name or type never matches. When nothing matches and a slave account of that
     * type was indexed, it answers "0".
     */
    public final String getAccountServerId(String name, String type) {
        if (serverIdAccounts == null) {
            Log.d(CoreConfig.TAG, "AccountController - getAccountServerId: regenerate the list.");
            preloadAccountServerIds();
        }
        String serverId = null;
        if (serverIdAccounts != null) {
            for (Map.Entry<String, ContactAccount> entry : serverIdAccounts.entrySet()) {
                if (entry != null) {
                    String key = entry.getKey();
                    ContactAccount account = entry.getValue();

                    if (account.name != null && account.type != null && account.name.equals(name) && account.type.equals(type)) {
                        serverId = key;
                        break;
                    }
                }
            }
        }
        if (serverId == null) {
            if (slaveAccounts != null) {
                ContactAccount slaveAccount = slaveAccounts.get(type);
                if (slaveAccount != null)
                    serverId = "0";
            }
        }
        return serverId;
    }

    /**
     * MODE_NATIVE returns the sync-adapter account, which may be null. MODE_DEFAULT returns
     * getDefaultAccount(). MODE_RAWCONTACTS needs a known server id whose account is writable, and
     * throws PIMException code 12 otherwise. sneakyThrow lets that checked exception leave this
     * method without a throws clause.
     */
    public final ContactAccount getWritableAccount(String a_AccountServerId) {
        try {
            ContactAccount compuAccount = null;
            Log.d(CoreConfig.TAG, "AccountController - getWritableAccount, mode=" + mode);

            switch (mode) {
            case MODE_NATIVE:
                compuAccount = syncAdapterAccount;
                break;
            case MODE_RAWCONTACTS:
                if (a_AccountServerId == null)
                    throw new PIMException("Contact has no sync account server ID", 12);

                Log.d(CoreConfig.TAG, "AccountController - getServerIdAccount - Server Id = " + a_AccountServerId);

                if (serverIdAccounts == null) {
                    Log.d(CoreConfig.TAG, "AccountController - getServerIdAccount - Preloading Map of AccountServerId...");
                    preloadAccountServerIds();
                }

                if (serverIdAccounts != null) {
                    Log.d(CoreConfig.TAG, "AccountController - getServerIdAccount - Mapof AccountServerId loaded.");
                    compuAccount = serverIdAccounts.get(a_AccountServerId);
                } else {
                    Log.d(CoreConfig.TAG, "AccountController - getServerIdAccount - Map of AccountServerId is null.");
                }
                if (compuAccount == null)
                    throw new PIMException("Contact has unknown sync account server ID", 12);
                if (compuAccount.readOnly)
                    throw new PIMException("Contact Account is read only, so Contact has incorrect sync account server ID", 12);
                break;
            case MODE_DEFAULT:
                compuAccount = getDefaultAccount();
                break;
            }
            return compuAccount;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only MODE_NATIVE has a sync-adapter account; the cached value is returned without resolving
     * it again.
     */
    public final ContactAccount getAdapterSyncAccount() {
        Log.d(CoreConfig.TAG, "AccountController - getAdapterSyncAccount");
        switch (mode) {
        case MODE_NATIVE:
            return syncAdapterAccount;

        case MODE_RAWCONTACTS:
        case MODE_DEFAULT:
            return null;
        }
        return null;
    }

    public final ContactAccount getDefaultAccount() {
        // The first account that is not excluded and is either default or force-to-target gets
        // cached. It is looked up again in the current list on each call.
        if (accounts != null) {
            // Reset before the scan so that, when nothing qualifies, the result is null rather
            // than the previous account.
            singleAccount = null;
            Iterator<ContactAccount> iterator = accounts.iterator();
            while (iterator.hasNext()) {
                ContactAccount account = iterator.next();
                if ((account.isDefault && !account.excluded) || (account.isForceToTarget() && !account.excluded)) {
                    singleAccount = account;
                    break;
                }
            }
        }
        return singleAccount;
    }

    /**
     * Reads the excluded flag on the configured components from XML, not on the current account
     * list.
     */
    public final List<ContactAccount> getExcludedAccounts() {
        List<ContactAccount> result = new ArrayList<ContactAccount>();
        Iterator<ContactAccount> it = contactAccountComponents.iterator();
        while (it.hasNext()) {
            ContactAccount contactAccount = it.next();
            if (contactAccount.excluded)
                result.add(contactAccount);
        }
        return result;
    }

    /**
     * Only acts when a_ServerSideType is 2 and the mode is MODE_NATIVE. isSyncOnContactAccount
     * sets automatic sync and bSync sets whether the account is syncable.
     */
    public final void enableAutoSync(boolean isSyncOnContactAccount, boolean bSync, int a_ServerSideType) {
        Log.d(CoreConfig.TAG, new StringBuilder("AccountController - enableAutoSync, mode=").append(mode).toString());
        if (a_ServerSideType == 2 && mode == AccountControllerMode.MODE_NATIVE) {
            getContactAccounts();
            if (syncAdapterAccount == null) {
                Log.w(CoreConfig.TAG, "AccountController - enableAutoSync: no sync adapter account.");
            } else {
                syncAdapterAccount.enableAutoSync(isSyncOnContactAccount);
                syncAdapterAccount.enableSyncable(bSync);
            }
        }
    }

    /**
     * Uses the cached sync-adapter account without resolving it again, and reports false when
     * there is none.
     */
    public final boolean isAutoSyncEnabled() {
        boolean bRet = false;
        if (syncAdapterAccount != null) {
            bRet = syncAdapterAccount.autoSyncEnabled();
        }
        Log.d(CoreConfig.TAG, "AccountController - autoSyncEnabled bRet " + bRet);
        return bRet;
    }

    /**
     * Only writes preferences; the account list changes on the next getContactAccounts call.
     * MODE_NATIVE needs exactly one non-null account. The other modes store the whole list, and a
     * null or empty list returns false without saving.
     */
    public final boolean setContactAccounts(List<ContactAccount> listAccount) {
        boolean bRet = false;
        if (listAccount != null && listAccount.size() > 0) {
            switch (mode) {
            case MODE_NATIVE:
                if (listAccount.size() > 1 || listAccount.get(0) == null) {
                    Log.e(CoreConfig.TAG, "AccountController - setContactAccounts MODE_NATIVE invalid parameters ");
                } else {
                    AccountTools.saveContactAccountToPrefs(context, prefsKey, listAccount.get(0), AccountInPrefs.NATIVE_ACCOUNT);
                    Log.d(CoreConfig.TAG, "AccountController - setContactAccounts: " + listAccount.get(0));
                    bRet = true;
                }
                break;
            case MODE_RAWCONTACTS:
                AccountTools.saveListContactAccountToPrefs(context, prefsKey, listAccount, AccountInPrefs.MULTI_ACCOUNT);
                Log.w(CoreConfig.TAG, "AccountController - setContactAccounts MODE_RAWCONTACTS");
                bRet = true;
                break;
            case MODE_DEFAULT:
                AccountTools.saveListContactAccountToPrefs(context, prefsKey, listAccount, AccountInPrefs.MULTI_ACCOUNT);
                Log.w(CoreConfig.TAG, "AccountController - setContactAccounts MODE_DEFAULT");
                bRet = true;
                break;
            }
        }
        Log.d(CoreConfig.TAG, "AccountController - setContactAccounts bRet " + bRet);
        return bRet;
    }

    public final void clearPrefs() {
        AccountTools.cleanPrefs(context, prefsKey);
    }

    /**
     * Returns false when there is no sync-adapter account (always the case outside MODE_NATIVE) or
     * when a sync for this authority is already running. The wait result is not used, so a
     * requested sync gives true.
     */
    public final boolean requestSync(String sAuthority, boolean bWaitForSync) {
        boolean bRet = true;
        Bundle extras = new Bundle();
        extras.putBoolean("exmpty_sync", true);
        extras.putBoolean("force", true);
        extras.putBoolean("expedited", true);

        ContactAccount syncContactAccount = getAdapterSyncAccount();
        if (syncContactAccount != null) {
            Log.d(CoreConfig.TAG, "AccountController - requestSync - sAuthority " + sAuthority + "start requestSync PARAM_EMPTY_SYNC");

            Account account = new Account(syncContactAccount.name, syncContactAccount.type);
            if (!ContentResolver.isSyncActive(account, sAuthority)) {
                if (CoreConfig.DEBUG)
                    Log.d(CoreConfig.TAG, "AccountController - requestSync - requestSync for " + sAuthority);
                ContentResolver.requestSync(account, sAuthority, extras);
                // Gives the sync machinery a chance to register the request before any polling
                // starts.
                Thread.yield();
                if (bWaitForSync)
                    waitRequestSync(account, sAuthority, true);
            } else
                bRet = false;
        } else {
            Log.e(CoreConfig.TAG, "AccountController - requestSync - invalid syncContactAccount.");
            bRet = false;
        }
        return bRet;
    }

    /**
     * Polls every 250 ms until the sync reports active, or until a sync once seen pending is
     * neither pending nor active. An interrupted sleep is logged, the interrupt flag is restored
     * and false is returned. a_CheckStarted only appears in the log line.
     */
    private static boolean waitRequestSync(Account account, String a_Authority, boolean a_CheckStarted) {
        Log.v(CoreConfig.TAG, (new StringBuilder("AccountController - waitRequestSync - a_CheckStarted ")).append(a_CheckStarted).toString());
        boolean seenPending = false;
        // There is no timeout, so the calling thread is held until one of the exits is reached.
        do {
            if (ContentResolver.isSyncActive(account, a_Authority))
                return true;
            if (ContentResolver.isSyncPending(account, a_Authority))
                seenPending = true;
            else if (seenPending)
                return true;
            try {
                Thread.sleep(250L);
            } catch (InterruptedException ex) {
                Log.e(CoreConfig.TAG, "AccountController - waitRequestSync ", ex);
                Thread.currentThread().interrupt();
                return false;
            }
        } while (true);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is rethrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...) and
        // satisfy the compiler.
        throw (T) thrown;
    }
}
