/*
 * Android service that, on API levels above 14, makes sure a contacts account exists when no
 * writable contacts account is found, and then stops. onCreate sets the inherited sync flags and
 * defers to the superclass, or on older systems disables the component at once. Each start command
 * parses the account configuration and lists the contact accounts; if none is writable it creates
 * the default account and moves account-less raw contacts into it, otherwise it checks whether the
 * default account is already listed. That check and the old-system path both end in
 * disableComponentAndStop, which disables the component unless the default account was found and
 * then stops the service.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.android.syncadapter.ABSyncAdapter;
import com.vallevel.sync.client.android.syncadapter.SyncAdapterContactsService;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.account.ContactAccountParserConfig;

import java.util.List;

/**
 * Service that runs the DEFAULT SyncAdapter to have a default Account on Android devices. <br>
 * It manages only devices with an SDK version above 14; on older devices the component is disabled. <br>
 * 
 */

public class NabDefAccountService extends SyncAdapterContactsService
{

    /**
     * Android creates services by reflection, which needs this public no-argument constructor.
     */
    public NabDefAccountService()
    {
        super();
    }

    @Override
    protected ABSyncAdapter createSyncAdapter(Context pContext, String pStrAuthority)
    {
        // Each call returns a new adapter bound to the given context and authority; its
        // onPerformSync only delegates to ABSyncAdapter.
        return new NabDefAccountService$DefABSyncAdapter(pContext, pStrAuthority);
    }

    @Override
    public void onCreate()
    {
        // Cleared on every API level, before the version check runs.
        _bManageAccountDuringOnCreate = false;
        // The test is strictly greater, so API 14 itself takes the else branch; API 15 passes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // These inherited flags are assigned before super.onCreate(), so they are already in
            // place when the superclass's creation code runs.
            _bSyncAutomatically = false;
            _iSynccable = 1;
            _syncAccountAllowRemoval = false;
            _displayOptionsEnable = false;

            super.onCreate();
        }
        else
        {
            Log.w("NabDefAccountService - ", "onCreate feature not supported on android < 4.0");
            // Passing false disables this component, so the system does not start it again until
            // it is re-enabled, and then stops the service.
            disableComponentAndStop(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent takes the same else branch as an old system and only logs the warning.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && intent != null)
        {
            // Create the default account if no writable account exists.
            String accountFilePath = intent.getStringExtra("paramaccountfilepath");
            // Without the required permissions nothing is created or checked; the command only
            // logs and returns.
            if (UtilsPermission.hasPermissions(_context, UtilsPermission.PERMISSIONS))
            {
                try
                {
                    // The extra is null when absent; the parser receives it together with the XML
                    // resource.
                    ContactAccountParserConfig parser = new ContactAccountParserConfig();
                    if(CoreConfig.DEBUG)
                    {
                        Log.d(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - getAccounts: accountFilePath "+accountFilePath);
                    }
                    parser.loadAndParse(_context, R.xml.firstXmlId, accountFilePath);                               
                    // The list may be null, so each later loop guards against it.
                    List<ContactAccount> a_AccountsList = AccountTools.getContactsAccounts(_context, "accountstoolsprefsfile", false, parser.getContactAccountComponents(), parser.getMode());

                    if(a_AccountsList != null && !a_AccountsList.isEmpty() && CoreConfig.DEBUG)
                    {
                        for(int iIndex = 0; iIndex < a_AccountsList.size(); iIndex++)
                        {
                            Log.d(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - getAccounts getAccountName "+ a_AccountsList.get(iIndex).name +
                                                " getAccountType() "+ a_AccountsList.get(iIndex).type +
                                                " getIsReadWrite() "+ a_AccountsList.get(iIndex).readOnly +
                                                " isSim() "+ a_AccountsList.get(iIndex).isSim() +
                                                " isSlave() "+ a_AccountsList.get(iIndex).isSlave());
                        }
                    }
                    // Stops at the first account whose readOnly is false; for example, a read-only
                    // SIM account followed by a writable one sets the flag at index 1. A null or
                    // empty list leaves it false and leads to account creation.
                    boolean bWritableAccount = false;
                    if(a_AccountsList != null)
                    {
                        for(int iIndex = 0; iIndex < a_AccountsList.size(); iIndex++)
                        {
                            if(!a_AccountsList.get(iIndex).readOnly)
                            {
                                bWritableAccount = true;
                                break;
                            }
                        }
                    }
                    
                    if(bWritableAccount == false)
                    {                       
                        _bSyncAutomatically = false;
                        _iSynccable = 1;
                        _syncAccountAllowRemoval = false;

                        _displayOptionsEnable = false;

                        if(CoreConfig.DEBUG)
                            Log.d(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - handleCommand : createAccount");
                        // createAccount sets _bHasBeenCreated, _accountType and _accountName,
                        // which the following checks read.
                        createAccount();
                        if (_bHasBeenCreated && _accountType != null && _accountName != null)
                        {
                            ContentValues values = new ContentValues(2);
                            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, _accountType);
                            values.put(ContactsContract.RawContacts.ACCOUNT_NAME, _accountName);

                            // The selection matches only raw contacts whose account type and name
                            // are both null and assigns them to the new account; no selection
                            // arguments are needed because the condition has no placeholders.
                            _context.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, values, ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NULL AND "
                                    + ContactsContract.RawContacts.ACCOUNT_NAME + " IS NULL", null);
                        }
                        else if(!_bHasBeenCreated)
                        {
                            // Reached only when creation failed; if creation succeeded but type or
                            // name is null, neither branch runs and nothing is logged.
                            Log.e(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - handleCommand - Default account not created because account type or account name is null.");
                        }
                    }
                    else
                    {
                        // Any writable account means no default account is created; the method
                        // decides only whether the component stays enabled.
                        checkAccountPresence(a_AccountsList);
                    }
                }
                catch (Exception e)
                {
                    // Any exception from parsing, account lookup or the update is logged here, and
                    // the command still returns normally.
                    Log.e(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - handleCommand getInstance exception", e);
                }
            }
            else
            {

                Log.i(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - handleCommand PERMISSIONS_CONTACT not Granted!!");
            }
        }
        else
        {

            Log.w(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - handleCommand feature not supported on android < 4.0");
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start intent arrives.
        return START_NOT_STICKY;
    }
    
    @Override
    public void onServiceStarted()
    {
        super.onServiceStarted();

        // we do this to close api session
        try
        {
            // Closing the API session comes after the superclass work and before stopSelf(), so
            // the session is not left open once the service stops; an ApiException is logged and
            // the stop still follows.
            ApiLauncherFactory.closeInstance(_context, true);
        }
        catch (ApiException e)
        {
            Log.e(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - onClose: exception" + e);
        }

        // class will stop itself 
        stopSelf();
    }

    /**
     * The default account counts as present only when the list and both the account type and name
     * are non-null and some listed account is equal to a ContactAccount built from that name and
     * type.
     */
    private void checkAccountPresence(List<ContactAccount> a_AccountsList)
    {
        boolean bAccountFound = false;
        if(CoreConfig.DEBUG)
            Log.d(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - myStopSelfAndCheckAccountPresence  ");
        if(a_AccountsList != null && _accountType != null && _accountName != null)
        {
            // test if the default account is already here.
            ContactAccount defContactAccount = new ContactAccount(_context, _accountName, _accountType);
            for(int iIndex = 0; iIndex < a_AccountsList.size(); iIndex++)
            {
                // Relies on ContactAccount.equals; the first match ends the loop.
                if(a_AccountsList.get(iIndex).equals(defContactAccount))
                {
                    if(CoreConfig.DEBUG)
                        Log.d(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - myStopSelfAndCheckAccountPresence defContactAccount found "+ _accountName +" type "+ _accountType);
                    bAccountFound = true;
                    break;
                }
            }
        }
        else
        {
            Log.e(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - myStopSelfAndCheckAccountPresence  no a_AccountsList or _accountType ");
        }
        // A found account keeps the component enabled; not found or missing inputs disables it.
        disableComponentAndStop(bAccountFound);
    }
    
    private void disableComponentAndStop(boolean bEnabledComponent)
    {
        if(CoreConfig.DEBUG)
            Log.d(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - myStopSelf bEnabledComponent "+ bEnabledComponent);

        // disable this service component when it should not stay enabled
        if (bEnabledComponent == false)
        {
            if(CoreConfig.DEBUG)
                Log.i(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - myStopSelf setComponentEnabledSetting false "+ this.getPackageName() +" class name "+ this.getClass().getName());
            // DONT_KILL_APP keeps the running process alive while the component is disabled.
            getPackageManager().setComponentEnabledSetting(new ComponentName(this.getPackageName(), this.getClass().getName()), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
        if(CoreConfig.DEBUG)
            Log.d(CoreConfig.SYNC_CORE_TAG, "NabDefAccountService - myStopSelf stopSelf");
        // Both paths stop the service, whether or not the component was disabled.
        this.stopSelf();        
    } 
}
