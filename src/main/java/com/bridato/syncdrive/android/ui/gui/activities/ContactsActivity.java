/*
 * Shows the contacts screen, with an action-bar drop-down that switches between contacts,
 * favorites and groups pager fragments, and runs the import, dedupe and history menu actions. Each
 * action is a chain of asynchronous NabManager calls whose results come back through
 * onNabCallSuccess or onNabCallFail. The fields pendingAction, dedupePending,
 * contactCountRequested and baselineContactCount carry state from one step to the next. An import,
 * for example, runs IMPORT_SIM_CONTACTS, then a forced SYNCHRONIZE, then DEDUPE, then either a
 * second sync (when duplicates came back) or GET_CONTACT_COUNT to report the total.
 * fragmentParams, built in onCreate, must exist before the drop-down, the titles and the
 * activity-result refresh use it.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import static com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType.INFORMATION;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.OnNavigationListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.nab.NabResultHandlerEx;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsViewPager;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabParcellable;
import com.bridato.syncdrive.android.ui.nab.util.UndoUtil;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;
import com.minonia.android.ui.widgets.TransparentProgressDialog;
import com.minonia.syncdrive.android.nab.NabManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ContactsActivity extends AbstractLauncherActivity implements OnNavigationListener, Constants,
        NabResultHandlerEx, PagingActivity, FragmentStatusListener {

    public static final String simpleName = ContactsActivity.class.getSimpleName();

    private final NabActions nabActions = null;

    /**
     * Navigation entries in drop-down order, so a spinner position indexes this array directly.
     */
    protected ContactsActivity$FragmentParams[] fragmentParams;

    /**
     * Latest dialog built by showInfoDialog or by the import confirmation; each new one replaces
     * the reference.
     */
    CustomAlertDialog alertDialog;

    /**
     * Contact total recorded before an import's sync; -1 means no baseline is held.
     */
    int baselineContactCount = -1;

    /**
     * True only between a confirmed import and its GET_CONTACT_COUNT result; it picks the count
     * branch when DEDUPE returns nothing.
     */
    boolean contactCountRequested;

    /**
     * True from the start of a dedupe or import sync until the SYNCHRONIZE callback has issued
     * DEDUPE.
     */
    boolean dedupePending;

    /**
     * Duplicates returned by the last DEDUPE call.
     */
    private List dedupeList;

    private String packageName;

    /**
     * Either "dedupe" or "history"; it decides what a successful SYNCHRONIZE does next, and null
     * means nothing.
     */
    private String pendingAction;

    private boolean selectRecipients = false;

    private boolean addContactsShare = false;
    
	/**
	 * Non-cancelable spinner used by the dedupe and history flows; the import flow uses the
	 * inherited progressDialog.
	 */
	TransparentProgressDialog transparentProgressDialog;
    @Inject
    SyncAllNowMenuHelper mSyncAllNowMenuHelper;
    @Inject
    ActivityLauncher mActivityLauncher;
    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;
    ErrorDisplayer errorDisplayer;
    @Inject
    NabUtil mNabUtil;
    @Inject
    NabManager mNabManager;

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageName = getApplicationContext().getPackageName();
        transparentProgressDialog = new TransparentProgressDialog(this);

        // If the base class reports that the activity has exited, stop before building the UI;
        // packageName and the spinner are created first, so they exist either way.
        if (getExited()) {
			return;
		}

		setContentView(R.layout.au);
		final ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayShowTitleEnabled(false);
		supportActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // LinkedHashMap keeps insertion order (contacts, favorites, groups), and that order
        // becomes the array index. For example, with favorites off and groups on, position 1 is
        // GROUPS.
        final Map<Integer, ContactsActivity$FragmentParams> fragmentParamsMap = new LinkedHashMap<Integer, ContactsActivity$FragmentParams>();
        ContactsActivity$FragmentParams params = createFragmentParams(getString(R.string.gO), "CONTACTS", (byte) 1,
                (byte) 0, R.menu.l, new ContactListFragmentCursor());
        fragmentParamsMap.put(1, params);
        if (mApiConfigManager.isFavoritesEnabled()) {
            params = createFragmentParams(getString(R.string.gQ), "FAVORITES", (byte) 3,
                   (byte) 0, R.menu.D, new ContactListFragmentCursor());
            fragmentParamsMap.put(3, params);
        }
        if (mApiConfigManager.isGroupFeatureEnabled()) {
            params = createFragmentParams(getString(R.string.gS), "GROUPS", (byte) 4,
                    (byte) 0, R.menu.K, new GroupListFragmentCursor());
            fragmentParamsMap.put(4, params);
        }
        final Collection<ContactsActivity$FragmentParams> fragmentParamsCollection = fragmentParamsMap.values();
        fragmentParams = fragmentParamsCollection.toArray(new ContactsActivity$FragmentParams[fragmentParamsCollection.size()]);
        enableSlidingMenu(R.string.iG);
        // Titles come from getTitles in fragmentParams order, so the position passed to
        // onNavigationItemSelected matches the array.
        final ArrayAdapter<String> listNavigation = new ArrayAdapter<>(supportActionBar.getThemedContext(),
                android.R.layout.simple_spinner_item, android.R.id.text1, getTitles());
        listNavigation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        supportActionBar.setListNavigationCallbacks(listNavigation, this);
        final HashMap<String, Object> contactInfo = new HashMap<>();
        final boolean isGroupSupported = mApiConfigManager.isGroupFeatureEnabled();
        contactInfo.put("group_feature_check", isGroupSupported);
        // Asks for cloud contacts at start-up and tells the service whether groups are enabled;
        // onNabCallSuccess has no case for GET_CLOUD_CONTACTS, so its success changes nothing
        // here.
        mNabManager.getRemoteAccess().makeServiceCall(NabActions.GET_CLOUD_CONTACTS,
                              contactInfo, this);
        final Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // Both flags stay false when the extras are absent, and onCreateOptionsMenu and the
            // pager arguments read them.
            selectRecipients = intentExtras.getBoolean("select_recipients", false);
            // this check for inviting friends
            addContactsShare = intentExtras.getBoolean("add_contacts_share", false);
        }
        // The send-finish receiver is registered only on API 11 or lower.
        if (mWaitForAuth) {
            // sendFinishReceiver clears mWaitForAuth and dismisses this dialog once the broadcast
            // carries data.
            displayProgressDialog();
        }
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB){
            LocalBroadcastManager.getInstance(this).registerReceiver(sendFinishReceiver, new IntentFilter("com.vcast.mediamanager.SendFinishAction"));
        }
        // Paired with unregisterListeners in onDestroy.
        mSyncAllNowMenuHelper.registerListeners();
    }

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the drop-down position stored by onSaveInstanceState.
		if (savedInstanceState.containsKey("selected_navigation_item")) {
			getSupportActionBar().setSelectedNavigationItem(
					savedInstanceState.getInt("selected_navigation_item"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected_navigation_item", getSupportActionBar()
				.getSelectedNavigationIndex());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.m, menu);
		// The extra items are skipped only when both select_recipients and add_contacts_share were
		// passed. Otherwise nm shows whenever isFeatureEnabled is true, and the import item cX
		// also needs a database sync status of 1 and the R.bool.h resource.
		if (!(selectRecipients && addContactsShare)) {
		    int status = mNabUtil.getContactsSyncStatsFromDatabase();
		    if (status == 1) {
		        if (getResources().getBoolean(R.bool.h)) {
		            menu.findItem(R.id.cX).setVisible(true);
		        }
		        if (isFeatureEnabled()) {
		            menu.findItem(R.id.nm).setVisible(true);
		        }
		    } else {
		        if (isFeatureEnabled()) {
		            menu.findItem(R.id.nm).setVisible(true);
		        }
		    }

		}

		return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        mSyncAllNowMenuHelper.updateMenu(menu);

        // lW appears only when favorites or groups add a second navigation entry.
        if ((mApiConfigManager.isFavoritesEnabled() ||
                     mApiConfigManager.isGroupFeatureEnabled())) {
            menu.findItem(R.id.lW).setVisible(true);
        }

        final MenuItem helpMenuItem = menu.findItem(R.id.gj);
        // findItem returns null when the inflated menu has no gj item, hence the guard.
        if (helpMenuItem != null) {
            helpMenuItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Cleared on every menu selection, so only a confirmed import turns it back on. Otherwise
        // a DEDUPE with no duplicates would ask for a contact count instead of showing the dedupe
        // result dialog.
        contactCountRequested = false;
        boolean returnValue = false;
        final int itemId = item.getItemId();
        // The sync-all helper gets the first chance to consume the item.
        if (mSyncAllNowMenuHelper.handleMenuItem(this, item)) {
            returnValue = true;
        } else if (itemId == R.id.cR) {
            // DedupeClickListener starts the sync and sets dedupePending once the user confirms;
            // pendingAction then steers the SYNCHRONIZE callback to DEDUPE.
            pendingAction = "dedupe";
            showInfoDialog(getString(R.string.cA),
                    getString(R.string.cD),
                    getString(R.string.bU),
                    getString(R.string.cj),
                    new DedupeClickListener(this));
            returnValue = true;
        } else if (itemId == R.id.cS) {
                // History flow: force a full sync, after which the SYNCHRONIZE callback requests a
                // SNAPSHOT.
                pendingAction = "history";
                transparentProgressDialog.setCancelable(false);
                transparentProgressDialog.show();
            final HashMap<String, Object> updateCheck = new HashMap<>();
            updateCheck.put("FORCEFULL_SYNC", true);
            mNabManager.getSyncManager().synchronize(updateCheck,
                                  this);
            returnValue = true;
        } else if (itemId == R.id.cX) {
            final String title = getString(R.string.cH);
            final String message = getString(R.string.cI);
            final String positive = getString(R.string.bU);
            final String negative = getString(R.string.cj);
            
            final ConfirmImportClickListener confirmImportClickListener =
                    new ConfirmImportClickListener(this);
            final DialogDetails details = new DialogDetails(this, INFORMATION,
                    title, message, positive, confirmImportClickListener, negative, null);
            details.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    // Cancelling the import confirmation drops the flag, so later DEDUPE results
                    // are not treated as an import.
                    contactCountRequested = false;
                }
            });
            alertDialog = DialogFactory.buildAlertDialog(details);
            alertDialog.setCancelable(true);
            alertDialog.setOwnerActivity(this);
            alertDialog.show();
            returnValue = true;
        } else { 
          // Search leaves returnValue false, so the item still reaches the superclass below.
          if (itemId == R.id.lQ) {
                onSearchRequested();
            } else { 
            	if (itemId == R.id.gj) {
                startActivity(new Intent(this, HelpActivity.class));  
                returnValue = true;
            	}
            }
            if (!returnValue) {
                returnValue = super.onOptionsItemSelected(item);
            }
        }
        return returnValue;
    }

    @Override
    public void onNabCallSuccess(final NabActions action, final Map<String, Object> result) {
        switch (action) {
            case GET_CONTACT_COUNT:
                contactCountRequested = false;
                final int count = (Integer) result.get("noOfContacts");
                // The number imported is the current total minus the baseline, clamped at 0. For
                // example, 135 now against a baseline of 120 reports 15, and 118 against 120
                // reports 0.
                int importCount = count - baselineContactCount;
                if (importCount <= 0) {
                    importCount = 0;
                }
                mDialogFactory.dismissDialogOnUiThread(this, progressDialog);
                final String completed = String.format(
                        getString(R.string.jr), importCount);

                showInfoDialog(getString(R.string.jq),
                        completed,
                        getString(R.string.oc),
                        null,
                        new OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                dialogInterface.dismiss();
                            }
                        });
                // Clears the baseline now that the import is reported.
                baselineContactCount = -1;
                break;

            case IMPORT_SIM_CONTACTS:
                final int simCount = (Integer) result.get("noOfSimContacts");
                // No SIM contacts were found, so report that and end the import without syncing.
                if (simCount <= 0) {
                    mDialogFactory.dismissDialogOnUiThread(this, progressDialog);
                    showInfoDialog(getString(R.string.jq),
                            getString(R.string.ju),
                            getString(R.string.nF),
                            null,
                            new OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    progressDialog.dismiss();
                    baselineContactCount = -1;
                } else {
                    // Contacts were imported. Record the pre-sync total for GET_CONTACT_COUNT and
                    // mark dedupe pending, so the next SYNCHRONIZE issues DEDUPE.
                    pendingAction = "dedupe";
                    dedupePending = true;
                    baselineContactCount = (Integer) result.get("noOfContacts");
                    // now do the sync
                    final HashMap<String, Object> updateCheck = new HashMap<>();
                    updateCheck.put("FORCEFULL_SYNC", true);
                    mNabManager.getSyncManager().synchronize(updateCheck,
                                          this);
                }
                break;
            case SYNCHRONIZE:
                if (pendingAction != null) {
                    if (pendingAction.equals("dedupe")) {
                        // The first sync of a dedupe run requests DEDUPE. Clearing the flag sends
                        // the follow-up sync after DEDUPE to the else branch, which only closes
                        // both progress dialogs.
                        if (dedupePending) {
                            mNabManager.getRemoteAccess().makeServiceCall(NabActions.DEDUPE,
                                    null, this);
                            dedupePending = false;
                        } else {
                            final NabParcellable nabParcellable = new NabParcellable();
                            nabParcellable.setData(dedupeList);
                            mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);
                            mDialogFactory.dismissDialogOnUiThread(this, progressDialog);
                        }
                    } else {
                        // History: after the sync, request a snapshot tagged with this app's
                        // package name.
                        if (pendingAction.equals("history")) {
                            final HashMap<String, Object> updateCheck = new HashMap<>();
                            updateCheck.put("PACKAGE_NAME", packageName);
                            mNabManager.getRemoteAccess().makeServiceCall(NabActions.SNAPSHOT,
                                        updateCheck, this);
                        }
                    }
                }
                break;
            case DEDUPE:
                // A non-null dedupeResponse means duplicates came back. Keep the list and run one
                // more forced sync with skipUpdateCheck; its SYNCHRONIZE callback closes the
                // dialogs because dedupePending is now false.
                if (result != null && result.get("dedupeResponse") != null) {
                    dedupeList = (List) result.get("dedupeResponse");
                    final HashMap<String, Object> updateCheck = new HashMap<>();
                    updateCheck.put("FORCEFULL_SYNC", true);
                    updateCheck.put("skipUpdateCheck", true);
                    mNabManager.getSyncManager().synchronize(updateCheck, this);
                } else {
                    if (contactCountRequested) {
                        // contact import: ask for the contact count to report how many were imported
                        final HashMap<String, Object> updateCheck = new HashMap<>();
                        mNabManager.getRemoteAccess().makeServiceCall(NabActions.GET_CONTACT_COUNT,
                                updateCheck, this);
                    } else {
                        // A plain dedupe with nothing returned closes the spinner and shows the
                        // dedupe result dialog.
                        mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);
                        showInfoDialog(getString(R.string.cB),
                                getString(R.string.cC),
                                getString(R.string.oc),
                                null,
                                new OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                }
                break;
            case SNAPSHOT:
                // Last step of the history flow: close the spinner and hide the undo button.
                mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);

                UndoUtil.setShowUndoButton(false);
        }
    }

	@Override
	public void onNabCallFail(final NabException e) {
        // The spinner is always closed. Error code 37 skips the error dialog and leaves
        // progressDialog as it is; any other code closes it and shows the error on the UI thread,
        // using the finish-without-resuming click delegate.
        mDialogFactory.dismissDialogOnUiThread(this, transparentProgressDialog);
        if (e.getErrorCode() != 37) {
            errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(this);
            mDialogFactory.dismissDialogOnUiThread(this, progressDialog);

			runOnUiThread(new Runnable() {
				public void run() {
					errorDisplayer.showError(ContactsActivity.this, e.getErrorCode(), ErrorDisplayFactory.CLICK_DELGATE_FINISH_DONT_RESUME_PREVIOUS);
				}
			});
        }
    }

    @Override
    public void onNabCallProgress(final long transferedBytes, final long totalBytes, final String id) {
        // ignore
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 37 with RESULT_OK retries the action named in the service_call extra;
        // NabActions.valueOf throws if that name is missing or unknown.
        if (requestCode == 37 && resultCode == Activity.RESULT_OK) {
            final NabActions lastActionCalled = NabActions.valueOf(data.getStringExtra("service_call"));
            switch (lastActionCalled) {
                // A sync is retried through the sync manager as a forced full sync, and any other
                // action is retried through remote access with no parameters.
                case SYNCHRONIZE:
                    final HashMap<String, Object> updateCheck = new HashMap<>();
                    updateCheck.put("FORCEFULL_SYNC", true);
                    mNabManager.getSyncManager().synchronize(updateCheck, this);
                    break;
                default:
                	mNabManager.getRemoteAccess().makeServiceCall(
                            lastActionCalled, null, this);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            // Request code 3 refreshes the CONTACTS entry's fragment, found by its tag.
            for (final ContactsActivity$FragmentParams fragmentParam : fragmentParams) {
                if (fragmentParam.tag.equals("CONTACTS")) {
                    ((ContactListFragmentCursor) fragmentParam.fragment).refresh();
                    break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * PagingActivity hooks: no status is handled, no query or paging key is given, hasMore is
     * always true, and reset finishes the activity.
     */
    @Override
    public final boolean canHandleStatus(final int status) {
        return false;
    }

    @Override
    public final void reset() {
        finish();
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public final void refresh2() {
    }

    @Override
    public final String getPagingKey() {
        return null;
    }

    @Override
    public final QueryDto createQuery(final String s) {
        return null;
    }

    @Override
    public final boolean hasMore() {
        return true;
    }

    @Override
    public final void setLoading(final boolean loading) {
    }

    @Override
    public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
        // Each selection builds a fresh pager whose adapter_type is the chosen entry's tag, and it
        // replaces whatever fills the content view.
        final Fragment fragment = new AbsContactsViewPager();
        final Bundle args = new Bundle();
        args.putString("adapter_type", fragmentParams[itemPosition].tag);
        // The two flags are put into the arguments only when true.
        if (selectRecipients) {
            args.putBoolean("select_recipients", selectRecipients);
        }
        if (addContactsShare) {
            args.putBoolean("add_contacts_share",addContactsShare);
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                                   .replace(android.R.id.content, fragment).commit();
        return true;
    }

    /**
     * Keeps only title, tag and fragment, with this activity as the owner.
     */
    private ContactsActivity$FragmentParams createFragmentParams(final String title,
        final String tag, final byte titleCode, final byte adapterType,
        final int actionbarMenu, final Fragment fragment) {
        return new ContactsActivity$FragmentParams(this, title, tag,
                fragment);
    }

    /**
     * One title per entry, in fragmentParams order, to fill the drop-down.
     */
    private String[] getTitles() {
        final String[] result = new String[fragmentParams.length];
        int i = 0;
        for (final ContactsActivity$FragmentParams params : fragmentParams) {
            result[i++] = params.title;
        }
        return result;
    }

    private void showInfoDialog(final String title,
            final String info,
            final String positiveButton,
            final String negativeButton,
            final OnClickListener click) {
        // Skipped while the activity is finishing, so no dialog opens on a closing window.
        if (! getActivity().isFinishing()) {
            final DialogDetails details = new DialogDetails(this, INFORMATION,
                    title, info, positiveButton, click, negativeButton, null);

            details.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    //Exit dialog
                }
            });
            alertDialog = DialogFactory.buildAlertDialog(details);
            alertDialog.setCancelable(true);
            alertDialog.setOwnerActivity(this);
            alertDialog.show();
        }
    }
    
    @Override
    protected void setUpViews(final AuthResponseStage stage, final boolean networkConnected) {
        if (mUIInitialised) {
            final AuthResponseStage next = AuthResponseStage.ALL_PASS;
        }
        // Set only once the UI is initialised and the network is up, so it happens at most once.
        if (networkConnected && mUIInitialised && !mOfflineModeRefreshed) {
            mOfflineModeRefreshed = true;
        }
    }
    @Override
    protected void refreshViews(final boolean show) {
    }
    

    @Override
    public String getActionTag() {
        return mIntentActivityManager.getContactsAction();
    }

    /**
     * Dismisses the waiting dialog when the send-finish broadcast arrives while authentication is
     * pending and carries EXTRA_DATA.
     */
    private final BroadcastReceiver sendFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Intent intentToCarry = intent.getParcelableExtra(EXTRA_DATA);
            if (mWaitForAuth && (intentToCarry != null)) {
                mWaitForAuth = false;
                dismissDialog(ID_DIALOG_PROGRESS_NAB);
            }
        }
    };
    
    /**
     * The R.bool.aW resource decides whether the nm menu item appears.
     */
    private boolean isFeatureEnabled() {
    	return getResources().getBoolean(R.bool.aW);
    }

    @Override
    public final void onLoadingChanged(final boolean loading) {
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate before the base teardown.
        mSyncAllNowMenuHelper.unregisterListeners();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendFinishReceiver);
        super.onDestroy();
    }

}
