package com.vallevel.tools.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.calendar.CalendarTools;
import com.vallevel.tools.device.DeviceTools;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AccountTools
{
    private static final String TAG = "AccountTools - ";

    /**
     * Only gates one log line in addAccountFromXml.
     */
    private static final boolean LOCAL_DEBUG = true;

    public static final String MCT_PREFS_FILE_NAME = "accountstoolsmctprefsfile";
    public static final String SYNC_PREFS_FILE_NAME = "accountstoolsprefsfile";

    /**
     * Slot keys for list kinds are <kind>_<index> followed by one of these suffixes.
     */
    private static final String PREFS_SUFIX_NAME = "_name";
    private static final String PREFS_SUFIX_TYPE = "_type";

    private static final String PREFS_SUFIX_ISDEFAULT = "_isDefault";
    private static final String PREFS_SUFIX_FORCE_TO_TARGET = "_forceToTarget";
    private static final String PREFS_SUFIX_READONLY = "_readOnly";
    private static final String PREFS_SUFIX_SLAVE = "_slave";
    private static final String PREFS_SUFIX_SELECTED = "_selected";


    /**
     * Single-account kinds keep three fixed keys each: a processed flag, a name and a type.
     */
    private static final String PREFS_LOCAL_ACCOUNT_PROCESSED = "defaccountprocessed";
    private static final String PREFS_LOCAL_ACCOUNT_NAME = "defaccountname";
    private static final String PREFS_LOCAL_ACCOUNT_TYPE = "defaccounttype";

    private static final String PREFS_SINGLE_ACCOUNT_PROCESSED = "singleaccountprocessed";
    private static final String PREFS_SINGLE_ACCOUNT_NAME = "singleaccountname";
    private static final String PREFS_SINGLE_ACCOUNT_TYPE = "singleaccounttype";

    private static final String PREFS_NATIVE_ACCOUNT_PROCESSED = "nativeaccountprocessed";
    private static final String PREFS_NATIVE_ACCOUNT_NAME = "nativeaccountname";
    private static final String PREFS_NATIVE_ACCOUNT_TYPE = "nativeaccounttype";

    /**
     * This method is called in order to get the list of account that should be synced. In addition to
     * list returned by getContactsAccounts this function implements user selection
     *
     * @param context
     * @param prefFileName
     * @param isInForegrond
     * @param accountsFromXml
     * @param typeMode
     * @return
     */
    public static List<ContactAccount> getSyncContactsAccounts(Context context, String prefFileName, boolean isInForegrond, List<ContactAccount> accountsFromXml, ContactAccountParserConfig.AccountMode typeMode)
    {
        // RW_ACCOUNT and SINGLE_ACCOUNT modes read and write the same slots, as set in
        // getAccountInPrefs.
        ContactAccount.AccountInPrefs contactAccountInPrefs = getAccountInPrefs(typeMode);
        List<ContactAccount> synchronizedContactAccounts = new ArrayList<ContactAccount>();
        List<ContactAccount> contactAccountsFromPrefs = loadListContactAccountFromPrefs(context,prefFileName,contactAccountInPrefs);
        // isInForegrond is passed as addEmptyAccount, so the empty account is part of the current
        // list when it is true.
        List<ContactAccount> currentContactAccounts = getContactsAccounts(context, prefFileName, isInForegrond, accountsFromXml, typeMode);
        SharedPreferencesManager prefeManager;
        if ((contactAccountsFromPrefs != null) && (contactAccountsFromPrefs.size()!=0)){
            prefeManager = new SharedPreferencesManager(context,prefFileName);
            int contactAccountIndex = 0;
            int freeIndex = 0;
            for (ContactAccount contactAccount : contactAccountsFromPrefs){
                // The loaded list mirrors slots 0..n-1 in order, because loading stops at the
                // first gap, so contactAccountIndex names the slot of each entry. An account no
                // longer present is marked excluded and its slot keys are removed; the accounts
                // kept are moved down to freeIndex so that no slot is left empty.
                if (!currentContactAccounts.contains(contactAccount)){
                    contactAccount.excluded = true;
                    // Remove from Pref
                    removeSlotFromPrefs(prefeManager, contactAccountInPrefs, contactAccountIndex);
                    // i have to commit now since new data will be add to sharedpreferences manager attributes
                    prefeManager.commit();
                    Log.d(CoreConfig.SYNC_CORE_TAG,TAG+ "getSyncContactsAccounts, remove from pref contactAccount.name " + contactAccount.name + " contactAccount.type " + contactAccount.type);
                 } else {
                    if (freeIndex != contactAccountIndex)
                        moveSlotInPrefs(prefeManager, contactAccountInPrefs, contactAccountIndex, freeIndex);
                    freeIndex++;
                 }
                  contactAccountIndex++;
            }
            // Now i need to check if there are new account adds
            contactAccountIndex = freeIndex-1;
            for (ContactAccount contactAccount : currentContactAccounts){
              // if the contact account are not present i try to insert it
                if (!contactAccountsFromPrefs.contains(contactAccount)) {
                    if (contactAccountsFromPrefs.add(contactAccount)){
                        contactAccountIndex++;
                        prefeManager.putString(contactAccountInPrefs+"_"+contactAccountIndex+PREFS_SUFIX_NAME, contactAccount.name);
                        prefeManager.putString(contactAccountInPrefs+"_"+contactAccountIndex+PREFS_SUFIX_TYPE, contactAccount.type);
                        prefeManager.putBoolean(contactAccountInPrefs+"_"+contactAccountIndex+PREFS_SUFIX_ISDEFAULT,contactAccount.isDefault);
                        prefeManager.putBoolean(contactAccountInPrefs+"_"+contactAccountIndex+PREFS_SUFIX_READONLY, contactAccount.readOnly);
                        prefeManager.putBoolean(contactAccountInPrefs+"_"+contactAccountIndex+PREFS_SUFIX_SLAVE, contactAccount.isSlave());
                        prefeManager.putInt(contactAccountInPrefs+"_"+contactAccountIndex+PREFS_SUFIX_FORCE_TO_TARGET, contactAccount.forcetotarget);
                        // By default, selected is set to true
                        prefeManager.putBoolean(contactAccountInPrefs+"_"+contactAccountIndex+PREFS_SUFIX_SELECTED, true);
                        Log.d(CoreConfig.SYNC_CORE_TAG,TAG+ "getSyncContactsAccounts, save contactAccount.name " + contactAccount.name + " contactAccount.type " + contactAccount.type);
                        prefeManager.commit();
                    }else {
                        Log.e(CoreConfig.SYNC_CORE_TAG,TAG + "getSyncContactsAccounts, failed to add contactAccount.name " + contactAccount.name + " contactAccount.type " + contactAccount.type);
                    }
                }
            }

            // now create the list of contact account that have to be synched

            for (ContactAccount contactAccount : contactAccountsFromPrefs) {

                 if (!contactAccount.excluded) {
                     // Only entries not excluded are returned, as copies, in slot order followed
                     // by the newly appended accounts. excluded comes either from the prefs
                     // (unselected and not slave) or from the removal pass above.
                     synchronizedContactAccounts.add(new ContactAccount(contactAccount));
                 } else {
                     Log.d(CoreConfig.SYNC_CORE_TAG,TAG + "getSyncContactsAccounts, add to remove contactAccount.name " + contactAccount.name + " contactAccount.type " + contactAccount.type);
                 }
             }

            // now the final list would be the sync list from pref file
            currentContactAccounts = synchronizedContactAccounts;
        }else {
            // first time: in multi account mode only the default account is selected
            saveListContactAccountToPrefsEx(context,prefFileName,currentContactAccounts, contactAccountInPrefs,typeMode == ContactAccountParserConfig.AccountMode.MULTI_ACCOUNT);
        }
        // Runs for both branches: entries with an empty type are dropped and the rest get their
        // full data descriptor. In the first-run branch the returned list still holds the accounts
        // that saveListContactAccountToPrefsEx marked excluded.
        retrieveAccountsDataDescriptor(currentContactAccounts);
        return currentContactAccounts;
    }


    private static void moveSlotInPrefs(SharedPreferencesManager prefMgr, ContactAccount.AccountInPrefs kind, int from, int to)
    {
        String fromKey = kind + "_" + from;
        String toKey = kind + "_" + to;
        prefMgr.putString(toKey + PREFS_SUFIX_NAME, prefMgr.getString(fromKey + PREFS_SUFIX_NAME, null));
        prefMgr.putString(toKey + PREFS_SUFIX_TYPE, prefMgr.getString(fromKey + PREFS_SUFIX_TYPE, null));
        prefMgr.putBoolean(toKey + PREFS_SUFIX_ISDEFAULT, prefMgr.getBoolean(fromKey + PREFS_SUFIX_ISDEFAULT, false));
        prefMgr.putBoolean(toKey + PREFS_SUFIX_READONLY, prefMgr.getBoolean(fromKey + PREFS_SUFIX_READONLY, false));
        prefMgr.putBoolean(toKey + PREFS_SUFIX_SLAVE, prefMgr.getBoolean(fromKey + PREFS_SUFIX_SLAVE, false));
        prefMgr.putBoolean(toKey + PREFS_SUFIX_SELECTED, prefMgr.getBoolean(fromKey + PREFS_SUFIX_SELECTED, false));
        prefMgr.putInt(toKey + PREFS_SUFIX_FORCE_TO_TARGET, prefMgr.getInt(fromKey + PREFS_SUFIX_FORCE_TO_TARGET, -1));
        removeSlotFromPrefs(prefMgr, kind, from);
        prefMgr.commit();
    }

    private static void removeSlotFromPrefs(SharedPreferencesManager prefMgr, ContactAccount.AccountInPrefs kind, int index)
    {
        String key = kind + "_" + index;
        prefMgr.remove(key + PREFS_SUFIX_NAME);
        prefMgr.remove(key + PREFS_SUFIX_TYPE);
        prefMgr.remove(key + PREFS_SUFIX_SELECTED);
        prefMgr.remove(key + PREFS_SUFIX_ISDEFAULT);
        prefMgr.remove(key + PREFS_SUFIX_READONLY);
        prefMgr.remove(key + PREFS_SUFIX_SLAVE);
        prefMgr.remove(key + PREFS_SUFIX_FORCE_TO_TARGET);
    }

    public static ContactAccount[] getOrderedAccounts(Context context, String prefFileName)
    {
        List<ContactAccount> list = new ArrayList<ContactAccount>(5);

        // The empty account is always included and no XML accounts are merged. typeMode is only
        // used by the XML merge, so RW_ACCOUNT has no effect here.
        list = getContactsAccounts(context,prefFileName,true,null,ContactAccountParserConfig.AccountMode.RW_ACCOUNT);
        ContactAccount[] array = new ContactAccount[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * This method is called in order to retrieve the list of ordered accounts. Ordered means that the first of list
     * is the one which AR tool will consider to be the MAIN account
     *
     * - First we collect all SYNC adapters accounts
     * - Second add local account if any
     * - Third add empty account if requested
     * - Then sort and add the accounts from XML if any
     *
     *
     * @param context
     * @param prefFileName  used as main access to preference file
     * @param addEmptyAccount: true if the empty account has to be added in the list
     * @param accountsFromXml: the accounts read from the XML, may be null
     * @param typeMode represent an enum which indicates what type of mode the account retriever should use
     *
     * @return
     */
    public static List<ContactAccount> getContactsAccounts(Context context, String prefFileName, boolean addEmptyAccount, List<ContactAccount> accountsFromXml, ContactAccountParserConfig.AccountMode typeMode)
    {
        // Computation of system accounts comes first. In fact, after local has been computed, it is matched with
        // Sync adapter accounts in order to stick to one type if both exist
        List<ContactAccount> list = getContactAccountsFromSystem(context);

        if (list != null){
            for (ContactAccount account : list)
            {
                Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getContactAccounts: system account = " + account.toString());
            }
        }else{
            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getContactAccounts: no system account");
        }

        //
        // Then add default account
        addLocalAccount(context, prefFileName, list);

        //
        // Now add empty account - if any
        //
        if (addEmptyAccount){
            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getContactAccounts: add empty account.");
            // It is inserted at 0 before the sort, so its final position depends on
            // sAccountComparator.
            list.add(0, new ContactAccount(context, "emptyaccountname", "emptyaccounttype", false));
        }

        // Collections.sort is stable, so accounts the comparator ranks as equal keep the order
        // built above: the empty account, then the local account, then the system accounts.
        Collections.sort(list, ContactAccount.sAccountComparator);

        //
        // After sort, add account from XML if any.
        //
        // Accounts from XML are added on top of the list.
        //
        if ((accountsFromXml != null) && (accountsFromXml.size() > 0))
        {
            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getContactAccounts: add accounts from XML.");
            // XML accounts are merged after sorting, so they stay on top in XML order; this call
            // also rewrites list in place.
            addAccountFromXml(context, list, accountsFromXml, true, typeMode, prefFileName);
        }

        if (CoreConfig.DEBUG) Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getContactAccounts: result = " + Arrays.toString(list.toArray()));

        return list;
    }

    /**
     * Called by getContactAccounts. It will first find out if there is a local account or not.
     *
     * - No local account: nothing is added to the list.
     * - Local account: it is put on top of the list and marked as default. A sync adapter account equal to it
     *                  is removed from the list.
     *
     * @param context
     * @param prefFileName
     * @param syncAdapterAccounts
     */
    private static void addLocalAccount(Context context, String prefFileName, List<ContactAccount> syncAdapterAccounts)
    {
        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addLocalAccount");

        //
        // Retrieve local account from prefs. We do this in case "identifyLocalAccount" already called.
        //
        ContactAccount localAccount = loadContactAccountFromPrefs(context, prefFileName, ContactAccount.AccountInPrefs.LOCAL_ACCOUNT);

        //
        // If not, then do it now
        //
        if ((localAccount == null)
        || ((localAccount != null) && localAccount.isEmpty()))
        {
            // Identify local account.
            //
            // It must not be considered as being an error.
            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addLocalAccount: not yet defined, do it now");
            // Identification inserts and deletes a temporary raw contact. When it yields nothing,
            // nothing is saved, so it runs again on the next call.
            localAccount = identifyLocalAccount(context);

            // If local account, overwrite
            if ((localAccount != null) && !localAccount.isEmpty())
            {
                Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "addLocalAccount: LOCAL account = " + localAccount);

                saveContactAccountToPrefs(context, prefFileName, localAccount, ContactAccount.AccountInPrefs.LOCAL_ACCOUNT);
            }
        }

        //:.........................................................................................................
        //: Handle local account
        //:.........................................................................................................
        //
        if ((localAccount != null) && !localAccount.isEmpty()){
            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addLocalAccount: add default account " + localAccount);

            //
            // In order to avoid duplication of the local device account with sync adapter account
            // Check if it is already contained in the sync adapter accounts. And if so, remove it from
            // sync adapter accounts
            //
            for (Iterator<ContactAccount> iter = syncAdapterAccounts.iterator(); iter.hasNext(); )
            {
                ContactAccount a = iter.next();

                // Removal goes through the iterator so the list can change during the loop; only
                // the first equal entry is removed.
                if (a.equals(localAccount))
                {
                    Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addLocalAccount: account already found as SyncAdapter. Move to top.");

                    iter.remove();
                    break;
                }
            }

            //
            // Add local account first
            syncAdapterAccounts.add(0, localAccount);

            //
            // Set isDefault to true
            //
            localAccount.isDefault = true;
        }
        else
        {
            Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "addLocalAccount: no local account.");
        }
    }

    /**
     * This method return all contacts accounts from the system
     *
     * @param context
     *
     * @return list of accounts
     */
    public static List<ContactAccount> getContactAccountsFromSystem(Context context)
    {
        return getAuthorityAccountsFromSystem(context, ContactsContract.AUTHORITY);
    }

    /**
     * This method return all calendar accounts from the system
     *
     * @param context
     *
     * @return list of accounts
     */
    public static List<ContactAccount> getCalendarAccountsFromSystem(Context context)
    {
        return getAuthorityAccountsFromSystem(context, CalendarTools.AUTHORITY);
    }

    /**
     * This method return all accounts from the system, filtered with the specified authority too
     *
     * @param context
     * @param authority
     *
     * @return list of accounts
     */
    private static List<ContactAccount> getAuthorityAccountsFromSystem(Context context, String authority)
    {
        List<ContactAccount> list = new ArrayList<ContactAccount>();

        // Any exception ends the scan and returns the accounts collected so far, possibly none.
        try
        {
            //
            // Get a list of registered account on the device
            //
            Account[] a = AccountManager.get(context).getAccounts();

            //
            // Get all registered sync adapters so as to retrieve their authority
            //
            SyncAdapterType[] t = ContentResolver.getSyncAdapterTypes();

            //
            // Loop on all defined sync adapters and consider those having specified authority
            //
            ArrayList<SyncAdapterType> SCList = new ArrayList<SyncAdapterType>();

            // authority must not be null. Authorities compare ignoring case, while account types
            // below compare exactly.
            for (SyncAdapterType element : t) {
                //
                // Check authority.
                //
                if (!authority.equalsIgnoreCase(element.authority))
                    continue;

                SCList.add(element);
            }

            //
            // Now loop between account and sync adapters
            //
            for (Account element : a)
            {
                // Check matching accounts from sync adapters
                for (SyncAdapterType element2 : SCList)
                {
                    // The first adapter of the account's type decides readOnly. The break adds
                    // each account at most once, even when several adapters share the type.
                    if (element2.accountType.equals(element.type))
                    {
                        // Check if the account can be updated by the user.
                        boolean readOnly = !element2.supportsUploading();

                        list.add(new ContactAccount(context, element.name, element.type, readOnly));
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Exception raised. No accounts.
            Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "getAuthorityAccountsFromSystem: Exception ", e);
        }

        // The result is never null, so callers may add to it.
        return list;
    }

    /**
     * This method returns TRUE if at least one element of the list contains the desired type only and manufacturer
     * only
     *
     * @param list
     * @param type
     * @param manuf
     *
     * @return TRUE if exist
     */
    private static boolean isManufacturerExistForType(List<ContactAccount> list, String type, String manuf)
    {
        // list must not be null; entries with a null type or manufacturer never match.
        for (ContactAccount ca : list)
        {
            if (    (null != ca.getType())
                    &&  ca.getType().equalsIgnoreCase(type)
                    &&  (null != ca._manufacturer)
                    &&  ca._manufacturer.equalsIgnoreCase(manuf))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Look for an account from the same type, based on the type of account and environment.
     * sToFound[0] is set to true only when the returned account has been removed from the system accounts;
     * otherwise the skipped matching account is returned, or null when no account type matches.
     *
     * @param lSystemAccounts
     * @param lXMLAccounts
     * @param ca
     * @param manu
     * @param sToFound
     *
     * @return
     */
    private static final ContactAccount getAndRemoveAccount(
            List<ContactAccount> lSystemAccounts,
            List<ContactAccount> lXMLAccounts,
            ContactAccount ca,
            String manu,
            boolean[] sToFound)
    {
        ContactAccount caLoop = null;
        sToFound[0] = false;

        if (null == lSystemAccounts)
            return caLoop;

        // Only the first system account of a matching type is looked at; every branch below breaks
        // on it, whether it is taken or skipped.
        for (int i = 0; i < lSystemAccounts.size(); i ++)
        {
            // caLoop is reset after a type mismatch, so when no type matches, the method returns
            // null with sToFound[0] false.
            caLoop = lSystemAccounts.get(i);

            // Find a matching account type
            if (caLoop.type.equalsIgnoreCase(ca.getType()))
            {
                //
                // Check if an account has been found matching criteria.
                // Conditions could be:
                //
                // - account type match only
                // - account type & manufacturer match
                //
                // Additional rule: If a "type only" and we found a "type + manufacturer" already matching, skip it.
                //
                if (TextUtils.isEmpty(ca._manufacturer)
                &&  isManufacturerExistForType(lXMLAccounts, ca.type, manu))
                {
                    // A manufacturer-free entry gives way to another XML entry of the same type
                    // that names this device's manufacturer, so that entry claims the account
                    // instead.
                    Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addAccountFromXml: skip account because there is another account where the manufacturer is the same " + ca);
                    // A second account with same type already exist.
                    // Leave without doing anything.
                    break;
                }

                // Lets check if we must discard this one.
                if (!TextUtils.isEmpty(ca._manufacturer) && !ca._manufacturer.equalsIgnoreCase(manu))
                {
                    Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addAccountFromXml: skip account because manufacturer is not the same " + ca);
                    break;
                }
                else
                {
                    // Remove current instance from original list
                    lSystemAccounts.remove(i);
                    // Removing shifts later elements down; the loop breaks right after, so the
                    // shifted index is never reused.
                    sToFound[0] = true;
                    break;
                }
            }
            caLoop = null;
        }

        return caLoop;
    }

    /**
     * An entry without a manufacturer fits every device. With a manufacturer, it fits only that
     * manufacturer (case ignored), and then only the given model when a model is set; an empty
     * model fits every model of that manufacturer.
     */
    private static boolean isAccountForThisDevice(ContactAccount ca, String manu, String mod)
    {
        boolean retcode = true;

        if (!TextUtils.isEmpty(ca._manufacturer))
        {
            if (ca._manufacturer.equalsIgnoreCase(manu)
                    && (TextUtils.isEmpty(ca._model)
                    || ca._model.equalsIgnoreCase(mod)))
            {
                // Account match device manufacturer and (optional) model
                // Do not remove
                Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "isAccountForThisDevice: matches man/mod, " + ca);
            }
            else
                retcode = false;

        }
        else
        {
            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "isAccountForThisDevice: matches no man/mod, " + ca);
        }

        return retcode;
    }

    /**
     * Check the Settings Content Provider for additional information
     */
    private static void addSettingsAccount(Context context, List<ContactAccount> lAccounts)
    {
        if (CoreConfig.TRACE_SQL) SqlTools.traceQuery(TAG, "exist query uri=" + ContactsContract.Settings.CONTENT_URI,
                StackTools.getCaller());

        Cursor c = null;

        try
        {
            // Columns 0 and 1 read below follow this projection order: name, then type.
            c = context.getContentResolver().query(
                    ContactsContract.Settings.CONTENT_URI,
                    new String[]{ContactsContract.Settings.ACCOUNT_NAME, ContactsContract.Settings.ACCOUNT_TYPE},
                    null, // selection with no parameters
                    null, // selection with no parameters
                    null);

            if (null != c)
            {
                Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addSettingsAccount: Contacts settings --> entries = #"
                        + c.getCount());

                if ((c.getCount() > 0) && c.moveToFirst())
                {
                    do
                    {
                        String S_ACCOUNT_NAME = c.getString(0);
                        String S_ACCOUNT_TYPE = c.getString(1);

                        if (S_ACCOUNT_NAME == null)
                            continue;

                        ContactAccount ca = new ContactAccount(context, S_ACCOUNT_NAME, S_ACCOUNT_TYPE);

                        // Duplicates are checked on name and type ignoring case; new entries are
                        // appended to the end of lAccounts.
                        if (addAccountWithNameAndType(lAccounts, ca))
                            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addSettingsAccount: add new account, " + ca);
                    }
                    while (c.moveToNext());
                }
            }
        }
        catch (Exception e)
        {
            Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "checkAccountIsValid: Exception while querying Contacts settings", e);
        }
        finally
        {
            if (c != null)
                c.close();
        }
    }

    /**
     * Merge the accounts defined in an XML file with the system accounts
     *
     * @param context
     * @param accountsFromSystem
     * @param accountsFromXml
     * @param skipExcluded to true if we want to exclude public.xml excluded accounts
     * @param typeMode represent an enum which indicates what type of mode the account retriever should use
     * @param prefFileName
     */
    public static void addAccountFromXml(Context context, List<ContactAccount> accountsFromSystem, List<ContactAccount> accountsFromXml, boolean skipExcluded, ContactAccountParserConfig.AccountMode typeMode, String prefFileName)
    {
        List<ContactAccount> lXml = null;
        String S_MANUFACTURER;
        String S_MODEL;
        boolean bMatchesDevice;

        lXml = new ArrayList<ContactAccount>();

        // Step #1 - check params
        if ((accountsFromSystem != null) && (accountsFromXml != null))
        {
            //
            // Retrieve device manufacturer and model
            S_MANUFACTURER = DeviceTools.normalizeName(DeviceTools.getManufacturer(context));
            S_MODEL = DeviceTools.normalizeName(DeviceTools.getModel());

            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addAccountFromXml: search for manufacturer=" + S_MANUFACTURER + ", model=" + S_MODEL);

            // Contacts settings accounts join the system list only when there are XML accounts to
            // merge.
            if (accountsFromXml.size() > 0)
            {
                // Complete the system accounts with those from the Contacts settings
                addSettingsAccount(context, accountsFromSystem);

                for (ContactAccount elementFromXml : accountsFromXml)
                {
                    if (elementFromXml != null)
                    {
                        // Check if current account is excluded
                        // Skip this account if we are checking for SELECTED accounts only and this one is excluded
                        if (skipExcluded && elementFromXml.excluded)
                        {
                            // An excluded XML account also removes its system counterpart, so it
                            // disappears from the result altogether.
                            removeAccountWithNameAndType(accountsFromSystem, elementFromXml);
                            continue;
                        }

                        // Step #1 - retrieve the elements from XML file
                        // Check if the account should be added if its
                        // definition matches current device.
                        // However, the account CAN be forced to be added.
                        bMatchesDevice = false;

                        // Two types of accounts
                        // Account mentioned as default and those which
                        // has a name.
                        if (TextUtils.isEmpty(elementFromXml.name)
                                || TextUtils.equals(elementFromXml.name, "*"))
                        {
                            //
                            // Lets consider the case of a *default* account.
                            //
                            // - each system defined account having the default type is moved to the XML list
                            // - if a system account is returned but was not removed, the XML account is skipped
                            // - if no system account is returned, the XML account is added only when forced
                            //
                            boolean[] sToFound = new boolean[1];
                            // found is null when the system list holds no account of this type;
                            // otherwise an account comes back, and sToFound[0] tells whether it was
                            // taken. When found is null, the forced branch below decides.
                            ContactAccount found = getAndRemoveAccount(accountsFromSystem, accountsFromXml,
                                    elementFromXml, S_MANUFACTURER, sToFound);

                            if (found != null)
                            {
                                // Each pass restarts the search at index 0 of the shrunken system
                                // list. The loop ends once no account of this type can be taken or
                                // the list runs dry. Each taken account becomes a copy of the XML
                                // entry that carries the system account's name.
                                do
                                {
                                    if (!sToFound[0])
                                    {
                                        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addAccountFromXml: skip account " + found);
                                        break;
                                    }

                                    ContactAccount ca = new ContactAccount(elementFromXml);
                                    ca.name = found.name;

                                    if (LOCAL_DEBUG) Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addAccountFromXml: add account (type matches) " + ca);
                                    addAccountWithNameAndType(lXml, ca);

                                    found = getAndRemoveAccount(accountsFromSystem, accountsFromXml,
                                            elementFromXml, S_MANUFACTURER, sToFound);
                                }
                                while (found != null);
                            }
                            else if ((bMatchesDevice = isAccountForThisDevice(elementFromXml, S_MANUFACTURER, S_MODEL)))
                            {
                                // Additional checking to know if to be considered or not
                                if (elementFromXml.isForceToTarget())
                                {
                                    // Account should be added at any place
                                }
                                else
                                {
                                    bMatchesDevice = false;
                                }
                            }
                        }
                        else if (isAccountForThisDevice(elementFromXml, S_MANUFACTURER, S_MODEL))
                        {
                            if (elementFromXml.isForceToTarget())
                            {
                                // Account should be added at any place
                                bMatchesDevice = true;
                            }
                            else
                            {
                                // Account name has been set
                                // Only taken when it exists in the system accounts
                                for (ContactAccount caSystem : accountsFromSystem)
                                {
                                    // The named account is kept only when an equal system account
                                    // exists. The check uses ContactAccount.equals, not the
                                    // case-insensitive name and type test used by the add and
                                    // remove helpers.
                                    if (elementFromXml.equals(caSystem))
                                    {
                                        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "checkAccountIsValid: account " + caSystem + " already exists.");
                                        bMatchesDevice = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Add account is it is compatible with current device
                        if (bMatchesDevice)
                        {
                            // If account has been set in XML, ensure it is not in system accounts.
                            removeAccountWithNameAndType(accountsFromSystem, elementFromXml);
                            // A copy is stored, so later changes to lXml, such as the read-only
                            // flags, do not reach accountsFromXml.
                            addAccountWithNameAndType(lXml, elementFromXml);
                        }
                    }
                }
            }
            else
            {
                Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "addAccountFromXml: no accounts found in XML.");
            }


            // Add those accounts in synced account list If any
            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addAccountFromXml: # matches from XML = " + lXml.size());

            // The MultiAccount algo is to display only accounts from the XML
            // and allow them as read-only, except the default one.
            if (typeMode == ContactAccountParserConfig.AccountMode.MULTI_ACCOUNT)
            {
                // In multi-account mode every system account is dropped, and only XML matches
                // remain, read-only except the default.
                accountsFromSystem.clear();
                AccountTools.setMultiAccountReadOnly(lXml);
            }

            // Add elements from accountsFromSystem if any
            if (lXml.size() > 0)
            {
                // Keep the system accounts which are not in the XML list
                List<ContactAccount> list2 = new ArrayList<ContactAccount>();
                // list2 keeps the system accounts not already present in lXml, in their current
                // order.
                for (ContactAccount caSystem : accountsFromSystem)
                {
                    if (caSystem != null && !isAccountExist(lXml, caSystem))
                    {
                        list2.add(caSystem);
                    }
                }

                // When list2 is empty, the system list is left as it was, and the XML list is then
                // put in front of it.
                if (!list2.isEmpty())
                {
                    accountsFromSystem.clear();
                    accountsFromSystem.addAll(0, list2);
                }

                // the accounts set from XML come first
                accountsFromSystem.addAll(0, lXml);
            }
        }
    }

    /**
     * check if the given ContactAccount is already exist in the list
     *
     * @param list
     * @param caSystem
     */
    private static boolean isAccountExist(List<ContactAccount> list, ContactAccount caSystem)
    {
        if (caSystem != null)
        {
            for (ContactAccount contactAccount : list)
            {
                if (caSystem.equals(contactAccount))
                {
                    return true;
                }
            }

        }

        return false;
    }


    /**
     * Makes an add verification before adding the account
     *
     * @param accounts
     * @param account
     *
     * @return TRUE if added
     */
    private static boolean addAccountWithNameAndType(List<ContactAccount> accounts, ContactAccount account)
    {
        for (ContactAccount existing : accounts)
        {
            if (existing.name.equalsIgnoreCase(account.name)
            &&  existing.type.equalsIgnoreCase(account.type))
            {
                // Account already
                return false;
            }
        }

        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "addAccountWithNameAndType - adding " + account);
        // A copy is added, never the object passed in.
        accounts.add(new ContactAccount(account));
        return true;
    }

    /**
     * Remove a given account
     *
     * @param accounts
     * @param account
     */
    private static void removeAccountWithNameAndType(List<ContactAccount> accounts, ContactAccount account)
    {
        for (ContactAccount existing : accounts)
        {
            if (existing.name.equalsIgnoreCase(account.name)
            &&  existing.type.equalsIgnoreCase(account.type))
            {
                Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "removeAccountWithNameAndType - remove " + account);
                // Returning right after the removal keeps the for-each from advancing over a
                // modified list, which could throw ConcurrentModificationException. Only the first
                // match is removed.
                accounts.remove(existing);
                return;
            }
        }
    }

    /**
     * Return an id for the account based on its hash code (because we don't hold the id from system)
     *
     * @return
     */
    public static int getAccountLocalId(ContactAccount acc)
    {
        // Two accounts with the same hash code share an id; getClientIdAccount then returns the
        // first of them.
        return acc.hashCode();
    }

    /**
     * For a given clientId, find the account from which that contact comes from
     * @param contactAccounts
     * @param clientId
     * @return
     */
    public static ContactAccount getClientIdAccount(List<ContactAccount> contactAccounts, Long clientId)
    {
        if ((contactAccounts != null) && (contactAccounts.size() > 0))
        {
            for (ContactAccount contactAccount : contactAccounts)
            {
                long contactAccountId = getAccountLocalId(contactAccount);
                Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getClientIdAccount: name=" + contactAccount.name + ", type=" + contactAccount.type + ", clientId=" + contactAccountId + " to be compared with " + clientId);
                // clientId is unboxed here, so a null clientId throws NullPointerException once
                // the list is non-empty.
                if (contactAccountId == clientId)
                {
                    return contactAccount;
                }
            }
        }
        else
        {
            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "getClientIdAccount - empty list ");
        }
        return null;
    }
    
    /**
     * Identify the local account, if any, by inserting a temporary raw contact without account
     *
     * @param context
     * @return the ContactAccount, or null if none could be identified
     */
    public static ContactAccount identifyLocalAccount(Context context)
    {
        ContactAccount ca = null;

        // to prevent crash function is called in try catch
        // in case of query error null is returned.
        try
        {
            ContentValues v = new ContentValues(2);
            // Name and type are left null so the provider decides the account; the query below
            // reads back what it stored.
            v.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
            v.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);

            Uri uri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, v);
            Cursor c = null;

            try
            {
                c = context.getContentResolver().query(uri, new String[]{
                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                    ContactsContract.RawContacts.ACCOUNT_NAME},
                        null, // selection with no parameters
                        null, // selection with no parameters
                        null);

                if (null != c)
                {
                    if (c.moveToFirst())
                    {
                        ca = new ContactAccount(context,
                                c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)),
                                c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)), false);
                    }
                }
            }
            catch (Exception e)
            {
                Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "identifyLocalAccount: exception during identifyLocalAccount query", e);
            }
            finally
            {
                if (c != null)
                    c.close();

                try
                {
                    // The temporary raw contact is deleted even when the query fails. If the
                    // insert gave no uri, both the query and this delete fail and are caught,
                    // leaving ca null.
                    context.getContentResolver().delete(uri, null, null);
                }
                catch (Exception e)
                {
                    // Forget
                    Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "identifyLocalAccount: exception during identifyLocalAccount delete", e);
                }
            }
        }
        catch (Exception e)
        {
            Log.i(CoreConfig.SYNC_CORE_TAG, TAG + "identifyLocalAccount: exception during identifyLocalAccount insert", e);
        }

        if ((ca != null) && !ca.isEmpty())
        {
            //
            // Forbid the use of google accounts
            //
            if (ca.type.equals("com.google"))
            {
                Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "identifyLocalAccount: Google account found. Discard.");
                // Name and type are cleared instead of setting ca to null, so callers still
                // receive an object when a Google account was found.
                ca.name = null;
                ca.type = null;
            }
            else{
                Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "identifyLocalAccount = " + ca);
            }
        }
        else{
            Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "identifyLocalAccount - no account identified.");
        }

        return ca;
    }

    public static void retrieveAccountsDataDescriptor(List<ContactAccount> listofAccountSystem){
        ContactAccount contactAccountSystem;
        // Accounts without type are removed, the others get their full data descriptor
        for (int index=0;index < listofAccountSystem.size();)
        {
            // index advances only when the entry stays, because a removal shifts the next entry
            // into the same position.
            contactAccountSystem = listofAccountSystem.get(index);
            if (!TextUtils.isEmpty(contactAccountSystem.type))
               {
                contactAccountSystem.setFullDataDescriptor();
                index++;
            }
            else{
                // i remove the account with null type .....
                listofAccountSystem.remove(index);
            }
        }
    }

    /**
     * This method loads from the preference files the ContactAccount corresponding to the specified kind
     *
     * @param context
     * @param prefFileName
     * @param kind
     *
     * @return
     */
    public static ContactAccount loadContactAccountFromPrefs(Context context,String prefFileName, ContactAccount.AccountInPrefs kind)
    {
        ContactAccount ca = null;
        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "loadContactAccountFromPrefs, for kind " + kind);
        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context,prefFileName);

        String strProcessed;
        String strName;
        String strType;

        switch (kind)
        {
            case LOCAL_ACCOUNT:
            {
                strProcessed = PREFS_LOCAL_ACCOUNT_PROCESSED;
                strName = PREFS_LOCAL_ACCOUNT_NAME;
                strType = PREFS_LOCAL_ACCOUNT_TYPE;
            }
            break;

            case SINGLE_ACCOUNT:
            {
                strProcessed = PREFS_SINGLE_ACCOUNT_PROCESSED;
                strName = PREFS_SINGLE_ACCOUNT_NAME;
                strType = PREFS_SINGLE_ACCOUNT_TYPE;
            }
            break;

            case NATIVE_ACCOUNT:
            {
                strProcessed = PREFS_NATIVE_ACCOUNT_PROCESSED;
                strName = PREFS_NATIVE_ACCOUNT_NAME;
                strType = PREFS_NATIVE_ACCOUNT_TYPE;
            }
            break;

            default:
            {
                // MULTI_ACCOUNT lands here, since that kind is stored as indexed slots read by
                // loadListContactAccountFromPrefs.
                Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "loadContactAccountFromPrefs: unknown kind " + kind);
                return ca;
            }
        }

        // Returns null until a save has stored the processed flag as true. After that, an account
        // is returned even when no name or type is stored.
        boolean bProcessed = prefMgr.getBoolean(strProcessed, false);

        //
        // If we have a value already
        if (bProcessed)
        {
            String name = prefMgr.getString(strName, null);
            String type = prefMgr.getString(strType, null);
            ca = new ContactAccount(context, name, type, false);
        }

        Log.d(CoreConfig.SYNC_CORE_TAG, new StringBuilder(TAG).append("loadFromPrefs, for kind ").append(kind).append(" = ").append((ca == null) ? "null" : ca.toString()).toString());

        return ca;
    }

    /**
     * This method saves to the preference files the ContactAccount corresponding to the specified kind
     *
     * @param context
     * @param prefFileName
     * @param ca
     * @param kind
     */
    public static void saveContactAccountToPrefs(Context context, String prefFileName, ContactAccount ca, ContactAccount.AccountInPrefs kind)
    {
        Log.d(CoreConfig.SYNC_CORE_TAG, new StringBuilder(TAG).append("saveContactAccountToPrefs, for kind ").append(kind).append(" = ").append((ca == null) ? "null" : ca.toString()).toString());

        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context,prefFileName);

        // Saving null stores processed as false, so loadContactAccountFromPrefs returns null for
        // that kind again.
        boolean val = (ca != null);
        String strName = (ca != null) ? ca.name : null;
        String strType = (ca != null) ? ca.type : null;

        String strProcessed;
        String strSaveName;
        String strSaveType;

        //
        // Prepare clean values
        // Do not consider manufacturer nor model
        switch (kind)
        {
            case LOCAL_ACCOUNT:
            {
                strProcessed = PREFS_LOCAL_ACCOUNT_PROCESSED;
                strSaveName = PREFS_LOCAL_ACCOUNT_NAME;
                strSaveType = PREFS_LOCAL_ACCOUNT_TYPE;
            }
            break;

            case SINGLE_ACCOUNT:
            {
                strProcessed = PREFS_SINGLE_ACCOUNT_PROCESSED;
                strSaveName = PREFS_SINGLE_ACCOUNT_NAME;
                strSaveType = PREFS_SINGLE_ACCOUNT_TYPE;
            }
            break;

            case NATIVE_ACCOUNT:
            {
                strProcessed = PREFS_NATIVE_ACCOUNT_PROCESSED;
                strSaveName = PREFS_NATIVE_ACCOUNT_NAME;
                strSaveType = PREFS_NATIVE_ACCOUNT_TYPE;
            }
            break;

            default:
            {
                // For an unknown kind nothing is written.
                Log.e(CoreConfig.SYNC_CORE_TAG, TAG + "saveContactAccountToPrefs: unknown kind " + kind);
                return;
            }
        }

        //
        // Store values

        // Mention that value has been retrieved once
        prefMgr.putBoolean(strProcessed, val);
        // Save corresponding values
        prefMgr.putString(strSaveName, strName);
        prefMgr.putString(strSaveType, strType);
        prefMgr.commit();
    }


    /**
     * This method loads from the preference files the the list of ContactAccounts corresponding to the specified kind
     *
     * @param context
     * @param prefFileName
     * @param kind
     *
     * @return
     */
    private static List<ContactAccount> loadListContactAccountFromPrefs(Context context, String prefFileName, ContactAccount.AccountInPrefs kind)
    {
        //
        // This prefix will be added to the name and type
        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "loadListContactAccountFromPrefs, for kind " + kind);
        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context,prefFileName);

        List<ContactAccount> result = new ArrayList<ContactAccount>();

        // Slots are read from index 0 upward, and reading stops at the first slot missing its name
        // or type, so a gap hides every later slot. Keys take the form <kind>_<index><suffix>; for
        // example, index 2 gives <kind>_2_name.
        int index = 0;
        String nameAccount = null;
        String valueAccount = null;
        do {
            //
            // Retrieve name using given prefix
            nameAccount = prefMgr.getString(kind + "_" + index + PREFS_SUFIX_NAME, null);
            //
            // If found, check for type Otherwise, all elements have been found as once account type is missing
            if (!TextUtils.isEmpty(nameAccount))
                {
                valueAccount  = prefMgr.getString(kind + "_" +index + PREFS_SUFIX_TYPE, null);
                if (!TextUtils.isEmpty(valueAccount))
                {
                    ContactAccount ca = new ContactAccount(context, nameAccount, valueAccount,false);
                    ca.isDefault = prefMgr.getBoolean(kind + "_" + index + PREFS_SUFIX_ISDEFAULT, false);
                    ca.forcetotarget = prefMgr.getInt(kind + "_" +index + PREFS_SUFIX_FORCE_TO_TARGET, -1);
                    ca.readOnly =  prefMgr.getBoolean(kind + "_" + index + PREFS_SUFIX_READONLY, false);
                    ca.mSlave = prefMgr.getBoolean(kind+ "_"+index+PREFS_SUFIX_SLAVE, false);
                    // retrieve the selected value; a slave account is never excluded
                    ca.excluded = !prefMgr.getBoolean(kind + "_" + index + PREFS_SUFIX_SELECTED, false)
                            && !ca.mSlave;
                    // A slot with no selected key loads as excluded unless it is a slave;
                    // forcetotarget is -1 when none is stored.
                    result.add(ca);
                    Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "loadListContactAccountFromPrefs, for kind " + kind +" = "
                            +kind+", " + ca.toStringEx());
                }
            }
            index++;
        }while (!TextUtils.isEmpty(nameAccount) && !TextUtils.isEmpty(valueAccount));

        return result;
    }

    /**
     * This method checks each stored ContactAccount in the prefs to know if one is defined as the default
     *
     * @param context
     * @param prefFileName
     * @param kind
     *
     * @return
     */
    private static boolean hasDefaultAccountInPrefs(Context context, String prefFileName, ContactAccount.AccountInPrefs kind)
    {
        //
        // This prefix will be added to the name and type
        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "hasDefaultAccountInPrefs, for kind " + kind + ", " + prefFileName);
        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context,prefFileName);

        boolean isDefaultAccountFound = false;
        // Scans slots from 0 and stops at the first default, or at the first slot missing its name
        // or type; slots past a gap are never checked.
        int index = 0;
        String nameAccount = null;
        String typeAccount = null;
        do
        {
            //
            // Retrieve name using given prefix
            nameAccount = prefMgr.getString(kind+ "_"+index+PREFS_SUFIX_NAME, null);
            //
            // If found, check for type Otherwise, all elements have been found as once account name is missing
            if (!TextUtils.isEmpty(nameAccount))
            {
                typeAccount = prefMgr.getString(kind+"_"+index+PREFS_SUFIX_TYPE, null);
                if (!TextUtils.isEmpty(typeAccount))
                {
                    isDefaultAccountFound = prefMgr.getBoolean(kind + "_" + index + PREFS_SUFIX_ISDEFAULT, false);
                }
            }
            index++;
        } while (!isDefaultAccountFound && (!TextUtils.isEmpty(nameAccount)) && (!TextUtils.isEmpty(typeAccount)));

        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "hasDefaultAccountInPrefs for kind " + kind + ", : " + isDefaultAccountFound);
        return isDefaultAccountFound;
    }
    
    /**
     * This method saves to the preference files the the list of ContactAccounts corresponding to the specified kind
     *
     * @param context
     * @param prefFileName
     * @param lCAs
     * @param kind
     * @param onlyDefaultSelected true if only the default account has to be saved as selected
     */
    protected static void saveListContactAccountToPrefsEx(Context context, String prefFileName, List<ContactAccount> lCAs, ContactAccount.AccountInPrefs kind, boolean onlyDefaultSelected)
    {
        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context,prefFileName);

        // A null list clears the whole file. That includes the local, single and native account
        // keys kept in it, not only this kind's slots.
        if (lCAs != null)
        {

            int i;
            int mainIndex;
            String typei;

            // Initialize prefs
            mainIndex = 0;

            // Walks the contiguous slots, found by their type key, and clears every flag while
            // keeping names and types. Slots for accounts absent from lCAs therefore stay stored
            // but unselected. Example: slots 0:A and 1:B with lCAs [B, C] leave A unselected at 0,
            // rewrite B at 1 and append C at 2.
            do{
                typei = prefMgr.getString(kind+"_"+mainIndex+PREFS_SUFIX_TYPE, null);
                if (!TextUtils.isEmpty(typei))
                {
                    // reset the stored values, so that all the accounts
                    // are not selected before the update
                    prefMgr.putBoolean(kind+"_"+mainIndex+PREFS_SUFIX_SELECTED, false);
                    prefMgr.putBoolean(kind+"_"+mainIndex+PREFS_SUFIX_ISDEFAULT, false);
                    prefMgr.putInt(kind+ "_"+mainIndex+PREFS_SUFIX_FORCE_TO_TARGET, -1);
                    prefMgr.putBoolean(kind+ "_"+mainIndex+PREFS_SUFIX_READONLY, false);
                    prefMgr.putBoolean(kind+"_"+mainIndex+PREFS_SUFIX_SLAVE, false);
                    mainIndex++;
                }
            }while (!TextUtils.isEmpty(typei));
            prefMgr.commit();



            for (ContactAccount ca: lCAs)
            {

                //Retrieve if the account has been already recorded
                if (ca != null)
                {
                    // findIndex compares name and type exactly, case included, so a case variant
                    // of a stored account takes a new slot.
                    i = findIndex(kind, mainIndex, ca.name,ca.type, prefMgr);

                    // mainIndex is the next free slot after the existing ones; it only grows here.
                    if (i == -1){
                        i = mainIndex;
                        mainIndex++;
                    }
                    // ok now add also the account property
                    prefMgr.putString(kind+"_"+i+PREFS_SUFIX_NAME, ca.name);
                    prefMgr.putString(kind+ "_"+i+PREFS_SUFIX_TYPE, ca.type);
                    prefMgr.putBoolean(kind+ "_"+i+PREFS_SUFIX_ISDEFAULT, ca.isDefault);
                    prefMgr.putInt(kind + "_" + i + PREFS_SUFIX_FORCE_TO_TARGET, ca.forcetotarget);
                    prefMgr.putBoolean(kind+ "_"+i+PREFS_SUFIX_READONLY, ca.readOnly);
                    prefMgr.putBoolean(kind+"_"+i+PREFS_SUFIX_SLAVE, ca.isSlave());

                    if (onlyDefaultSelected){
                        // excluded is set on the caller's objects, so the list passed in carries
                        // the result back. A slave is stored unselected but is never marked
                        // excluded, matching the rule in loadListContactAccountFromPrefs.
                        if (ca.isDefault)
                            prefMgr.putBoolean(kind + "_" + i + PREFS_SUFIX_SELECTED, true);
                        else{
                            prefMgr.putBoolean(kind + "_" + i + PREFS_SUFIX_SELECTED, false);
                            // that flag is a transient so the ui could use it in order to show
                            // if the account is selected for the sync or not
                            // if is not slave and if the selected flag is not true the contact account
                            // is marked as excluded
                            if (!ca.isSlave())
                                ca.excluded = true;
                        }
                    }else {
                        // every account is saved as selected
                        prefMgr.putBoolean(kind + "_" + i + PREFS_SUFIX_SELECTED, true);
                    }
                    Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "saveListContactAccountToPrefsEx, kind = " +
                            kind+" save contactAccount.name " + ca.name + " contactAccount.type " + ca.type + " in index " + i +
                    ", slave = " + ca.isSlave() + ", excluded = " + ca.excluded);
                }
            }

            prefMgr.commit();
        }
        else
        {
            // If list null, the file is cleared
            prefMgr.clear();
            prefMgr.commit();
        }
    }
    
    /**
     * This method saves to the preference files the the list of ContactAccounts corresponding to the specified kind
     *
     * @param context
     * @param prefFileName
     * @param lCAs
     * @param kind
     */
    public static void saveListContactAccountToPrefs(Context context, String prefFileName, List<ContactAccount> lCAs, ContactAccount.AccountInPrefs kind)
    {
        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "saveListContactAccountToPrefs, for kind " + kind + " = ");
        saveListContactAccountToPrefsEx(context, prefFileName, lCAs, kind, false);
    }

    /**
     * Find if the ContactAccount specified by arguments exists in the preference file,
     * if exist return the item index otherwise return -1
     *
     * @param kind
     * @param mainNumberOfItem
     * @param nameAcc
     * @param typeAcc
     * @param prefMgr
     *
     * @return the index in the list of the requested ContactAccount
     */
    private static int findIndex(ContactAccount.AccountInPrefs kind, int mainNumberOfItem, String nameAcc, String typeAcc, SharedPreferencesManager prefMgr)
    {
        int index = -1;

       // Returns -1 for a null or empty name. Matching is exact and case-sensitive, and typeAcc
       // must not be null once a name is given.
       if ((prefMgr != null) && !TextUtils.isEmpty(nameAcc)){
           int i = 0;
           // The body runs once before the bound is tested, so slot 0 is checked even when
           // mainNumberOfItem is 0.
           do{
               String savedName = prefMgr.getString(kind+"_"+i+PREFS_SUFIX_NAME, "");
               String savedType = prefMgr.getString(kind+ "_"+i+PREFS_SUFIX_TYPE, "");

               Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "findIndex, nameAcc " + savedName + " in index " + i );
               if ((nameAcc.compareTo(savedName) == 0) && (typeAcc.compareTo(savedType) == 0)){
                   index = i;
                   Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "findIndex, found return index " + index );
                   break;
               }
               i++;
           }while (i < mainNumberOfItem);
       }
        return index;
    }
    /**
     * This method clears the given preference file
     *
     * @param context
     * @param prefFileName
     */
    public static void  cleanPrefs(Context context, String prefFileName)
    {
        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "cleanPrefs ");
        SharedPreferencesManager prefMgr = new SharedPreferencesManager(context,prefFileName);
        // Clears every key in the file, list slots and single-account keys alike.
        prefMgr.clear();
        prefMgr.commit();
    }

    /**
     * return the contactAccountInPrefs that correspond to the given typeMode
     *
     * @param typeMode
     */
    private static ContactAccount.AccountInPrefs getAccountInPrefs(ContactAccountParserConfig.AccountMode typeMode)
    {
        ContactAccount.AccountInPrefs contactAccountInPrefs = ContactAccount.AccountInPrefs.MULTI_ACCOUNT;

        switch (typeMode)
        {
        case SINGLE_ACCOUNT:
            contactAccountInPrefs = ContactAccount.AccountInPrefs.SINGLE_ACCOUNT;
            break;

        case MULTI_ACCOUNT:
            contactAccountInPrefs = ContactAccount.AccountInPrefs.MULTI_ACCOUNT;
            break;
        // RW_ACCOUNT shares the SINGLE_ACCOUNT slots, so both modes see the same stored selection.
        case RW_ACCOUNT:
            contactAccountInPrefs = ContactAccount.AccountInPrefs.SINGLE_ACCOUNT;
            break;
        default:
            contactAccountInPrefs = ContactAccount.AccountInPrefs.MULTI_ACCOUNT;
            break;
        }
        return contactAccountInPrefs;
    }

    /**
     * Check each account and if needed set the account as readonly
     */
    private static void setMultiAccountReadOnly(List<ContactAccount> accounts)
    {
        Log.d(CoreConfig.SYNC_CORE_TAG, TAG + "setMultiAccountReadOnly");
        // Overwrites whatever readOnly the account already had: only an account flagged default
        // stays writable.
        if ((accounts != null) && (accounts.size() > 0)){
            for (ContactAccount account : accounts){
                if (account != null){
                    Log.d(CoreConfig.SYNC_CORE_TAG,TAG+ "setMultiAccountReadOnly "+" type "+account.type + " name "+account.name+" readonly "+account.readOnly+" default "+account.isDefault()+" slave "+account.isSlave()+" excluded "+account.excluded);
                    // only the default account stays writable
                    if (!account.isDefault)
                        account.readOnly = true;
                    else
                        account.readOnly = false;
                }
            }
        }
    }
}
