/*
 * Shows a swipeable what's-new walkthrough, then sends the user on to the next screen. onCreate
 * reads the launch extras, builds the page adapter and wires the next, skip and transfer buttons
 * through initViews; with no pages it clears the show flag and finishes at once. Leaving through
 * the next or skip button goes through handleExit, which may ask about sync and request contact
 * permissions before saveSyncSettings stores the choice and navigateOnward starts the following
 * activity and finishes this one. The back key calls navigateOnward directly and skips that
 * prompt.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torsavio.android.sync.provider.Settings;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.permission.PermissionConstant;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.WhatsNewAdapter;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.bridato.syncdrive.android.ui.permission.SettingsPermissions;
import com.minonia.android.ui.adapters.SwipePageListener;
import com.minonia.android.ui.widgets.SwiperControl;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import javax.inject.Inject;

public class WhatsNewActivity extends BaseActivity implements View.OnClickListener, Constants, SwipePageListener
{

	private static final String TAG = WhatsNewActivity.class.getSimpleName();

	private SwiperControl swiperControl;

	private WhatsNewAdapter adapter;

	/**
	 * Set from the whatsNewNavigateSettings extra; navigateOnward opens the settings screen only
	 * when this and overrideNew are both true.
	 */
	private boolean navigateSettings;

	/**
	 * Set from intentFromAboutPage; when true, skip and the last-page next button just finish,
	 * which returns to the caller.
	 */
	private boolean fromAboutPage;

	private TextView skipView;

	private TextView nextView;

	private SettingsPermissions permissions;

	/**
	 * Set from whatsNewOverrideNew; the adapter receives its negation, and when true handleExit
	 * skips the sync prompt and the permission request.
	 */
	private boolean overrideNew;

	@Inject
	PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    Log mLog;

    @Inject
    NabManager mNabManager;

    @Inject
    DialogFactory mDialogFactory;

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    IntentActivityManager mIntentActivityManager;

    @Inject
    PreferenceManager mPreferenceManager;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Turns off the window transition animation; it runs before the exit check, so it applies
		// either way.
		overridePendingTransition(0, 0);
		if (getExited())
			return;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(null);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setElevation(0);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.I));
		}

		if (showTabletUI()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			//phones don't support landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The action bar is configured above and then hidden, so this screen shows no bar.
		final ActionBar bar = getSupportActionBar();

		if (bar != null) {
			bar.hide();
		}

		setContentView(R.layout.ee);

		// Binds the button listeners; the later second call sets the same listeners and visibility
		// again.
		initViews();

		swiperControl = (SwiperControl) findViewById(R.id.nE);
        overrideNew = getIntent().getBooleanExtra("whatsNewOverrideNew", false);
		adapter = new WhatsNewAdapter(this, !overrideNew,
                mApiConfigManager, mPreferencesEndPoint, mLog);

		// With no pages, clear the flag so the screen is not offered again, and leave before
		// reading extras or attaching the adapter.
		if (adapter.getCount() == 0) {
			mPreferenceManager.setShowWhatsNew(false);
			finish();
			return;
		}

		navigateSettings = getIntent().getBooleanExtra("whatsNewNavigateSettings", false);
		fromAboutPage = getIntent().getBooleanExtra("intentFromAboutPage", false);
		mPreferenceManager.setShowWhatsNew(false);
		initViews();
		swiperControl.setAdapter(adapter);
		swiperControl.setSwipePageListener(this);
		//Move the initial focus to the first element
		swiperControl.onPageSelected(0);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.dp) {
			Intent intent = new Intent(this, MobileContentTransferIntro.class);
			// Starts the transfer intro in a new task and clears the existing one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.nc) {
			if (fromAboutPage) {
				finish();
			} else {
				handleExit(true);
			}
		} else if (v.getId() == R.id.iZ) {
			// The next button reads xV only on the last page, as set by onPageSelected. Otherwise
			// showNextPage returns false when there is no next page, and that triggers the exit.
			if (((TextView) v).getText().equals(getString(R.string.xV)) && fromAboutPage) {
				finish();
			} else if (!swiperControl.showNextPage()) {
				handleExit(true);
			}
		}
	}

	@Override
	public final void onPageSelected(int selectedPage)
	{
		if (nextView != null && skipView != null) {
			// The last page index is the count minus one; with 3 pages, page 2 shows xV and hides
			// skip.
			boolean isLastPage = (selectedPage == swiperControl.getPageCount() - 1);
			if (isLastPage) {
				nextView.setText(R.string.xV);
				skipView.setVisibility(View.GONE);
			} else {
				nextView.setText(R.string.xW);
				skipView.setVisibility(View.VISIBLE);
			}
		}

		String screenId = null;
		// Only pages 0 to 2 record a screen visit; later pages leave screenId null.
		switch (selectedPage) {
			case 0:
				screenId = "WhatsNewPanel1";
				break;
			case 1:
				screenId = "WhatsNewPanel2";
				break;
			case 2:
				screenId = "WhatsNewPanel3";
				break;
		}

		if (!TextUtils.isEmpty(screenId)) {
			visitScreen(screenId);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the page content each time the screen returns to the front.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes straight on without handleExit, so no sync prompt is shown and no settings
			// are saved.
			navigateOnward();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Initializes the static view elements.
	 */
	private void initViews()
	{
		// Initialize the static view elements.
		View p2pView = findViewById(R.id.dp);
		if (p2pView != null) {
			p2pView.setOnClickListener(this);
			// R.bool.ak shows this transfer button, while bindSkipView hides skip and next under
			// the same flag, so they are never visible together.
			p2pView.setVisibility(getResources().getBoolean(R.bool.ak) ? View.VISIBLE : View.GONE);
		}

		View closeView = findViewById(R.id.cH);
		if (closeView != null)
			closeView.setOnClickListener(this);

		View skipCandidate = findViewById(R.id.nc);
		bindSkipView(skipCandidate);
		// A missing view stays null; onPageSelected checks both views for null before using them.
		skipView = (TextView) skipCandidate;


		View nextCandidate = findViewById(R.id.iZ);
		bindSkipView(nextCandidate);
		nextView = (TextView) nextCandidate;
	}

	private void bindSkipView(View skipCandidate) {
		if (skipCandidate ==  null) {
			return;
		}
		skipCandidate.setOnClickListener(this);
		skipCandidate.setVisibility(getResources().getBoolean(R.bool.ak) ?
				View.GONE : View.VISIBLE);
	}


	private void handleExit(boolean save)
	{


        // The sync prompt applies only when R.bool.t is set and overrideNew is false; R.bool.aB
        // chooses between asking in a dialog first and going straight to the permission request.
        if (getResources().getBoolean(R.bool.t) && !overrideNew) {
            if (getResources().getBoolean(R.bool.aB)) {
                // The first listener turns sync off and continues; the second asks for contact
                // permissions.
                AlertDialog dialog = DialogFactory.buildAlertDialog(new DialogDetails(this, DialogDetails.MessageType.INFORMATION, getString(R.string.xU), getString(R.string.xT), getString(R.string.nv), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSyncSettings(false);
                        navigateOnward();
                    }
                }, getString(R.string.yw), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions();
                    }
                }));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dialog.show();
            } else {
                requestPermissions();
            }
        } else {
            navigateOnward();
        }
	}

    final void navigateOnward() {
        // Opens the settings data classes screen only when both flags are true, otherwise the
        // default screen; either way this activity finishes.
        if (navigateSettings && overrideNew) {
            startActivity(mIntentActivityManager.getSettingsDataclassesIntent());
        } else {
            startActivity(mIntentActivityManager.getDefaultIntent());
        }
        finish();
    }

    final void requestPermissions() {
        // When the feature cannot be used on this SDK, sync is turned on without asking for
        // permissions.
        if (mApiConfigManager.canUseFeatureOnSdk()) {
            permissions = new SettingsPermissions();
            permissions.addPermission(PermissionConstant.CONTACT_PERMISSIONS);
            if (permissions.getRequiredPermissionsCount() > 0) {

                // Request code 8 is the code that onActivityResult checks before saving sync as
                // on.
                mActivityLauncher.launchPermissionActivity(this, 8, 1, true, 12, permissions);
            } else {
                // No contact permission is still needed, so turn sync on and continue.
                saveSyncSettings(true);
                navigateOnward();
            }
        } else {
            saveSyncSettings(true);
            navigateOnward();
        }
    }

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Handler handler = new Handler();
		// Waits 300 ms on the current thread's looper before acting. Any result navigates onward,
		// but only request code 8 saves sync as on; the result code is not checked.
		handler.postDelayed(new Runnable() {
			public void run()
			{
				if (requestCode == 8) {
					saveSyncSettings(true);
				}
				navigateOnward();
			}
		}, 300);
	}

	final void saveSyncSettings(boolean set)
	{
		try {
			// Writes 1 or 0 to contacts.sync, updates the instant.photo.upload row by name, then
			// sets auto sync to the same value.
			Settings.createOrUpdateSetting(getContentResolver(),
					"contacts.sync", set ? 1 : 0);
			ContentValues values = new ContentValues();
			values.put("name", "instant.photo.upload");
			values.put("value", Integer.valueOf(set ? 1 : 0));
			Settings.SettingsTable.updateSettingByName(getContentResolver(), "instant.photo.upload", values);
			mNabManager.getSyncManager().setAutoSync(set, null);
		} catch (Exception e) {
			StringBuilder msg = new StringBuilder("Unable to update contact settings : ");
			msg.append(e.getMessage());
		}
	}
}
