/*
 * Shows the backup status screen for one kind of item, chosen by the "adapter_type" intent extra:
 * "MESSAGES", "CALL_LOGS" or "CONTACTS". For messages and call logs, counts and the last backup
 * time refresh when the matching last-sync preference changes; an MMCountTask fetches server
 * counts and writes them into countText. For contacts, refreshData asks the NabManager sync
 * manager for sync information and shows a spinner. The answer comes back through onNabCallSuccess
 * or onNabCallFail, and handleResult then switches panels, counts and the account list on the UI
 * thread. When the contacts dashboard feature is on, a pie-chart layout is used, and the in-flight
 * flag and cached result are kept across recreation through the saved instance state.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.android.sync.provider.Settings;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MMCountTask;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.model.util.sync.mm.MMCountHandler;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.contacts.ContactView;
import com.bridato.syncdrive.android.ui.contacts.ContactViewAdapter;
import com.bridato.syncdrive.android.ui.contacts.PieChartView;
import com.bridato.syncdrive.android.ui.features.FeatureSetImpl;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.permission.SettingsPermissions;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.syncdrive.android.nab.api.NabAccount;
import com.minonia.syncdrive.android.nab.api.NabSyncInformations;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ItemsBackupScreenActivity extends BaseActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener, Constants, NabResultHandler {
	
    /**
     * True while a sync-information request is outstanding. It is saved and restored with
     * cachedContacts, and refreshData replays the cached result instead of sending a new request
     * only when both are set.
     */
    private boolean isRetrievingContacts;
    /**
     * Last result wrapped by onNabCallSuccess around the callback's extras map. handleResult reads
     * its "nab_sync_informations" entry, and onNabCallFail replays it so the screen keeps the last
     * known data.
     */
    private OperationResult cachedContacts;

	/**
	 * Request code passed to the permission screen; onActivityResult matches it to finish turning
	 * the contact upload setting on.
	 */
	private static final int INSTANT_ACTIVITY_REQ = 8;

	private TextView headerText;
	private TextView lastBackupText;

    /**
     * True only when the contacts dashboard feature is enabled and adapterType is "CONTACTS". In
     * that mode the pie-chart layout is inflated and headerText, lastBackupText and bottomText are
     * never looked up, so they stay null.
     */
    boolean contactsMode = false;
	boolean contactsSyncEnabled = false;

	TextView bottomText;
	ListView listView;

	/**
	 * Compared against the literals "MESSAGES", "CALL_LOGS" and "CONTACTS" throughout; any other
	 * value, or none, leaves titles, counts and times unset.
	 */
	String adapterType;

    @Inject FeatureSetImpl mFeatureSet;

	private PieChartView pieChartView;
	private ProgressDialog progressDialog;
	private AuthenticatorDescription[] authenticatorTypes;
	/**
	 * Epoch milliseconds from the launching intent, or 0 when the extra is absent; onCreate passes
	 * it to showBackupTime.
	 */
	private long mmsItemsTimestamp;

	TextView countText;

    private BroadcastReceiver syncSuccessReceiver;

	/**
	 * Count currently displayed. It starts from the intent extra and is reset to 0 in onPause.
	 * handleResult compares it with the fresh totals to decide whether to recompute and redraw it.
	 */
	long backedUpCount;

	@Inject DialogFactory mDialogFactory;
	@Inject MMCountHandler mMMCountHandler;
	@Inject MessageManager mMessageManager;
	@Inject PreferencesEndPoint mPreferencesEndPoint;
	@Inject Converter mConvert;
    @Inject SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    @Inject SyncAllNowMenuHelper mSyncAllNowMenuHelper;
	@Inject protected IntentActivityManager mIntentActivityManager;
	@Inject NabUtil mNabUtil;
	@Inject NabManager mNabManager;
    @Inject SyncUtils mSyncUtils;
	/**
	 * Created by showAccounts only outside contactsMode.
	 */
	private ItemsBackupScreenActivity.SyncAccountAdapter syncAccountAdapter;

	/**
	 * Rebuilt on every switch-on on SDK 23 and later, and holds just the permissions still
	 * missing.
	 */
	SettingsPermissions permissions;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
		    isRetrievingContacts = savedInstanceState.getBoolean("IS_RETRIEVING_CONTACTS");
		    cachedContacts = (OperationResult) savedInstanceState.getParcelable("CACHED_CONTACTS_VALUE");
        }

        Intent intent = getIntent();
		adapterType = intent.getStringExtra("adapter_type");
        // The feature flag and the type must both match; a CONTACTS screen with the feature off
        // falls back to the plain items_backup layout.
        contactsMode = mFeatureSet.isContactsDashboardEnabled() && "CONTACTS".equals(adapterType);
        setContentView(contactsMode ? R.layout.items_backup_contacts : R.layout.items_backup);

		if (contactsMode) {
            enableSlidingMenu(R.string.contacts_menu_title);
        } else {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        contactsSyncEnabled = mSyncUtils.isContactsSyncEnabled();
		// Registered here and unregistered in onDestroy; these two calls must stay paired, or
		// preference changes reach a destroyed activity.
		mPreferencesEndPoint.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mmsItemsTimestamp = getIntent().getLongExtra("mms_items_timestamp", 0);
		backedUpCount = getIntent().getIntExtra("mms_items_backedup_count", 0);

		// Cached once so that getAccountIcon can match each account type against the installed
		// authenticators without querying AccountManager for every row.
		authenticatorTypes = AccountManager.get(this).getAuthenticatorTypes();

        // The switch is present only in some layouts, so a missing view is tolerated; its listener
        // goes through the permission check in InstantContactUploadListener.
        CompoundButton contactsCB = (CompoundButton) findViewById(R.id.contacts_sync_switch);
        if (contactsCB != null) {
            contactsCB.setChecked(mSyncConfigurationPrefHelper.getSettingAsBoolean2("contacts.sync"));
            contactsCB.setOnCheckedChangeListener(new InstantContactUploadListener());
        }
        countText = (TextView) findViewById(R.id.items_count);
        listView = (ListView) findViewById(R.id.accounts_list);

        // The contacts title applies in both modes. Outside contactsMode, passing null restores
        // the theme's default up indicator.
        if ("CONTACTS".equals(adapterType)) {
            setActionBarTitle(R.string.contacts_backup_title);
            if (!contactsMode) {
                getSupportActionBar().setHomeAsUpIndicator(null);
            }
        }

		if (contactsMode) {
            listView.setDividerHeight(0);
            pieChartView = (PieChartView) findViewById(R.id.pie_chart);
		} else {
			// Non-contacts-mode views; setLastBackupText and handleResult use them later without
			// null checks, so they must exist in items_backup.
			headerText = (TextView) findViewById(R.id.last_backup_label);
			lastBackupText = (TextView) findViewById(R.id.last_backup_time);
			bottomText = (TextView) findViewById(R.id.bottom_text);
			ImageView iconView = (ImageView) findViewById(R.id.icon);
			TextView titleView = (TextView) findViewById(R.id.title);
			CheckBox cb = (CheckBox) findViewById(R.id.enable_sync_checkbox);
			TextView emptyText = (TextView) findViewById(R.id.sync_disabled_text);

            // adjust strings and images according to selected type
			if ("MESSAGES".equals(adapterType)) {
				setActionBarTitle(R.string.messages_backup_title);
				iconView.setImageResource(R.drawable.ic_messages);
				titleView.setText(R.string.messages_backup_header);

			} else if ("CALL_LOGS".equals(adapterType)) {
				
				setActionBarTitle(R.string.call_logs_backup_title);
				iconView.setImageResource(R.drawable.ic_call_logs);
				titleView.setText(R.string.call_logs_backup_header);

			} else if ("CONTACTS".equals(adapterType)) {
			
				iconView.setImageResource(R.drawable.ic_contacts);

                // When contacts sync is off, the account list gives way to the disabled message
                // and an enable checkbox. That checkbox writes "contacts.sync" 1 or 0 straight
                // into Settings, with no permission step, unlike the switch listener.
                if (!contactsSyncEnabled) {
					listView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
					bottomText.setText(getString(R.string.contacts_sync_disabled));
					headerText.setText(getString(R.string.not_backed_up));

                    cb.setVisibility(View.VISIBLE);
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								Settings.createOrUpdateSetting(getContentResolver(), "contacts.sync", 1);
							}else {
								Settings.createOrUpdateSetting(getContentResolver(), "contacts.sync", 0);
							}
						}
					});
				}
			}
		}
		// Messages and call logs show the intent timestamp right away. Contacts shows either the
		// stored backup time or, with sync off, the "not backed up" header.
		showBackupTime(mmsItemsTimestamp);

        // Any broadcast of the contacts sync success action triggers refreshData, which for a
        // contacts screen requests fresh sync information; the receiver is removed in onDestroy.
        syncSuccessReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
						ItemsBackupScreenActivity.this.refreshData();
			        }
			    });
			}
		};

        IntentFilter intentFilter = new IntentFilter("com.bridato.syncdrive.intent.action.contacts.sync.success");
        registerReceiver(syncSuccessReceiver, intentFilter);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The data is refreshed on every resume, so returning to the screen re-requests contact
		// sync information unless a restored in-flight result can be replayed.
		refreshData();
	}
	
	/**
	 * For messages and call logs this only records the screen visit; their counts arrive through
	 * onSharedPreferenceChanged. For contacts it refreshes contactsSyncEnabled first, because
	 * handleResult branches on it.
	 */
	final void refreshData() {
		if (!TextUtils.isEmpty(adapterType)) {
			if ("MESSAGES".equals(adapterType)) {
				visitScreen("Messages");
			} else if ("CALL_LOGS".equals(adapterType)) {
				visitScreen("CallLogs");
			} else if ("CONTACTS".equals(adapterType)) {
				    contactsSyncEnabled = mSyncUtils.isContactsSyncEnabled();
				    Object[] args = new Object[]{isRetrievingContacts, cachedContacts};
				    // Replay happens only after a recreation that restored an in-flight flag
				    // together with a cached result; the flag is cleared so the next refresh sends
				    // a new request.
				    if (isRetrievingContacts && cachedContacts != null) {
				        if (cachedContacts != null) {
				            handleResult(cachedContacts);
				            isRetrievingContacts = false;
                        }
                    } else {
                        // The flag is set before the request so that a recreation before the
                        // callback arrives saves it as in flight; this activity is the result
                        // handler, so the outcome comes back to onNabCallSuccess or onNabCallFail.
                        isRetrievingContacts = true;
                        mNabManager.getSyncManager().requestSyncInformations(this, true);
                        int dialogText = R.string.retrieving_contacts;
                        if (!isFinishing()) {
                            try {
                                String sDialogText = getString(dialogText);
                                // Any earlier spinner is dismissed first so repeated refreshes
                                // never stack dialogs; the cancelable dialog is closed later by
                                // hideProgressDialog.
                                hideProgressDialog();
                                progressDialog = new ProgressDialog(this);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setCancelable(true);
                                progressDialog.setMessage(sDialogText);
                                progressDialog.show();
                            } catch (RuntimeException e) {
                            }
                        }
                    }
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.items_backup, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mSyncAllNowMenuHelper.refreshBackupStatus();
		mSyncAllNowMenuHelper.updateMenu(menu);
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The sync-all-now helper gets the first chance at the item; the help and close items are
		// handled only when it declines.
		if (!mSyncAllNowMenuHelper.handleMenuItem(this, item)) {
            if (item.getItemId() == R.id.menu_help) {
				startActivity(new Intent(this, HelpActivity.class));
			} else if (item.getItemId() == R.id.menu_close) {
				finish();
			} else {
				result = super.onOptionsItemSelected(item);
			}
        }
		return result;
	}

	/**
	 * Ignores ids missing from the inflated layout, which lets handleResult toggle the contacts
	 * panels whichever of the two layouts is in use.
	 */
	final void setViewVisibility(int id, int visibility) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}

	/**
	 * Messages and call logs always get a formatted time. Contacts with sync off passes null,
	 * which setLastBackupText turns into the "not backed up" header. Any other type leaves the
	 * views unchanged.
	 */
	private void showBackupTime(long updatedTime) {
		if ("MESSAGES".equals(adapterType) || "CALL_LOGS".equals(adapterType)) {
            setLastBackupText(formatDate(updatedTime));
        } else if ("CONTACTS".equals(adapterType)) {
            if (!contactsSyncEnabled) {
				setLastBackupText(null);
			} else {
                setLastBackupText(formatDate(updatedTime));
			}
        }
	}

	/**
	 * Does nothing in contactsMode, where the header and time views were never looked up.
	 */
	private void setLastBackupText(String text) {
        if (contactsMode) {
            return;
        }
		// Visibility first follows whether text is empty; null is then handled again below so it
		// shows a header instead of hiding everything.
		if (TextUtils.isEmpty(text)) {
			headerText.setVisibility(View.GONE);
			lastBackupText.setVisibility(View.GONE);
		} else {
			headerText.setVisibility(View.VISIBLE);
			lastBackupText.setVisibility(View.VISIBLE);
		}
		// For contacts the shown time is the stored "lastbackuptime" string, not the passed text,
		// which only decides visibility; an empty stored value leaves whatever the view already
		// held.
		String cBTime = mPreferencesEndPoint.getStringOrDefault("lastbackuptime", "");
        if ("CONTACTS".equals(adapterType)) {
            if (!TextUtils.isEmpty(cBTime)) {
                lastBackupText.setText(cBTime);
            }
        } else {
            lastBackupText.setText(text);
		}

        // Only null, not an empty string, shows the header with "not backed up". For example,
        // contacts with sync off passes null, so the time is hidden and the header reads
        // not_backed_up, while "" would hide both views.
        if (text == null) {
			lastBackupText.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
			headerText.setText(getString(R.string.not_backed_up));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the preference listener added in onCreate, removes the sync receiver once,
		// and closes any open spinner so the dialog does not outlive the activity.
		if (mPreferencesEndPoint != null)
		    mPreferencesEndPoint.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		
		if (syncSuccessReceiver != null) {
		    unregisterReceiverSafely(syncSuccessReceiver);
			syncSuccessReceiver = null;
		}
		hideProgressDialog();
	}

	private String formatDate(long updatedTime) {
		Date updatedDate = new Date(updatedTime);
		// The date pattern comes from a string resource, so its format can differ by locale.
		return mConvert.formatDateWithPattern(updatedDate, getResources().getString(R.string.backup_date_format));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Reacts only to the last-sync key of the type on screen; changes to any other preference
		// are ignored.
		if (("call_logs_last_sync_key".equals(key) && "CALL_LOGS".equals(adapterType))
			|| ("message_last_sync_key".equals(key) && "MESSAGES".equals(adapterType))) {
            // The task reports an MMCountData to onSuccess. The server count for the current type
            // is shown, then the matching last-sync timestamp is read back; 0 means no sync has
            // been recorded, so the shown time is kept.
            new MMCountTask(mLog, mMessageManager, mMMCountHandler, new AbstractListGuiCallback(mLog) {

				@Override
				@SuppressWarnings("unchecked")
				public final void onSuccess(Object arg) {
					MMCountTask.MMCountData mmCountData = (MMCountTask.MMCountData) arg;
                    long lastSyncTimestamp = 0;
					if ("CALL_LOGS".equals(adapterType)) {
						countText.setText(getString(R.string.call_logs_count, String.valueOf(mmCountData.serverCallCount)));
                        lastSyncTimestamp = mPreferencesEndPoint.getLongOrDefault("call_logs_last_sync_key", 0);
                    } else if ("MESSAGES".equals(adapterType)) {
						countText.setText(getString(R.string.messages_count, String.valueOf(mmCountData.serverMMCount)));
                        lastSyncTimestamp = mPreferencesEndPoint.getLongOrDefault("message_last_sync_key", 0);
					}
					if (lastSyncTimestamp != 0) {
						showBackupTime(lastSyncTimestamp);
					}
				}
			}).execute();
		}
	}
	
	/**
	 * In contactsMode each account becomes a ContactView whose colour cycles through
	 * pie_chart_colors by original index. With four colours, the fifth account (i = 4) gets
	 * colors[0]. Colours are assigned before sorting, so they stay with their account. Otherwise
	 * the plain row adapter is used.
	 */
	final void showAccounts(List<NabAccount> listNabAccount) {
        if (contactsMode) {
            PieChartView view = pieChartView;
            List<ContactView> accountList = new ArrayList<ContactView>();
            int[] colors = ItemsBackupScreenActivity.this.getResources().getIntArray(R.array.pie_chart_colors);
            for (int i = 0; i < listNabAccount.size(); i++) {
                NabAccount account = listNabAccount.get(i);
                accountList.add(new ContactView(
                        account.getContactsCount()
                        , colors[i % colors.length]
                        , getAccountIcon(account)
                        , getAccountLabel(account)
                        , account.getAccountName())
                );
            }

            // sort the view list - account with biggest count goes first.
            Collections.sort(accountList, new Comparator<ContactView>() {
                @Override
                public int compare(ContactView v1, ContactView v2) {
                    // Descending by count: for counts 10 and 3, comparing the 3-view with the
                    // 10-view returns 7, so the 10-view sorts first.
                    return v2.getCount() - v1.getCount();
                }
            });
            view.setAdapter(new ContactViewAdapter(this, accountList));
            // The list view reuses the pie chart's adapter, so the legend rows and the chart
            // slices come from the same sorted list.
            listView.setAdapter(pieChartView.getAdapter());
        } else {
            syncAccountAdapter = new ItemsBackupScreenActivity.SyncAccountAdapter(this, R.layout.sync_account_row, listNabAccount);
            listView.setAdapter(syncAccountAdapter);
        }
	}

    @Override
    public void onNabCallSuccess(NabActions actions, Map<String, Object> extras) {
        Object[] args = new Object[]{actions, adapterType};
        // The extras are wrapped in an OperationResult so they can be saved in onSaveInstanceState
        // and replayed later.
        isRetrievingContacts = false;
        cachedContacts = new OperationResult();
        cachedContacts.setExtras(extras);
        handleResult(cachedContacts);
    }
    
    /**
     * All view work is posted with runOnUiThread, so this can be called from whatever thread
     * delivers the result callback; it always ends by closing the spinner.
     */
    private void handleResult(final OperationResult result) {
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				boolean countShown = false;
				if ("CONTACTS".equals(adapterType)) {
                    Map<String, Object> resultMap = result.getExtras();
                    // A missing key or null value skips all the recount logic and goes straight to
                    // the final block, which displays the current backedUpCount.
                    NabSyncInformations nabSyncInfo = (NabSyncInformations) resultMap.get("nab_sync_informations");
                    Object[] args = new Object[] { nabSyncInfo, contactsSyncEnabled, backedUpCount };
					if (nabSyncInfo != null) {
						// With sync off and contacts pending, only the call-to-action panel is
						// shown, with the pending count in its text. The early return skips the
						// final display block, so the dialog is hidden here.
						if (!contactsSyncEnabled && nabSyncInfo.getPendingCount() > 0) {
							setViewVisibility(R.id.contacts_empty, View.GONE);
							setViewVisibility(R.id.contacts_content, View.GONE);
							setViewVisibility(R.id.contacts_actions, View.GONE);
							setViewVisibility(R.id.call_to_action, View.VISIBLE);
							visitScreen("ContactsCallToAction");

							if (!contactsSyncEnabled) {
								TextView detailsView = (TextView)findViewById(R.id.call_to_action_text);
								String pending = getString(R.string.contacts_pending_details, nabSyncInfo.getPendingCount());
								detailsView.setText(pending);
								((CompoundButton) findViewById(R.id.contacts_sync_switch)).setOnCheckedChangeListener(new InstantContactUploadListener());
							}
							hideProgressDialog();
							return;
						}
						
						// The per-account list appears only when sync is enabled and at least one
						// account is reported; an empty or null list leaves the list views as they
						// were.
						if (nabSyncInfo.getListNabAccount() != null && nabSyncInfo.getListNabAccount().size() > 0) {
                            if (contactsSyncEnabled) {
                                showAccounts(nabSyncInfo.getListNabAccount());
                                listView.setVisibility(View.VISIBLE);
                                setViewVisibility(R.id.contacts_empty, View.GONE);
                                setViewVisibility(R.id.contacts_content, View.VISIBLE);
                                setViewVisibility(R.id.contacts_actions, View.GONE);
                                setViewVisibility(R.id.call_to_action, View.GONE);
                            }
                        }
						
						// The count is recomputed when the fresh totals differ from what is shown.
						// After onPause has reset it to 0, a total of 120 synced contacts differs,
						// so with sync on backedUpCount becomes 120; with 0 synced and 50 on the
						// server it becomes 50. With sync off, this point is reached only when the
						// pending count is not positive.
						if ((nabSyncInfo.getTotalSyncedCount() != backedUpCount)
								|| (nabSyncInfo.getPendingCount() != backedUpCount && nabSyncInfo.getPendingCount() > 0)) {
                            if( !contactsSyncEnabled ) {
								backedUpCount = nabSyncInfo.getPendingCount();
							}
                            else {
								if (nabSyncInfo.getTotalSyncedCount() == 0) {
									backedUpCount = nabSyncInfo.getTotalServerCount();
								} else {
									backedUpCount = nabSyncInfo.getTotalSyncedCount();
								}
							}

                            // countShown stops the final block from logging the same screen visit
                            // twice, though it repeats the same visibility changes.
                            if (contactsMode) {
                                countShown = true;
                                if (countText != null) {
                                    countText.setText(String.valueOf(backedUpCount));
                                }
                                if (backedUpCount == 0) {
                                    setViewVisibility(R.id.contacts_empty, View.VISIBLE);
                                    setViewVisibility(R.id.contacts_content, View.GONE);
                                    setViewVisibility(R.id.contacts_actions, View.GONE);
                                    visitScreen("ContactsEmpty");
                                } else {
                                    setViewVisibility(R.id.contacts_empty, View.GONE);
                                    setViewVisibility(R.id.contacts_content, View.VISIBLE);
                                    setViewVisibility(R.id.contacts_actions, View.VISIBLE);
                                    visitScreen("ContactsLander");
                                }
                            } else {
                                // do translation if we have a number of items
                                int progressLabel = 0;
                                if ("MESSAGES".equals(adapterType)) {
                                    progressLabel = R.string.messages_count;
                                } else if ("CALL_LOGS".equals(adapterType)) {
                                    progressLabel = R.string.call_logs_count;
                                } else if ("CONTACTS".equals(adapterType)) {
                                    if (contactsSyncEnabled) {
                                        progressLabel = R.string.contacts_count;
                                    } else {
                                        // Plural choice: more than one uses contacts_pending_many,
                                        // while one or zero uses contacts_pending_one.
                                        if (backedUpCount > 1) {
                                            progressLabel = R.string.contacts_pending_many;
                                        } else {
                                            progressLabel = R.string.contacts_pending_one;
                                        }
                                    }
                                }
                                if (progressLabel > 0) {
                                    countText.setText(getString(progressLabel, backedUpCount));
                                }

                                bottomText.setText(getString(R.string.backup_summary));
							}
						}
					}
				}

                // Runs on every path that does not return early, redrawing with whatever
                // backedUpCount now holds: recomputed above, or the old value when nothing changed
                // or no sync information arrived.
                if (contactsMode) {
                    if (countText != null) {
                        countText.setText(String.valueOf(backedUpCount));
                    }
                    if (backedUpCount == 0) {
                        setViewVisibility(R.id.contacts_empty, View.VISIBLE);
                        setViewVisibility(R.id.contacts_content, View.GONE);
                        setViewVisibility(R.id.contacts_actions, View.GONE);
                        if (!countShown) visitScreen("ContactsEmpty");
                    } else {
                        setViewVisibility(R.id.contacts_empty, View.GONE);
                        setViewVisibility(R.id.contacts_content, View.VISIBLE);
                        setViewVisibility(R.id.contacts_actions, View.VISIBLE);
                        if (!countShown) visitScreen("ContactsLander");
                    }
                } else {
                    // do translation if we have a number of items
                    int progressLabel = 0;
                    if ("MESSAGES".equals(adapterType)) {
                        progressLabel = R.string.messages_count;
                    } else if ("CALL_LOGS".equals(adapterType)) {
                        progressLabel = R.string.call_logs_count;
                    } else if ("CONTACTS".equals(adapterType)) {
                        if (contactsSyncEnabled) {
                            progressLabel = R.string.contacts_count;
                        } else {
                            if (backedUpCount > 1) {
                                progressLabel = R.string.contacts_pending_many;
                            } else {
                                progressLabel = R.string.contacts_pending_one;
                            }
                        }
                    }
                    if (progressLabel > 0) {
                        countText.setText(getString(progressLabel, backedUpCount));
                    }

                    bottomText.setText(getString(R.string.backup_summary));
                }

                hideProgressDialog();
			}
		});
    }

	/**
	 * Writes the value to the "instant.contact.upload" row by name and to "contacts.sync", and
	 * returns true only for 1; callers pass 1 to enable and 0 to disable.
	 */
	final boolean updateInstantUpload(int value) {
		ContentValues cv = new ContentValues();
		cv.put("name", "instant.contact.upload");
		cv.put("value", value);
		Settings.SettingsTable.updateSettingByName(getContentResolver(), "instant.contact.upload", cv);
		Settings.createOrUpdateSetting(getContentResolver(), "contacts.sync", value);
		return (value == 1);
	}

	@Override
	public void onNabCallFail(NabException exception) {
	    if (exception != null) {
            Object[] argss = new Object[]{ exception.getErrorCode(),
                    exception.getErrorMessage(),
                    exception.getAccountName(),
                    exception.getOperationResult() };
        }
        isRetrievingContacts = false;
        if (cachedContacts != null)
            handleResult(cachedContacts);
        runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideProgressDialog();
			}
		});
	}

	/**
	 * Row adapter for the non-contacts-mode account list; it keeps its own reference to the list
	 * it was built with and reads it by position.
	 */
	private class SyncAccountAdapter extends ArrayAdapter<NabAccount> {
		private final Context context;
		private final List<NabAccount> accounts;
		private final LayoutInflater inflater;
		private int layoutResourceId = -1;
		
		
		public SyncAccountAdapter(Context context, int resource, List<NabAccount> objects) {
			super(context, resource, objects);
			this.context = context;
			this.layoutResourceId = resource;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			accounts = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(layoutResourceId, parent, false);
				row.setTag(new Holder(position, row));
			}
			holder = (Holder) row.getTag();
			if (accounts != null) {
				NabAccount acc = accounts.get(position);
				if (acc != null) {
					if (holder.titleView != null) {
					    String accountLabel = getAccountLabel(acc);
					    String countStr = "";
					    // A zero count leaves the number blank, so the argument is just a space
					    // plus the label. For example, 5 contacts in an account labelled "Work"
					    // fill the template with "5 Work", while 0 contacts give " Work".
					    if (acc.getContactsCount() > 0) {
					       countStr = String.valueOf(acc.getContactsCount());
                        }
                        String label = String.format(
                                getString(R.string.contacts_count), countStr + " " + accountLabel);
						holder.titleView.setText(label);
					}
					// The icon is set only if the row has a visible icon view; accounts with no
					// icon from getAccountIcon get the placeholder drawable.
					if (holder.iconView != null && holder.iconView.getVisibility() != View.GONE) {
						Drawable icon = getAccountIcon(acc);
						if (icon == null) {
							icon = context.getResources().getDrawable(R.drawable.ic_account_placeholder);
						}
						holder.iconView.setImageDrawable(icon);
					}
				}
			}
			return row;
		}
		
		/**
		 * Per-row cache of the views found in the row layout; any of them may be null if the
		 * layout lacks that id, which getView checks.
		 */
		private class Holder {
			public int position;
			public TextView titleView;
			public ImageView iconView;
			public TextView subtitleView;
			
			public Holder(int position, View row) {
				this.position = position;
				this.titleView = (TextView) row.findViewById(R.id.account_title);
				this.iconView = (ImageView) row.findViewById(R.id.icon);
				this.subtitleView = (TextView) row.findViewById(R.id.account_subtitle);
			}
		}
		
	}
	
	/**
	 * Can be called any number of times: the field is nulled after dismissal, so later calls do
	 * nothing. Spinner setup, result handling, failure and onDestroy all rely on this.
	 */
	public final void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * Turning the switch on, on SDK 23 and later, opens the permission screen only if contacts
	 * permission is missing; the setting is then written in onActivityResult under
	 * INSTANT_ACTIVITY_REQ. With permission held, or on older SDKs, it is written at once. Turning
	 * it off writes 0 with no checks.
	 */
	private class InstantContactUploadListener implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mApiConfigManager.isSdk23OrLater()) {
                        permissions = new SettingsPermissions();
                        permissions.clear();
                        if (!mPermissionManager.hasContactsPermission()) {
                            permissions.addPermission(PermissionConstant.CONTACT_PERMISSIONS);
                        }
                        if (permissions.getRequiredPermissionsCount() > 0)
                            mActivityLauncher
                                    .launchPermissionActivity(ItemsBackupScreenActivity.this
                                            , INSTANT_ACTIVITY_REQ,
                                            1, true,
                                            12,
                                            permissions);
                        else
                            updateInstantUpload(1);
                    } else {
                        updateInstantUpload(1);
                    }
                } else {
                    updateInstantUpload(0);
                }
            }
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A return with INSTANT_ACTIVITY_REQ turns the setting on once contacts permission is held. The write is posted 300 ms
        // after this callback rather than done inline. Other request codes are ignored.
        switch (requestCode) {
            case INSTANT_ACTIVITY_REQ:
                // The Handler is bound to the looper of the thread running this callback, the main
                // thread. Permission is checked again when the runnable runs, so a denied request
                // leaves the setting untouched.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPermissionManager.hasContactsPermission())
                            updateInstantUpload(1);
                    }
                }, 300);
                break;
            default:
                break;
        }
    }

	/**
	 * The display name is first tried as the name of a string resource in this package, and that
	 * resource's text is used when one exists; otherwise the raw display name stays. An empty
	 * result falls back to the account type.
	 */
	private String getAccountLabel(NabAccount nabAccount) {
		String accountLabel = nabAccount.getDisplayName();
		if (!TextUtils.isEmpty(accountLabel)) {
			int labelRes = getResources().getIdentifier(nabAccount.getDisplayName(), "string", getPackageName());
			if (labelRes > 0) {
				accountLabel = getResources().getString(labelRes);
			}
		}
		return TextUtils.isEmpty(accountLabel) ? nabAccount.getAccountType() : accountLabel;
	}

	/**
	 * Scans the cached authenticators for the account's type. This app's own authenticator gets
	 * ic_app_account. A matching one with an icon id gets that icon from its package, or the
	 * system default app icon if it cannot be loaded. Otherwise ic_default_account is returned
	 * once any authenticator has been scanned, and with none installed the result is null, which
	 * the row adapter replaces with a placeholder.
	 */
	private Drawable getAccountIcon(NabAccount nabAccount) {
	    Drawable drawable = null;
		String packageName = getApplicationContext().getPackageName();
		for (AuthenticatorDescription authDesc : authenticatorTypes) {
			if (authDesc.type.equals(nabAccount.getAccountType())) {
				if (authDesc.packageName.equals(packageName)) {
					return getResources().getDrawable(R.drawable.ic_app_account);
				}
				if (authDesc.iconId != 0) {
					drawable = getPackageManager().getDrawable(authDesc.packageName, authDesc.iconId, null);
					if (drawable == null) {
						drawable = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
					}
					return drawable;
				}
			}
			if (drawable == null) {
				drawable = getResources().getDrawable(R.drawable.ic_default_account);
			}
		}
		return drawable;
	}
    /**
     * The contacts dashboard reports the contacts wheel action; every other mode keeps the base
     * activity's tag.
     */
    @Override
    public String getActionTag() {
        return contactsMode ? mIntentActivityManager.getContactsWheelAction() : super.getActionTag();
    }

    /**
     * Resetting the count on pause means that, after any resume, a non-zero total from the sync
     * information differs from it and forces handleResult to recompute and redraw the count.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // always set this to zero
        backedUpCount = 0;

    }

    /**
     * Stores the in-flight flag and cached result under the keys onCreate reads back, so a
     * recreated screen can replay a result instead of asking again.
     */
    @Override
    public void onSaveInstanceState( Bundle savedInstanceState) {
        Object[] args = new Object[]{isRetrievingContacts, cachedContacts};
        savedInstanceState.putBoolean("IS_RETRIEVING_CONTACTS", isRetrievingContacts);
        savedInstanceState.putParcelable("CACHED_CONTACTS_VALUE", cachedContacts);
        super.onSaveInstanceState(savedInstanceState);
    }
}
