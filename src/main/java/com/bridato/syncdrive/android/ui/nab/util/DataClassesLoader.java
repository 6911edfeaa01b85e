package com.bridato.syncdrive.android.ui.nab.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.util.DBMappingXmlParser;
import com.bridato.syncdrive.android.model.nab.util.DBMappingXmlParser.Account;
import com.bridato.syncdrive.android.model.nab.util.DBMappingXmlParser.ReadAccount;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Loads the data classes off the main thread and fills in the raw-contact count for the
 * "contacts.sync" entry.
 */
public class DataClassesLoader extends AsyncTaskLoader<DataClass[]>
{
    private DataClass[] mData;

    private static final String[] projection =
    { Contacts._ID };

    /**
     * One clause per readable account type, each binding one "?". Two accounts a and b give
     * "type=? AND deleted=0 OR type=? AND deleted=0" with args [a, b]. AND binds tighter than OR,
     * so each pair groups correctly.
     */
    private static final String selectionStr =
            RawContacts.ACCOUNT_TYPE + "=?" + " AND "
                    + RawContacts.DELETED + "=0";

    private ContentObserver mObserver;

    private final ApiConfigManager mApiConfigManager;

    private final BaseActivityUtils mBaseActivityUtils;

    private final DBMappingXmlParser dbMappingXmlParser;

    private final AuthenticationStorage mAuthenticationStorage;
    private final SyncDrive mSyncDrive;
    private final NabManager mNabManager;

    Context context;

    PermissionManager mPermissionManager;

    @Inject
    public DataClassesLoader(Context context, ApiConfigManager apiConfigManager, BaseActivityUtils baseActivityUtils, NabUtil nabUtil, DBMappingXmlParser dbMappingXmlParser,
                             AuthenticationStorage authenticationStorage, SyncDrive syncDrive, final NabManager mNabManager,PermissionManager permissionManager)
    {
        super(context);
        this.context = context;
        mApiConfigManager = apiConfigManager;
        mBaseActivityUtils = baseActivityUtils;
        this.dbMappingXmlParser = dbMappingXmlParser;
        mAuthenticationStorage = authenticationStorage;
        mSyncDrive = syncDrive;
        this.mNabManager = mNabManager;
        mPermissionManager = permissionManager;
    }

    /**
     * This is where the bulk of our work is done. This function is called in a
     * background thread and should generate a new set of data to be published
     * by the loader.
     */
    @Override
    public DataClass[] loadInBackground()
    {
        DataClass[] dataClasses = DataClass.getDataClasses(context, mApiConfigManager,
                mBaseActivityUtils, mAuthenticationStorage, mSyncDrive, mNabManager, false);
        // Without contact permission, the counts stay as getDataClasses returned them.
        if (mPermissionManager.hasAllPermissions(context,PermissionConstant.CONTACT_PERMISSIONS)) {
            for (DataClass dataClass : dataClasses)
            {
                if (dataClass.type.equals("contacts.sync"))
                {
                    StringBuilder selectionString = new StringBuilder();
                    List<String> selections = new ArrayList<String>();
                    // Reset first, so the count stays 0 if the mapping is null or the query
                    // returns no cursor.
                    dataClass.count = 0;

                    Map<String, Object> accountsMap = dbMappingXmlParser.parseDBMapping();
                    if (null != accountsMap)
                    {
                        Set<Map.Entry<String, Object>> accountsSet = accountsMap.entrySet();
                        for (Map.Entry<String, Object> pair : accountsSet)
                        {
                            if (pair.getKey().equals("accounts"))
                            {
                                // Unchecked cast: the "accounts" value must be a List of Account.
                                List<Account> accounts = (List<Account>) pair.getValue();
                                // The index counts only accepted accounts, so " OR " appears only
                                // between clauses, never leading.
                                int index = 0;
                                for (Account account : accounts)
                                {
                                    // Only ReadAccount entries with a non-empty type add a clause
                                    // and an argument. This keeps clauses and args the same
                                    // length.
                                    if (account instanceof ReadAccount && (!TextUtils.isEmpty(account.type)))
                                    {
                                        selections.add(account.type);
                                        if (index > 0)
                                        {
                                            selectionString.append(" OR ");
                                        }
                                        selectionString.append(selectionStr);
                                        index++;
                                    }
                                }
                            }
                        }
                        // With no readable account, no query is made and the count stays 0.
                        Cursor cursor = selections.isEmpty() ? null : context.getContentResolver().query(
                                ContactsContract.RawContacts.CONTENT_URI,
                                projection, selectionString.toString(), selections.toArray(new String[selections.size()]), null);
                        if (cursor != null)
                        {
                            // Counts raw contacts, not aggregated contacts. Contacts._ID is just
                            // the "_id" column name.
                            int count = cursor.getCount();
                            dataClass.count = count;
                            cursor.close();
                        }
                    }
                }
            }
        }
        return dataClasses;
    }

    /**
     * Called when there is new data to deliver to the client. The superclass
     * will deliver it to the registered listener (i.e. the LoaderManager), which
     * will forward the results to the client through a call to
     * onLoadFinished(Loader, D).
     */
    @Override
    public void deliverResult(DataClass[] data)
    {
        if (isReset())
        {
            // An async query came in while the loader is reset. We
            // don't need the result.
            return;
        }
        // Cached even when stopped, so onStartLoading can redeliver it without reloading.
        mData = data;

        if (isStarted())
        {
            super.deliverResult(data);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading()
    {
        if (mData != null)
        {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mData);
        }

        if (takeContentChanged() || mData == null)
        {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading()
    {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset()
    {
        // Ensure the loader is stopped
        onStopLoading();

        // Dropping the cache makes the next onStartLoading force a fresh load.
        if (mData != null)
        {
            mData = null;
        }

        if (mObserver != null)
        {
            mObserver = null;
        }
    }
}
