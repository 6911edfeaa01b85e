package com.vallevel.sync.client.android.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.vallevel.api.ApiException;
import com.vallevel.api.ApiLauncherFactory;
import com.vallevel.api.sync.launcher.ServiceObserver;
import com.vallevel.app.CoreConfig;

import org.xmlpull.v1.XmlPullParser;

/**
 * Service of a contacts sync adapter: it reads the account type and the authority of its
 * "android.content.SyncAdapter" meta-data, creates the account (during onCreate, or when the
 * subclass calls createAccount), opens an API session and hands the adapter's binder to the
 * system. Subclasses set the protected flags before super.onCreate() or createAccount().
 */
public abstract class SyncAdapterContactsService extends Service implements ServiceObserver {

    private static final String TAG = "SyncAdapterContactsService - ";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** User data of the account: "false" when the account must not be removed. */
    public static final String USERDATA_ALLOW_REMOVAL = "syncaccountallowremoval";

    protected Context _context;
    protected String _accountType;
    protected String _accountName;
    protected String _authority = ContactsContract.AUTHORITY;
    protected boolean _bManageAccountDuringOnCreate = true;
    protected boolean _bSyncAutomatically = true;
    protected int _iSynccable = 1;
    protected boolean _syncAccountAllowRemoval = true;
    /** Makes the contacts of the account that are in no group visible in the contacts list. */
    protected boolean _displayOptionsEnable = true;
    /** True once the account exists (created now or before). */
    protected boolean _bHasBeenCreated = false;

    private ABSyncAdapter _syncAdapter;

    protected abstract ABSyncAdapter createSyncAdapter(Context context, String authority);

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext() != null ? getApplicationContext() : this;
        readSyncAdapterMetaData();
        if (_accountName == null) {
            _accountName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
        _syncAdapter = createSyncAdapter(_context, _authority);
        if (_bManageAccountDuringOnCreate) {
            createAccount();
        }
        try {
            ApiLauncherFactory.createInstance(_context, 0, 0).registerServiceObserver(this);
        } catch (ApiException e) {
            Log.e(CoreConfig.TAG, TAG + "onCreate - no API session", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _syncAdapter != null ? _syncAdapter.getSyncAdapterBinder() : null;
    }

    @Override
    public void onDestroy() {
        try {
            ApiLauncherFactory.getSDKInstance().unregisterServiceObserver(this);
        } catch (ApiException e) {
            // the session is already closed
        }
        super.onDestroy();
    }

    /** The service of the API session runs. */
    @Override
    public void onServiceStarted() {
        if (CoreConfig.DEBUG) {
            Log.d(CoreConfig.TAG, TAG + "onServiceStarted - account " + _accountName + " created " + _bHasBeenCreated);
        }
    }

    /**
     * Adds the account (_accountName, _accountType) when it isn't there yet and applies the
     * flags to it; _bHasBeenCreated tells whether the account exists afterwards.
     */
    protected void createAccount() {
        _bHasBeenCreated = false;
        if (_accountType == null || _accountName == null) {
            Log.e(CoreConfig.TAG, TAG + "createAccount - no account type or name");
            return;
        }
        Account account = new Account(_accountName, _accountType);
        AccountManager manager = AccountManager.get(_context);
        try {
            boolean present = false;
            for (Account existing : manager.getAccountsByType(_accountType)) {
                present |= existing.equals(account);
            }
            if (!present && !manager.addAccountExplicitly(account, null, null)) {
                Log.e(CoreConfig.TAG, TAG + "createAccount - account not added " + _accountName);
                return;
            }
            manager.setUserData(account, USERDATA_ALLOW_REMOVAL, String.valueOf(_syncAccountAllowRemoval));
        } catch (SecurityException e) {
            // the account type isn't one of this application's authenticators
            Log.e(CoreConfig.TAG, TAG + "createAccount - " + _accountType, e);
            return;
        }
        ContentResolver.setIsSyncable(account, _authority, _iSynccable);
        ContentResolver.setSyncAutomatically(account, _authority, _bSyncAutomatically);
        if (_displayOptionsEnable) {
            ContentValues values = new ContentValues(3);
            values.put(ContactsContract.Settings.ACCOUNT_NAME, _accountName);
            values.put(ContactsContract.Settings.ACCOUNT_TYPE, _accountType);
            values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
            _context.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);
        }
        _bHasBeenCreated = true;
    }

    /** Account type and authority of the sync-adapter XML that the service's meta-data names. */
    private void readSyncAdapterMetaData() {
        XmlResourceParser parser = null;
        try {
            ServiceInfo info = getPackageManager().getServiceInfo(new ComponentName(this, getClass()),
                    PackageManager.GET_META_DATA);
            parser = info.loadXmlMetaData(getPackageManager(), "android.content.SyncAdapter");
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "sync-adapter".equals(parser.getName())) {
                    String type = getAttribute(parser, "accountType");
                    String authority = getAttribute(parser, "contentAuthority");
                    _accountType = _accountType == null ? type : _accountType;
                    _authority = authority != null ? authority : _authority;
                }
            }
        } catch (Exception e) {
            Log.e(CoreConfig.TAG, TAG + "readSyncAdapterMetaData", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    private String getAttribute(XmlResourceParser parser, String name) {
        int resId = parser.getAttributeResourceValue(ANDROID_NS, name, 0);
        return resId != 0 ? getString(resId) : parser.getAttributeValue(ANDROID_NS, name);
    }
}
