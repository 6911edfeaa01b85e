/*
 * Shows cloud contacts in swipeable pages (contacts, plus favorites and groups when those features
 * are on) and drives contact operations through NabManager, acting as result handler for the calls
 * it starts. onCreate builds the page list from the feature flags and builds the views at once, or
 * leaves that to setUpViews while authorization is pending. It then loads accounts from the
 * ContactsCloud provider and registers a content observer on it. Menu items open dialogs or start
 * syncs whose results arrive in onNabCallSuccess, which chains the next call by reading the shared
 * fields pendingOperation, dedupePending, importRequested and contactCount. The chosen account
 * lives in accountsMap and currentAccount and is persisted in NAB preferences.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabParcellable;
import com.bridato.syncdrive.android.ui.nab.util.UndoUtil;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;
import com.minonia.android.ui.widgets.CustomViewPager;
import com.minonia.android.ui.widgets.PageIndicator;
import com.minonia.android.ui.widgets.TransparentProgressDialog;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

public class ContactsViewPager extends AbstractLauncherActivity
    implements Constants, NabResultHandler, PagingActivity, FragmentStatusListener {

    public static final String TAG = ContactsViewPager.class.getSimpleName();

    protected PageIndicator pageIndicator;

    protected CustomViewPager viewPager;

    /**
     * One entry per page in display order; a ViewPager position indexes it directly, in the
     * adapter, getTitles and onSearchRequested.
     */
    protected ContactsViewPager.FragmentParams[] fragmentParams;

    protected String[] fragmentTitles = new String[] { "", "" };

    /**
     * Created in onCreate and replaced in initViews; listeners reach the page fragments through
     * whichever instance is current.
     */
    protected ContactsViewPager.MyFragmentAdapter fragmentAdapter;

    public String packageName;

    int noOfSimContacts;

    CustomAlertDialog alertDialog;

    TransparentProgressDialog transparentProgressDialog;

    /**
     * Total contact count taken before a SIM import and used as the baseline for the imported
     * count; -1 means no baseline.
     */
    int contactCount = -1;

    private NabActions currentAction = null;

    boolean selectRecipients = false;

    boolean addContactsShare = false;

    /**
     * Maps account name to display name; being a TreeMap, its keys and values come out in the same
     * sorted order, so one dialog position maps to the same entry in both.
     */
    final Map<String, String> accountsMap = new TreeMap<String, String>();

    /**
     * The selected account key, or the placeholder R.string.ev text when the chosen or stored
     * account has an empty name.
     */
    String currentAccount;

    @Inject
    NabUtil mNabUtil;

    @Inject
    NabManager mNabManager;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    ErrorDisplayer errorDisplayer;

    /**
     * Holds "dedupe" or "history", which the SYNCHRONIZE result reads to pick the next call; it
     * keeps its value after use, so any later SYNCHRONIZE result runs the same follow-up.
     */
    private String pendingOperation;

    @Inject
    ActivityLauncher mActivityLauncher;
    @Inject
    SyncAllNowMenuHelper mSyncAllNowMenuHelper;

    /**
     * True from a SIM import result until the sync it starts completes; that first SYNCHRONIZE
     * result runs DEDUPE and clears it, so the next one closes the dialogs instead.
     */
    boolean dedupePending;

    /**
     * The DEDUPE response, kept across the follow-up sync.
     */
    private List dedupeList;

    /**
     * Item ids for the account dialog, one per provider row, numbered 0 to n-1 in cursor order.
     */
    private int[] accountIndexes;

    /**
     * Marks a SIM import in progress so DEDUPE and GET_CONTACT_COUNT results end in the import
     * summary; every menu selection clears it first.
     */
    boolean importRequested;

    private String emptyAccountName = "";

    /**
     * Position preselected in the account dialog: loadAccounts sets it to the cursor row with an
     * empty name, and onOptionsItemSelected overwrites it with the match it finds.
     */
    private int emptyAccountIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentProgressDialog = new TransparentProgressDialog(this);

        if (!getExited()) {
            setContentView(R.layout.dJ);

            Map<String, Object> hm = new HashMap<String, Object>();
            // The request carries whether groups are on; its success result has no case in
            // onNabCallSuccess, so only a failure surfaces, through onNabCallFail.
            hm.put("group_feature_check", mApiConfigManager.isGroupFeatureEnabled());
            mNabManager.getRemoteAccess().execute(NabActions.GET_CLOUD_CONTACTS, hm,
                    (NabResultHandler)this);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectRecipients = extras.getBoolean("select_recipients", false);
                addContactsShare = extras.getBoolean("add_contacts_share", false);
            }

            /*
             * Create all the Pages
             */
            fragmentAdapter = new ContactsViewPager.MyFragmentAdapter(this, getSupportFragmentManager());

            // Insertion order fixes page order: contacts, then favorites, then groups. With only
            // groups on, the pages are contacts and groups at positions 0 and 1.
            Map<Integer, ContactsViewPager.FragmentParams> fragmentParamsMap =
                new LinkedHashMap<Integer, ContactsViewPager.FragmentParams>();
            ContactsViewPager.FragmentParams tabAllFriends =
                createFragmentParams(getString(R.string.gO), "CONTACTS", (byte) 1, (byte) 0,
                    R.menu.l);
            fragmentParamsMap.put(1, tabAllFriends);
            if(mApiConfigManager.isFavoritesEnabled()){
                ContactsViewPager.FragmentParams tabFavorites =
                    createFragmentParams(getString(R.string.fH), "FAVORITES", (byte) 3,
                        (byte) 0, R.menu.D);
                fragmentParamsMap.put(3, tabFavorites);
            }
            if (mApiConfigManager.isGroupFeatureEnabled()) {
                ContactsViewPager.FragmentParams tabGroups =
                    createFragmentParams(getString(R.string.gS), "GROUPS", (byte) 4,
                        (byte) 0, R.menu.K);
                fragmentParamsMap.put(4, tabGroups);
            }

            Collection<ContactsViewPager.FragmentParams> fParameters = fragmentParamsMap.values();
            // The array's order is the page order used by the adapter and the indicator.
            fragmentParams =
                fParameters.toArray(new ContactsViewPager.FragmentParams[fParameters.size()]);
            setActionBarTitle(R.string.iG);
            enableSlidingMenu(R.string.iG);

            // While authorization is pending a progress dialog shows and building the views is
            // left to setUpViews.
            if (mWaitForAuth) {
                displayProgressDialog();
            } else {
                initViews();
            }

            mSyncAllNowMenuHelper.registerListeners();

            // notifyForDescendants is false, so changes to URIs below this one are not reported;
            // onDestroy unregisters the observer.
            getContentResolver().registerContentObserver(ContactsCloud.Accounts.CONTENT_URI, false, contactsObserver);
            loadAccounts();
        }
    }

    /**
     * Field initializers run at construction, before onCreate, so the observer exists when it is
     * registered.
     */
    private final ContentObserver contactsObserver = new ContactsViewPager$ContactAccountsObserver(this,
            new Handler());

    /**
     * Reads every provider row into accountsMap and accountIndexes, then sets the action bar title
     * from the saved choice.
     */
    final void loadAccounts() {
        Cursor accounts = getContentResolver().query(ContactsCloud.Accounts.CONTENT_URI, null, null,
                null, null);
        if (accounts != null) {
            // Sized by the row count; three rows give {0, 1, 2}.
            accountIndexes = new int[accounts.getCount()];
            int i = 0;
            while (accounts.moveToNext()) {
                String accountName = accounts.getString(accounts.getColumnIndex("name"));
                String displayName = accountName;
                // An account with an empty name gets the placeholder as its display name, and its
                // row index becomes the dialog's default selection.
                if (TextUtils.isEmpty(accountName)) {
                    displayName = getString(R.string.ev);
                    emptyAccountName = accountName;
                    emptyAccountIndex = i;
                }
                accountIndexes[i] = i;
                accountsMap.put(accountName, displayName);
                i++;
            }
            accounts.close();
        }
        // Without a saved choice, the placeholder text is the default.
        currentAccount = mNabUtil.getNabPreferences().getString("change_account_value", getString(R.string.ev));
        // The saved value is matched against display names, not keys: the saved placeholder
        // matches the empty-named account, and a named account matches because its key and display
        // name are the same string.
        if(accountsMap.containsValue(currentAccount)){
            getSupportActionBar().setTitle(currentAccount);
        } else {
            getSupportActionBar().setTitle(emptyAccountName);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        visitScreen("DeviceContacts");
    }

    private void initViews() {
        // Set first, so setUpViews will not build the views a second time.
        mUIInitialised = true;
        packageName = getApplicationContext().getPackageName();
        fragmentTitles = new String[0];

        viewPager = (CustomViewPager) findViewById(R.id.jL);
        FragmentManager fm = getSupportFragmentManager();
        fragmentAdapter =
            new ContactsViewPager.MyFragmentAdapter(this, fm);
        viewPager.setAdapter(fragmentAdapter);
        
        currentAction = NabActions.SYNCHRONIZE;
        
        pageIndicator = (PageIndicator) findViewById(R.id.gZ);

        // Indicator titles come from fragmentParams, so they line up with adapter positions.
        pageIndicator
            .bindViewPager(viewPager, getTitles(fragmentParams));
        pageIndicator.addOnPageChangeListener(new ContactsViewPager$OptionsMenuPageChangeListener(this));
        
        // The finish receiver is registered only up to Honeycomb; onDestroy unregisters it under
        // the same check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    syncReceiver, new IntentFilter("com.vcast.mediamanager.SendFinishAction"));
        }
    }

    /**
     * Copies page titles in page order; for contacts and groups pages the result holds their two
     * titles at 0 and 1.
     */
    private static final String[] getTitles(final ContactsViewPager.FragmentParams[] params) {
        String[] result = new String[params.length];
        int i = 0;
        for (ContactsViewPager.FragmentParams p : params) {
            result[i++] = p.title;
        }
        return result;
    }

    /**
     * Only the title and tag reach the result; the type, click and menu arguments are not kept.
     */
    private ContactsViewPager.FragmentParams createFragmentParams(final String title, final String fragmentTag,
                                              final byte type, final byte list_click, final int menuId) {
        ContactsViewPager.FragmentParams parameter =
            new ContactsViewPager.FragmentParams(this, title, fragmentTag);
        return parameter;
    }
    
    private boolean isImportVisible() {
        return getResources().getBoolean(R.bool.aW);
    }
    
    private boolean isDedupeVisible() {
        return getResources().getBoolean(R.bool.aZ);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m, menu);
        // The extra items are shown only when selectRecipients and addContactsShare are not both
        // true.
        if(!selectRecipients || !addContactsShare){
            int syncStats = mNabUtil.getContactsSyncStatsFromDatabase();
            // A sync stats value of 1 adds the R.id.cX item when R.bool.h allows; the R.id.nm and
            // R.id.ch items follow their own resource flags in both branches.
            if(syncStats == 1){
                if (getResources().getBoolean(R.bool.h)){
                    MenuItem backup = menu.findItem(R.id.cX);
                    backup.setVisible(true);
                }
                if (isImportVisible()) {
                    MenuItem importSim = menu.findItem(R.id.nm);
                    importSim.setVisible(true);
                }
                if (isDedupeVisible()) {
                    MenuItem dedupe = menu.findItem(R.id.ch);
                    dedupe.setVisible(true);
                }
            } else {
                if (isImportVisible()) {
                    MenuItem importSim = menu.findItem(R.id.nm);
                    importSim.setVisible(true);
                }
                if (isDedupeVisible()) {
                    MenuItem dedupe = menu.findItem(R.id.ch);
                    dedupe.setVisible(true);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mSyncAllNowMenuHelper.updateMenu(menu);
        
        // The R.id.lW item shows only when favorites or groups add a page beyond contacts.
        if (mApiConfigManager.isFavoritesEnabled() || mApiConfigManager.isGroupFeatureEnabled()) {
            MenuItem account = menu.findItem(R.id.lW);
            account.setVisible(true);
        }
        MenuItem help = menu.findItem(R.id.gj);
        if (help != null) {
            help.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onSearchRequested() {
        // The current position indexes fragmentParams, so the shown page's title is passed as the
        // adapter type.
        mNabUtil.setAdapterTypeForSearch(
                fragmentParams[viewPager.getCurrentItem()].title.toString());
        return super.onSearchRequested();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cleared on every selection; only the SIM import confirm button sets it again, after
        // this.
        importRequested = false;
        final int id = item.getItemId();
        if (mSyncAllNowMenuHelper.handleMenuItem(this, item)) {
            // The menu item has been handled by SyncAllNowMenuHelper
            return true;
        } else if (id == R.id.cR) {
            // Recorded now so SYNCHRONIZE results that follow take the dedupe path.
            pendingOperation = "dedupe";
            showInfoDialog(getString(R.string.cA), getString(R.string.cD), getString(R.string.bU),
                    getString(R.string.cj), new ContactsViewPager$DedupeConfirmClickListener(this));
            return true;
        } else if (id == R.id.nm) {
            // Opens the sort order choice with ids 0 and 1, preselected from the stored
            // "sort_value" (0 when unset); this branch, the R.id.ch branch and the R.id.lQ branch
            // fall through to the super call.
            ContactsViewPager$SortOrderSelectionListener syncOption = new ContactsViewPager$SortOrderSelectionListener(this);
            SelectionDialog selectSync =
                new SelectionDialog(getActivity(), mLog);
            selectSync.setTitle(R.string.tF);
            int sortby = mNabUtil.getNabPreferences().getInt("sort_value", 0);
            selectSync.setItemsWithSelection(getResources().getStringArray(R.array.d), new int[] {0, 1},
                    sortby);
            selectSync.setOwnerActivity(getActivity());
            selectSync.setOnItemSelectionListener(syncOption);
            selectSync.show();
        } else if(id == R.id.ch){
            ContactsViewPager$AccountSelectionListener accountSelect = new ContactsViewPager$AccountSelectionListener(this);
            
            SelectionDialog selAccount =
                    new SelectionDialog(getActivity(), mLog);
            selAccount.setTitle(R.string.cq);
            // The saved display name is located among the sorted values, ignoring case, and its
            // position becomes the preselection; with values [Alpha, Beta] and "beta" saved, the
            // index is 1, and no match keeps the previous emptyAccountIndex.
            String lastSelectedAccount = mNabUtil.getNabPreferences().getString("change_account_value", getString(R.string.ev));
            if(accountsMap.containsValue(lastSelectedAccount)){
                List values = new ArrayList<>(accountsMap.values());
                for(int i = 0; i < values.size(); i++) {
                    if(lastSelectedAccount.equalsIgnoreCase((String)values.get(i))) {
                        emptyAccountIndex = i;
                    }
                }
                
            }
            // Labels are the sorted display names, while the item ids are cursor-order row
            // indexes.
            selAccount.setItemsWithSelection(accountsMap.values().toArray( new String[accountsMap.size()]), accountIndexes,
                    emptyAccountIndex);
            selAccount.setOwnerActivity(getActivity());
            selAccount.setOnItemSelectionListener(accountSelect);
            selAccount.show();

        } else if (id == R.id.cS) {
            // History flow: a forced full sync whose SYNCHRONIZE result starts SNAPSHOT with the
            // package name, and whose SNAPSHOT result dismisses this non-cancelable progress
            // dialog.
            this.pendingOperation = "history";
            transparentProgressDialog.setCancelable(false);
            transparentProgressDialog.show();
            Map<String, Object> hm = new HashMap<String, Object>();
            hm.put("FORCEFULL_SYNC", true);
            mNabManager.getSyncManager().synchronize(hm, ContactsViewPager.this);
            return true;
        } else if (id == R.id.cX) {
            String title = getString(R.string.cH);
            String message = getString(R.string.cI);
            String positiveText = getString(R.string.bU);
            String negativeText = getString(R.string.cj);

            // Confirmation for the SIM import; the confirm listener starts the import and a
            // separate listener handles cancel.
            DialogInterface.OnClickListener onPositive = new ContactsViewPager$SimImportConfirmListener(this);
            DialogDetails details =
                    new DialogDetails(ContactsViewPager.this,
                            DialogDetails.MessageType.INFORMATION, title, message, positiveText,
                            onPositive, negativeText, null
                    );

            details.setOnCancelListener(new ContactsViewPager$ImportCancelListener(this));

            alertDialog = DialogFactory.buildAlertDialog(details);
            alertDialog.setCancelable(true);
            alertDialog.setOwnerActivity(ContactsViewPager.this);
            alertDialog.show();
            return true;
        } else if (id == R.id.lQ) {
            onSearchRequested();
        } else if (id == R.id.gj) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the views when downloadVcardPermission is true and the UI is not yet initialised.
     */
    @Override
    protected void setUpViews(Constants.AuthResponseStage authResponseStage, boolean downloadVcardPermission) {
        if (mUIInitialised) {
            authResponseStage = Constants.AuthResponseStage.ALL_PASS;
        } else {
            if (downloadVcardPermission) {
                if (!mUIInitialised) {
                    initViews();
                } else {
                    if (!mOfflineModeRefreshed) {
                        mOfflineModeRefreshed = true;
                    }
                }
            }
        }
    }

    @Override
    public String getActionTag() {
        return mIntentActivityManager.getContactsAction();
    }

    @Override
    public final boolean canHandleStatus(final int direction) {
        return false;
    }

    @Override
    public final void reset() {
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public final void refresh2() {
    }

    @Override
    public final void setLoading(final boolean isLoading) {
    }

    /**
     * Paging hooks return fixed values: no paging key, query key or query, and hasMore is always
     * true.
     */
    @Override
    public final String getPagingKey() {
        return null;
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    @Override
    public final QueryDto createQuery(final String eTag) {
        return null;
    }

    @Override
    public final boolean hasMore() {
        return true;
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
        // While a page loads, swiping is locked and the indicator hides itself; both are undone
        // when loading ends.
        if (loading) {
            pageIndicator.setAutoHide(true);
            viewPager.setSwipeLocked(true);
        } else {
            pageIndicator.setAutoHide(false);
            viewPager.setSwipeLocked(false);
        }
    }

    @Override
    protected void refreshViews(boolean downloadVcardPermission) {

    }

    /**
     * Created as a field initializer, so it exists before initViews registers it.
     */
    private final BroadcastReceiver syncReceiver = new ContactsViewPager$SyncFinishedReceiver(this);

    @Override
    public void onDestroy() {
        // Releases the menu helper listeners, the observer and the receiver, the receiver under
        // the same API check used to register it.
        mSyncAllNowMenuHelper.unregisterListeners();
        getContentResolver().unregisterContentObserver(contactsObserver);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onNabCallSuccess(NabActions actions, Map<String, Object> data) {
        // Each result can start the next call. SIM import runs IMPORT_SIM_CONTACTS, a forced sync
        // and DEDUPE, then either a second sync that closes the dialogs or GET_CONTACT_COUNT and
        // the summary; history runs a sync, then SNAPSHOT.
        switch (actions) {
        case SNAPSHOT:
            // Ends the history flow and turns the undo button off.
            mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);
            UndoUtil.setShowUndoButton(false);
            break;
        case SYNCHRONIZE:
            // Syncs with no pending operation need nothing further.
            if (pendingOperation != null) {
                if (pendingOperation.equals("dedupe")) {
                    // First sync after a SIM import: starts DEDUPE with no parameters and clears
                    // the flag.
                    if (dedupePending) {
                        mNabManager.getRemoteAccess().execute(NabActions.DEDUPE, null, this);
                        dedupePending = false;
                    } else {
                        // The sync that follows a DEDUPE response closes both progress dialogs.
                        NabParcellable nParcellable = new NabParcellable();
                        nParcellable.setData(dedupeList);
                        mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);
                        mDialogFactory.dismissDialogOnUiThread(this, progressDialog);
                    }
                } else if (pendingOperation.equals("history")) {
                    Map<String, Object> hm = new HashMap<String, Object>();
                    hm.put("PACKAGE_NAME", packageName);
                    mNabManager.getRemoteAccess().execute(NabActions.SNAPSHOT, hm, this);
                }
            }
            break;
        case DEDUPE:
            // A dedupe response is kept and followed by a forced sync that skips the update check;
            // without one, an import in progress asks for the new contact count, otherwise the
            // dedupe info dialog shows.
            if (data != null && data.get("dedupeResponse") != null) {
                dedupeList = (List) data.get("dedupeResponse");
                Map<String, Object> hm = new HashMap<String, Object>();
                hm.put("FORCEFULL_SYNC", true);
                hm.put("skipUpdateCheck", true);
                mNabManager.getSyncManager().synchronize(hm, ContactsViewPager.this);
            } else {
                if(importRequested) {
                    Map<String, Object> hm = new HashMap<String, Object>();
                    mNabManager.getRemoteAccess().execute(NabActions.GET_CONTACT_COUNT, hm, this);
                } else {
                    mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);
                    showInfoDialog(getString(R.string.cB), getString(R.string.cC), getString(R.string.oc),
                            null, new ContactsViewPager$DedupeInfoOkListener(this));
                }
            }
            break;
        case IMPORT_SIM_CONTACTS:
            // Null data or a missing key counts as zero SIM contacts.
            if (data != null && data.containsKey("noOfSimContacts")) {
                noOfSimContacts = (Integer) data.get("noOfSimContacts");
            } else {
                noOfSimContacts = 0;
            }
            if (noOfSimContacts > 0) {
                pendingOperation = "dedupe";
                dedupePending = true;
                // Data is non-null here, since the positive count came from it; the total before
                // syncing becomes the baseline.
                contactCount = (Integer) data.get("noOfContacts");
                Map<String, Object> hm = new HashMap<String, Object>();
                hm.put("FORCEFULL_SYNC", true);
                mNabManager.getSyncManager().synchronize(hm, ContactsViewPager.this);
            } else {
                // Nothing to import: the progress dialog closes, an info dialog shows and the
                // baseline is dropped.
                mDialogFactory.dismissDialogOnUiThread(this, progressDialog);
                showInfoDialog(getString(R.string.jq), getString(R.string.ju), getString(R.string.nF),
                        null, new ContactsViewPager$NoSimContactsOkListener(this));
                contactCount = -1;
            }
            break;
        case GET_CONTACT_COUNT:
            // The difference is clamped at 0. For example, a baseline of 120 and a new total of
            // 150 gives 30. The message itself is formatted with that imported count.
            int newTotal = (Integer) data.get("noOfContacts");
            int imported = newTotal - contactCount;
            if (imported <= 0) {
                imported = 0;
            }
            mDialogFactory.dismissDialogOnUiThread(this, progressDialog);
            String message = String.format(getString(R.string.jr), imported);
            // The summary shows only for a requested import; the baseline resets either way.
            if(importRequested) {
                importRequested = false;
                showInfoDialog(getString(R.string.jq), message, getString(R.string.oc),
                    null, new ContactsViewPager$ImportSummaryOkListener(this));
            }
            contactCount = -1;
            break;
        default:
            break;
        }
    }

    /**
     * Error code 37 only closes the transparent progress dialog; any other code also closes
     * progressDialog and shows an error, posted to the UI thread through runOnUiThread.
     */
    @Override
    public void onNabCallFail(NabException nabException) {
        mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);
        if (nabException.getErrorCode() != 37) {
            errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(this);
            mDialogFactory.dismissDialogOnUiThread(this, progressDialog);
            runOnUiThread(new ContactsViewPager$ErrorDialogRunnable(this, nabException));
        }
    }

    /**
     * Shows an information dialog unless the activity is finishing, where showing a dialog can
     * fail; the last dialog shown is kept in alertDialog.
     */
    private void showInfoDialog(String title, String message, String positiveText,
            String negativeText, DialogInterface.OnClickListener onPositive) {
        if (!getActivity().isFinishing()) {
            DialogDetails details =
                    new DialogDetails(ContactsViewPager.this,
                            DialogDetails.MessageType.INFORMATION, title, message, positiveText,
                            onPositive, negativeText, null
                    );

            details.setOnCancelListener(new ContactsViewPager$InfoDialogCancelListener(this));

            alertDialog = DialogFactory.buildAlertDialog(details);
            alertDialog.setCancelable(true);
            alertDialog.setOwnerActivity(ContactsViewPager.this);
            alertDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 37 returns the name of an action to retry in "service_call"; valueOf throws
        // IllegalArgumentException for a name outside NabActions.
        if (requestCode == 37 && resultCode == RESULT_OK) {
            NabActions action = NabActions.valueOf(data.getStringExtra("service_call"));
            switch (action) {
            // SYNCHRONIZE goes through the sync manager as a forced full sync, whose result then
            // follows whatever pendingOperation holds; other actions go to remote access with no
            // parameters.
            case SYNCHRONIZE:
                Map<String, Object> hm = new HashMap<String, Object>();
                hm.put("FORCEFULL_SYNC", true);
                mNabManager.getSyncManager().synchronize(hm, ContactsViewPager.this);
                break;
            default:
                mNabManager.getRemoteAccess().execute(action, null, this);
                break;
            }
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            // refresh the contact data to show update data in UI.
            fragmentAdapter.refreshCurrentFragment();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** One page: its title and the tag that picks its list (CONTACTS, FAVORITES or GROUPS). */
    static class FragmentParams {
        final ContactsViewPager pager;
        final String title;
        final String fragmentTag;

        FragmentParams(ContactsViewPager pager, String title, String fragmentTag) {
            this.pager = pager;
            this.title = title;
            this.fragmentTag = fragmentTag;
        }
    }

    /** Builds the pages from fragmentParams and keeps the lists it made and the shown one. */
    static class MyFragmentAdapter extends FragmentPagerAdapter {
        final ContactsViewPager pager;
        /**
         * Set in instantiateItem; each stays null until its page has been created.
         */
        private ContactListFragmentCursor contactsFragment;
        private ContactListFragmentCursor favoritesFragment;
        private GroupListFragmentCursor groupsFragment;
        /**
         * The page last made primary; null before the first.
         */
        private Fragment currentFragment;

        MyFragmentAdapter(ContactsViewPager pager, FragmentManager fm) {
            super(fm);
            this.pager = pager;
        }

        @Override
        public int getCount() {
            // No pages while fragmentParams is unset.
            return pager.fragmentParams != null ? pager.fragmentParams.length : 0;
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
         * position; a GROUPS tag gives a group list and any other tag a contact list, each
         * receiving the tag as "adapter_type" and both selection flags.
         */
        @Override
        public Fragment getItem(int position) {
            String tag = pager.fragmentParams[position].fragmentTag;
            Bundle args = new Bundle();
            args.putString("adapter_type", tag);
            args.putBoolean("select_recipients", pager.selectRecipients);
            args.putBoolean("add_contacts_share", pager.addContactsShare);
            Fragment fragment = "GROUPS".equals(tag) ? new GroupListFragmentCursor() : new ContactListFragmentCursor();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may hand back a fragment restored by the FragmentManager without calling
            // getItem, so the references are caught here to point at the instance on screen.
            Object item = super.instantiateItem(container, position);
            String tag = pager.fragmentParams[position].fragmentTag;
            // Any tag other than GROUPS and FAVORITES counts as the contacts page.
            if ("GROUPS".equals(tag)) {
                groupsFragment = (GroupListFragmentCursor) item;
            } else if ("FAVORITES".equals(tag)) {
                favoritesFragment = (ContactListFragmentCursor) item;
            } else {
                contactsFragment = (ContactListFragmentCursor) item;
            }
            return item;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Updated whenever the pager picks its primary page, which refreshCurrentFragment acts
            // on.
            currentFragment = (Fragment) object;
        }

        ContactListFragmentCursor getContactsFragment() {
            return contactsFragment;
        }

        ContactListFragmentCursor getFavoritesFragment() {
            return favoritesFragment;
        }

        GroupListFragmentCursor getGroupsFragment() {
            return groupsFragment;
        }

        /** Reloads the shown page's list. */
        void refreshCurrentFragment() {
            // A null current page matches neither instanceof test, so nothing reloads before a
            // page is shown.
            if (currentFragment instanceof ContactListFragmentCursor) {
                ((ContactListFragmentCursor) currentFragment).refresh();
            } else if (currentFragment instanceof GroupListFragmentCursor) {
                ((GroupListFragmentCursor) currentFragment).refresh();
            }
        }
    }
}
