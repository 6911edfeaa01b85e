/*
 * Builds the settings screen: a list of rows from resource arrays plus fixed extra rows, an
 * upgrade button or link, an online-storage quota text and bar, and a Google endpoint toggle.
 * Shared state is a SignUpObject stored under "sign_up_object_13_5" in the "ch_prefs" complex
 * preferences; refresh paths reload it, copy "onlineStorageUsed" into sizeSelected, store it and
 * redraw through getCurrentQuotaUsageText and setProgressBarQuota. When mMakeNabCall is set,
 * account summary, email update, Google endpoint and profile requests go through NabManager and
 * return in onNabCallSuccess or onNabCallFail; otherwise changes are written locally. Tablets open
 * row details in a shared container, phones in activities or dialogs.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.wsgmodel.contactscommonobjects.Contact;
import com.torsavio.android.wsgmodel.contactscommonobjects.Telephone;
import com.torsavio.android.wsgmodel.contactscommonobjects.TelephoneTypeEnum;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.model.Feature;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.nab.util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.util.AccountSummaryUtils;
import com.minonia.cloudsdk.utils.units.ByteUnit;
import com.bridato.syncdrive.android.model.util.MemoriesUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AboutActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.UpgradeActivity;
import com.bridato.syncdrive.android.ui.gui.activities.WebViewActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AppVersionFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsDataclassesActivity;
import com.bridato.syncdrive.android.ui.nab.adapters.SettingsAdapter;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.bridato.syncdrive.android.ui.nab.util.DevicemangementActivity;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class SettingsFragment extends AbstractBaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        AdapterView.OnItemClickListener, NabResultHandler {

    /**
     * Key in the "ch_prefs" shared preferences holding when the account summary call last ran;
     * onCreateView reads it, and 0 means it never ran.
     */
    public static final String GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME = "GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME";

    /**
     * 30 * 4 * 1000 = 120 000 ms, so onCreateView skips the account summary call when its last run
     * was under two minutes ago.
     */
    public static final long GET_ACCOUNT_SUMMARY_REQUEST_INTERVAL_MS = 30 * 4 * 1000;

    static final String TAG = SettingsFragment.class.getName();

    private static final long STORAGE_METER_MIN_UPDATE_INTERVAL_MS = 60000;

    /**
     * Request code for SettingsDataclassesActivity; onActivityResult reloads the data classes when
     * it returns RESULT_OK.
     */
    private static final int REQUEST_SETTINGS_DATA = 1;

    /**
     * Request code that onActivityResult checks before replaying the NAB action named in the
     * result's "service_call" extra.
     */
    private static final int REQUEST_CREDENTIALS = 37;

    @Inject
    SyncDrive mSyncDrive;

    @Inject
    Log mLog;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    OfflineAccessManager mOfflineAccessManager;

    @Inject
    NabUtil mNabUtil;

    @Inject
    DialogFactory mDialogFactory;

    @Inject
    BaseActivityUtils mBaseActivityUtils;

    @Inject
    PreferencesEndPoint mPep;

    @Inject
    MemoriesUtils mMemoriesUtils;

    @Inject
    NabManager mNabManager;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    StorageMeterTaskFactory mStorageMeterTaskFactory;

    @Inject
    InstrumentationManager mInstrumentationManager;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    PackageNameHelper mPackageNameHelper;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;

    /**
     * Second injected PreferencesEndPoint; this class uses it for the roaming preference and hands
     * it to the settings adapter, while mPep serves the storage figures and the listener
     * registration.
     */
    @Inject
    PreferencesEndPoint mPreferenceEndPoint;

    ToggleButton mgoogleToggleButton;

    RelativeLayout googleToggleButtonLayout;

    String[] settings;

    ErrorDisplayer errorDisplayer;

    /**
     * Cached copy of the "sign_up_object_13_5" entry in the "ch_prefs" complex preferences, and it
     * may be null. It is reloaded in onResume, in fillInOnlineStorageMeterBar and after account
     * calls; sizeSelected holds the used-storage figure in the same units as "onlineStorageAll".
     */
    SignUpObject signUpObject;

    /**
     * Most recent dialog from showProgressDialog; the NAB callbacks and ClearOfflineContentTask
     * dismiss it.
     */
    ProgressDialog progressDialog;

    SettingsAdapter settingsAdapter;

    /**
     * Runs fillInOnlineStorageMeterBar; it is posted to the UI thread after an account summary
     * creates a new sign-up object.
     */
    final Runnable mStorageUpdateRunnable = createStorageUpdateRunnable();

    TextView mTextCurrentUsage;

    /**
     * Row with id 10, created only when offline access is enabled; the offline tasks write the
     * cache-size text into its secondary title, so they must not run while it is null.
     */
    SettingsRow mOfflineContentSettingsRow;

    /**
     * Built during field initialisation; it holds the fragment but reads none of its fields until
     * it runs.
     */
    private final Runnable mStorageUpdateRequestRunnable = createStorageUpdateRequestRunnable();

    private final Handler mStorageUpdateHandler = new Handler();

    private NabSettingsActivity mActivity;

    private NabActions currentNabActions = null;

    /**
     * Set from a resource flag in onCreateView. True routes account changes through NabManager
     * calls; false writes them straight to the local settings and preferences.
     */
    private boolean mMakeNabCall = false;

    /**
     * Holds the same SettingsRow objects as the adapter's array, because toArray copies
     * references, so clearing mSelected here changes what the adapter draws.
     */
    private List<SettingsRow> settings_data = null;

    private SharedPreferences mPrefs;

    private ProgressBar mQuotaBar;

    private Button mUpgradeButton;

    private TextView mUpgradeText;

    private View mTopBar;

    private String launchGoogleURL = null;

    private ProgressBar mGoogleProgress;

    private String emailAdr;

    @Override
    public void onStart() {
        super.onStart();
        // A deactivated account gets no storage refresh request.
        if (!isAccountDeactivated()) {
            mStorageUpdateRequestRunnable.run();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ComplexPreferences mComplexPreferences = ComplexPreferences
                .getComplexPreferences(getActivity().getApplicationContext(), "ch_prefs",
                        Context.MODE_PRIVATE);
        signUpObject = mComplexPreferences
                .getObject("sign_up_object_13_5", SignUpObject.class);
        // This check also sets up the upgrade control and the view visibility, so it does that
        // work even when it returns false. signUpObject is reread just above, so the check and the
        // quota text use the latest stored values.
        if (isQuotaDisplayedIfFeatureIsNotThere()) {
            mTextCurrentUsage.setText(getCurrentQuotaUsageText());
            // setProgressBarQuota dereferences signUpObject, so it runs only when an object was
            // stored.
            if (signUpObject != null) {
                setProgressBarQuota();
            }
            mStorageUpdateRequestRunnable.run();
        }

    }

    @Override
    public void onPause() {
        // The request runnable is removed from the handler only when the activity is finishing,
        // not on a plain pause.
        if (getActivity().isFinishing()) {
            mStorageUpdateHandler.removeCallbacks(mStorageUpdateRequestRunnable);
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On a data-class result, the classes are reloaded and handed to the adapter.
        if (requestCode == REQUEST_SETTINGS_DATA) {
            if (resultCode == Activity.RESULT_OK) {
                DataClass[] dataClasses = DataClass
                        .getDataClasses(mActivity, mApiConfigManager, mBaseActivityUtils, mAuthenticationStorage, mSyncDrive,
                                mNabManager, false);
                settingsAdapter.swapDataClass(dataClasses);
                settingsAdapter.notifyDataSetChanged();
            }
        } else if (mMakeNabCall) {
            // Replays the action named in the "service_call" extra; NabActions.valueOf throws if
            // the name matches no constant. UPDATEACCOUNT reuses the email that
            // onEmailAdressUpdated last accepted and rereads the stored sign-up object first.
            if (requestCode == REQUEST_CREDENTIALS && resultCode == Activity.RESULT_OK && mMakeNabCall) {
                String mNabActions = intent.getStringExtra("service_call");
                NabActions nabEnum = NabActions.valueOf(mNabActions);
                switch (nabEnum) {
                    case UPDATEACCOUNT:
                        HashMap<String, Object> extras = new HashMap<String, Object>();
                        extras.put("email", emailAdr);
                        ComplexPreferences cacheinfo_complexPreference = ComplexPreferences
                                .getComplexPreferences(mActivity.getApplicationContext(), "ch_prefs",
                                        Context.MODE_PRIVATE);
                        signUpObject = cacheinfo_complexPreference
                                .getObject("sign_up_object_13_5", SignUpObject.class);
                        mNabManager.getRemoteAccess().makeNabCall(nabEnum, extras, this);
                        break;

                    default:
                        mNabManager.getRemoteAccess().makeNabCall(nabEnum, null, this);
                        break;
                }
            } else if (resultCode == 2000) {
                // Result code 2000 stores 1 as the Google endpoint setting and passes RESULT_OK on
                // to the host activity; 2002 to 2004 and RESULT_CANCELED store 0.
                mNabUtil.updateGoolgeEnpointSettings(1);
                getActivity().setResult(Activity.RESULT_OK);
            } else if (resultCode == 2002
                    || resultCode == 2003
                    || resultCode == 2004) {
                mNabUtil.updateGoolgeEnpointSettings(0);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mNabUtil.updateGoolgeEnpointSettings(0);
            } else {
                // Any other result code goes to the base class.
                super.onActivityResult(requestCode, resultCode, intent);
            }
            // After any of the branches above, the toggle is reset from the provisioned state so
            // that it matches what was stored.
            mgoogleToggleButton.setChecked(mNabUtil.isGoogleEndPointProvisioned());
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        mPep.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Sets up the upgrade control and the quota views, and returns whether the quota should show.
     * A deactivated account returns false without touching any view. The views are bound in
     * onCreateView, which must run first.
     */
    final boolean isQuotaDisplayedIfFeatureIsNotThere() {
        int buttonText;
        boolean isDisplayedQuota;
        if (isAccountDeactivated()) {
            isDisplayedQuota = false;
        } else {
            // One button text is used when the last of the sorted features carries the account's
            // current feature code, and the other text in every other case, including a null
            // object or an empty feature list.
            if (signUpObject != null && !signUpObject.features.isEmpty() && signUpObject.getSortedFeatures().get(signUpObject.features.size() - 1).featureCode
                    .equals(signUpObject.featureCode)) {
                buttonText = R.string.rQ;
            } else {
                buttonText = R.string.tX;
            }

            // An integer resource selects the control: 1 shows a button, 2 shows the inline link
            // between "##" tokens, and any other value hides both.
            int b = getActivity().getResources().getInteger(R.integer.m);
            if (b == 1) {
                enableUpgradeButton(buttonText, "##");
            } else if (b == 2) {
                enableHyperLinkAndDisableButton(buttonText, "##");
            } else {
                mUpgradeText.setVisibility(View.GONE);
                mUpgradeButton.setVisibility(View.GONE);
            }

            // Example: a non-null object with sizeSelected 5, "onlineStorageAll" 100 and an
            // existing feature reaches the final else, which shows the text and bar and returns
            // true. With "onlineStorageAll" at -1, both tests pass and the views are hidden. The
            // inner else returns true without changing visibility; it is reached only in NAB mode
            // with no existing feature while the upgrade display is disabled.
            if (signUpObject == null || ((signUpObject.getExistingFeature() == null
                    && mMakeNabCall) || signUpObject.sizeSelected == 0) || mPep.getLongOrDefault("onlineStorageAll", -1) == -1) {
                if (isUpgradeDisplayEnabled() || mPep.getLongOrDefault("onlineStorageAll",
                        -1) == -1 || signUpObject == null || signUpObject.sizeSelected == 0) {
                    mTextCurrentUsage.setVisibility(View.GONE);
                    mQuotaBar.setVisibility(View.GONE);
                    isDisplayedQuota = false;
                } else {
                    isDisplayedQuota = true;
                }
            } else {
                mTextCurrentUsage.setVisibility(View.VISIBLE);
                mQuotaBar.setVisibility(View.VISIBLE);
                isDisplayedQuota = true;
            }
        }

        return isDisplayedQuota;
    }

    private boolean isAccountDeactivated() {
        return mAuthenticationStorage.isAccountDeactivated();
    }

    /**
     * Wraps the text between the token pairs in colour, underline, bold and an
     * UpgradeClickableSpan. LinkMovementMethod is what lets a ClickableSpan in a TextView receive
     * taps, which then reach onClick with mUpgradeText as the view.
     */
    private void enableHyperLinkAndDisableButton(int buttonText, String Archaism) {
        CharSequence link = SpanTokensHelper
                .applySpanBetweenTokens(getString(buttonText), Archaism,
                        new ForegroundColorSpan(getResources().getColor(R.color.u)),
                        new UnderlineSpan(), new StyleSpan(Typeface.BOLD),
                        new SettingsFragment$UpgradeClickableSpan(this));

        mUpgradeText.setText(link);
        mUpgradeText.setMovementMethod(LinkMovementMethod.getInstance());
        mUpgradeText.setVisibility(View.VISIBLE);
        mUpgradeButton.setVisibility(View.GONE);
    }

    /**
     * Button variant of the upgrade control; its clicks go to onClick, which matches the button's
     * id.
     */
    private void enableUpgradeButton(int buttonText, String Archaism) {
        CharSequence link = SpanTokensHelper
                .applySpanBetweenTokens(getActivity().getString(buttonText), Archaism);
        mUpgradeButton.setText(link);
        mUpgradeButton.setOnClickListener(this);
        mUpgradeButton.setVisibility(View.VISIBLE);
        mUpgradeText.setVisibility(View.GONE);
    }

    /**
     * Shows an information alert whose one button has a listener that does nothing of its own.
     */
    private void showCannotUpgradeDialog(String message, String title) {
        mNabUiUtils.showAlertDialog(getActivity(), DialogDetails.MessageType.INFORMATION, title,
                message, null, null, getString(R.string.oc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a NabSettingsActivity or this cast throws ClassCastException;
        // onCreateView and the NAB paths use mActivity, and onDetach clears it.
        mActivity = (NabSettingsActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LayoutInflater localInflater = inflater.cloneInContext(getActivity().getApplicationContext());
        View v = localInflater.inflate(R.layout.dn, null);
        // mMakeNabCall must be set before the sign-up object check and the quota check below,
        // because both read it.
        mMakeNabCall = getResources().getBoolean(R.bool.aH);

        mTextCurrentUsage = (TextView)v.findViewById(R.id.ny);
        mQuotaBar = (ProgressBar)v.findViewById(R.id.le);
        mGoogleProgress = (ProgressBar)v.findViewById(R.id.fI);

        mPep.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        ComplexPreferences comPreferences = getComPreferences();

        signUpObject = comPreferences.getObject("sign_up_object_13_5", SignUpObject.class);
        // this should happen only first time
        if (signUpObject == null && !mMakeNabCall) {
            // This runs only in local mode: a blank object is stored so that later steps have one.
            // In NAB mode the field stays null until an account summary creates it.
            signUpObject = new SignUpObject();
            comPreferences.putObject("sign_up_object_13_5", signUpObject);
            comPreferences.commit();
        }

        mTopBar = v.findViewById(R.id.op);
        // Copies the stored used-storage figure into sizeSelected and stores it (onResume reads the
        // stored object again); the other branch hides the top bar.
        long val = mPep.getLongOrDefault("onlineStorageUsed", -1);

        if (val != -1 && signUpObject != null) {
            signUpObject.sizeSelected = val;
            comPreferences.putObject("sign_up_object_13_5", signUpObject);
            comPreferences.commit();
        } else {
            mTopBar.setVisibility(View.GONE);
        }

        mUpgradeButton = (Button)v.findViewById(R.id.nw);
        mUpgradeText = (TextView)v.findViewById(R.id.nx);
        googleToggleButtonLayout = (RelativeLayout)v.findViewById(R.id.fK);
        mgoogleToggleButton = (ToggleButton)v.findViewById(R.id.fJ);
        if (mApiConfigManager.hideGoogleAndEmailSettings()) {
            googleToggleButtonLayout.setVisibility(View.GONE);
        }

        if (mNabUtil.isGoogleEndPointProvisioned()) {
            mgoogleToggleButton.setChecked(true);
        } else {
            mgoogleToggleButton.setChecked(false);
        }

        // Called for its effect on the upgrade control and the quota views; the result is ignored
        // here.
        isQuotaDisplayedIfFeatureIsNotThere();

        // A resource flag chooses one array outright; otherwise tablets and phones each get their
        // own array.
        if (getResources().getBoolean(R.bool.P)) {
            settings = getResources().getStringArray(R.array.A);
        } else if (mBaseActivityUtils.isTabletUi()) {
            settings = getResources().getStringArray(R.array.O);
        } else {
            settings = getResources().getStringArray(R.array.B);
        }

        boolean isTopUpOptionAvailable = getResources().getBoolean(R.bool.az);
        if (!isTopUpOptionAvailable) {
            mTopBar.setVisibility(View.GONE);
        }

        settings_data = new ArrayList<>();

        final boolean isTablet = mBaseActivityUtils.isTabletUi();
        // Each kept index becomes the row id that onItemClick switches on. Index 3 (email) is
        // dropped when top-up is unavailable or the Google and email settings are hidden, index 4
        // (about) is dropped on tablets, and index 1 (network) is dropped for a deactivated
        // account.
        for (int i = 0; i < settings.length; i++) {
            if ((!isTopUpOptionAvailable || mApiConfigManager.hideGoogleAndEmailSettings()) && (i == 3)) {
                continue;
            }
            if (isTablet && i == 4) {
                continue;
            }
            if ((mAuthenticationStorage.isAccountDeactivated()) && (i == 1)) {
                continue;
            }
            settings_data.add(new SettingsRow(i, settings[i]));
        }

        // Tablets get terms-and-conditions, privacy and version rows with ids 101 to 103 in place
        // of the about row; the two URL rows appear only when their URL is non-empty.
        if (isTablet) {
            if (!TextUtils.isEmpty(mApiConfigManager.getTandcUrl())) {
                settings_data.add(
                        new SettingsRow(101, getString(R.string.up)));
            }
            if (!TextUtils.isEmpty(mApiConfigManager.getPrivacyPolicyUrl())) {
                settings_data.add(
                        new SettingsRow(102, getString(R.string.pt)));
            }
            settings_data.add(
                    new SettingsRow(103, getString(R.string.av)));
        }

        settings_data.add(new SettingsRow(8,
                getString(R.string.nV)));
        settings_data.add(new SettingsRow(7,
                getString(R.string.nU)));

        // The offline row and its size lookup exist only when offline access is enabled; the task
        // fills in the size text later.
        if (mOfflineAccessManager.isOfflineAccessEnabled()) {
            mOfflineContentSettingsRow = new SettingsRow(10,
                    getString(R.string.oa));
            settings_data.add(
                    mOfflineContentSettingsRow);
            updateOfflineAccessStorageUsage();
        }
        boolean pauseOnRoamingFeatureEnabled = mActivity.getResources().getBoolean(R.bool.s);
        new StringBuilder("pauseOnRoamingFeatureEnabled is ")
                .append(pauseOnRoamingFeatureEnabled);
        // When the feature is on and the preference was never set, defaults are written once: the
        // preference becomes false, "is.roaming.allowed" is set to 1 in the settings provider, and
        // the sync manager allows roaming. A RuntimeException from the sync manager is swallowed
        // so the screen still builds. With the feature off, the preference is forced to false on
        // every view creation.
        if (pauseOnRoamingFeatureEnabled) {
            settings_data.add(new SettingsRow(9,
                    getString(R.string.qE)));
            if (!mPreferenceEndPoint.getSharedPreferences()
                    .contains("settings_pause_sync_backup_upon_roaming")) {
                mPreferenceEndPoint.putBoolean("settings_pause_sync_backup_upon_roaming", false);
                ContentValues cv = new ContentValues();
                cv.put("name", "is.roaming.allowed");
                cv.put("value", 1);
                Settings.SettingsTable.updateSettingByName(mActivity.getContentResolver(), "is.roaming.allowed", cv);
                try {
                    mNabManager.getSyncManager().setAllowRoaming(true, null);
                } catch (RuntimeException e) {
                }
            }
        } else {
            mPreferenceEndPoint.putBoolean("settings_pause_sync_backup_upon_roaming", false);
        }

        if (getResources().getBoolean(R.bool.b)) {
            settings_data.add(
                    new SettingsRow(104, getString(R.string.rP)));
        }

        // The rows are copied into an array for the adapter, but the row objects stay shared with
        // settings_data.
        DataClass[] dataClasses = DataClass
                .getDataClasses(mActivity, mApiConfigManager, mBaseActivityUtils, mAuthenticationStorage, mSyncDrive, mNabManager, false);
        SettingsRow[] rows = new SettingsRow[settings_data.size()];
        settings_data.toArray(rows);
        settingsAdapter = new SettingsAdapter(mActivity.getApplicationContext(), mLog,
                R.layout.dk, rows, dataClasses, mAuthenticationStorage, mPreferenceEndPoint, mNabManager, this);
        // In NAB mode the adapter also gets the buddy mobile number of the profile contact.
        if (mMakeNabCall) {
            settingsAdapter.setBuddyMobNo(mNabUtil.getBuddyProfileMobileNumber(
                    mNabUtil.getProfileContactId()));
        }
        mActivity.getLayoutInflater().inflate(R.layout.do_, null);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(this);
        mgoogleToggleButton.setOnClickListener(this);

        // A deactivated account hides the top bar and skips the account summary. Otherwise, in NAB
        // mode, the call is made when it never ran (stored time 0) or ran at least
        // GET_ACCOUNT_SUMMARY_REQUEST_INTERVAL_MS ago; a run 90 s ago skips it, and a run 150 s
        // ago sends it.
        if (isAccountDeactivated()) {
            mTopBar.setVisibility(View.GONE);
        } else {
            currentNabActions = NabActions.GET_ACCOUNT_SUMMARY;
            mPrefs = mActivity.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
            if (mMakeNabCall) {
                long getAccountSummaryLastExecutedTime = mPrefs.getLong(GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME, 0);
                final long currentTimestamp = System.currentTimeMillis();
                if (getAccountSummaryLastExecutedTime == 0 || (currentTimestamp
                        - getAccountSummaryLastExecutedTime)
                        >= GET_ACCOUNT_SUMMARY_REQUEST_INTERVAL_MS) {
                    mNabManager.getRemoteAccess().makeNabCall(
                            NabActions.GET_ACCOUNT_SUMMARY, null, this);
                }

            }
        }

        //get first item view
        if (mBaseActivityUtils.isTabletUi()) {
            // Index 0 is never skipped above, so on tablets the first row has id 0 and its
            // data-class pane opens at once; this needs a non-empty settings array.
            SettingsRow item = settingsAdapter.getItem(0);
            item.mSelected = true;
            showDataClassesSettingsDialog(item);
        }

        return v;
    }

    private void updateOfflineAccessStorageUsage() {
        new SettingsFragment$OfflineStorageUsageTask(this, mLog).execute();
    }

    /**
     * Opens the same "ch_prefs" store that onResume and the NAB callbacks open directly; it uses
     * mActivity, so it works only while the fragment is attached.
     */
    final ComplexPreferences getComPreferences() {
        return ComplexPreferences
                .getComplexPreferences(mActivity.getApplicationContext(),
                        "ch_prefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroyView() {
        // Clears a static cache held by MemoriesUtils when the view goes away.
        MemoriesUtils.clearTextLineCache();
        super.onDestroyView();
    }

    /**
     * Builds the usage text from signUpObject.sizeSelected and "onlineStorageAll", and returns ""
     * when there is no sign-up object. Callers check isQuotaDisplayedIfFeatureIsNotThere first,
     * which rules out an unknown total of -1.
     */
    final String getCurrentQuotaUsageText() {
        long quotaAll;
        long percentage = 0;
        UnitValuePair currentQuota;
        UnitValuePair usedQuota;
        String quotaUsageText;

        if (signUpObject != null) {
            quotaAll = mPep.getLongOrDefault("onlineStorageAll", -1);
            currentQuota = UnitValuePair.truncateSize(Math.round((double)signUpObject.sizeSelected));
            usedQuota = UnitValuePair.truncateSize(Math.round((double)quotaAll));

            // A used figure above the total is clamped to the total and persisted, so the text and
            // the bar never show more than the quota.
            if (Math.round((double)signUpObject.sizeSelected) > Math
                    .round((double)quotaAll)) {
                signUpObject.sizeSelected = quotaAll;
                ComplexPreferences comPreferences = getComPreferences();
                comPreferences.putObject("sign_up_object_13_5", signUpObject);
                comPreferences.commit();
                currentQuota = UnitValuePair
                        .truncateSize(Math.round((double)signUpObject.sizeSelected));
            }
            // The total is always forced to whole numbers; the used figure is forced to whole
            // numbers only when its unit is not gigabytes.
            usedQuota.setForceNoDecimals(true);
            if (!currentQuota.getUnit().equals(ByteUnit.GIGA_BYTES)) {
                currentQuota.setForceNoDecimals(true);
            }
            currentQuota.setForceNoBytesOrKBytes(true);
            percentage = calculatePercentage(currentQuota, usedQuota, quotaAll, percentage);
            quotaUsageText = getResources().getString(R.string.rR, currentQuota.toString(),
                    usedQuota.toString(), String.valueOf(percentage) + "%");
            return quotaUsageText;
        }
        return "";
    }

    /**
     * Keeps the passed-in value (0 from getCurrentQuotaUsageText) unless both sizes are positive.
     * In that case it rounds sizeSelected over quotaAll to a whole percent and caps it at 100.
     * Example: 1 073 741 824 of 3 221 225 472 gives 33.33, shown as 33.
     */
    private long calculatePercentage(UnitValuePair currentQuota, UnitValuePair usedQuota, long quotaAll,
            long percentage) {
        if (currentQuota.getValue() > 0 && usedQuota.getValue() > 0) {
            percentage = Math.round(100.0 * signUpObject.sizeSelected / quotaAll);
            if (percentage > 100) {
                percentage = 100;
            }
        }
        return percentage;
    }

    /**
     * Both max and progress are divided by 1024 so that large longs fit in an int; for example, a
     * total of 5 368 709 120 gives a max of 5 242 880. signUpObject must not be null here.
     */
    final void setProgressBarQuota() {
        mQuotaBar.setMax((int)(mPep.getLongOrDefault("onlineStorageAll", -1) / 1024L));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mQuotaBar.setProgress(0);
        }
        mQuotaBar.setProgress((int)(signUpObject.sizeSelected / 1024L));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Every selection is cleared first; on tablets only the clicked row is then marked, and
        // the notify call at the end redraws the highlight.
        for (SettingsRow row : settings_data) {
            row.mSelected = false;
        }
        SettingsRow row = settingsAdapter.getItem(position);
        if (mBaseActivityUtils.isTabletUi()) {
            row.mSelected = true;
        }
        // The cases are row ids, not list positions, because rows can be skipped when the list is
        // built.
        switch (row.mId) {
            case 0:
                showDataClassesSettingsDialog(row);
                break;
            case 6:
                Intent deviceMangementIntent = new Intent(getActivity(),
                        DevicemangementActivity.class);
                startActivity(deviceMangementIntent);

                break;
            case 8:
                showNotificationTypeDialog(row);
                break;
            case 1:
                showNetworkSettingsDialog(row);
                break;
            case 2:
                showIntervalSettingsDialog(row);
                break;
            case 3:
                showEmailSettingsDialog(row);
                break;
            case 4:
                showAboutActivity(row);
                break;
            // Rows 101 to 103 exist only on tablets, and the methods they call act only on
            // tablets.
            case 101:
                showWebViewFragment(row, mApiConfigManager.getTandcUrl());
                break;
            case 102:
                showWebViewFragment(row, mApiConfigManager.getPrivacyPolicyUrl());
                break;
            case 103:
                showAppVersion(row);
                break;
            case 104:
                String delAccountUrl = mApiConfigManager.getDeleteAccountUrl();
                // Fills the URL placeholders. The redirect is this app's package name used as a
                // scheme, followed by WebViewFragment's close marker. The cancel URL is emptied,
                // and the email and the language (default locale) become "" when they are null.
                String url = delAccountUrl.replace("${email}", getNotNullString(mAuthenticationStorage.getEmail()));
                url = url.replace("${redirect_url}",
                        mPackageNameHelper.getPackageName() + "://" + WebViewFragment.CLOSE_VIEW_MARKER);
                url = url.replace("${cancel_url}", "");
                url = url.replace("${language}", getNotNullString(Locale.getDefault().getLanguage()));
                showWebViewFragment(getString(R.string.cr), url);
                break;
            default:
                break;
        }
        settingsAdapter.notifyDataSetChanged();
    }

    private void showAboutActivity(SettingsRow row) {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Tablets put the dialog fragment in the same container as the other tablet panes; phones
     * start SettingsDataclassesActivity for a result, which onActivityResult handles.
     */
    private void showDataClassesSettingsDialog(SettingsRow row) {
        if (mBaseActivityUtils.isTabletUi()) {
            SettingsDataclassesDialog dialog = new SettingsDataclassesDialog();
            getFragmentManager().beginTransaction()
                    .replace(R.id.mp, dialog, SettingsDataclassesDialog.class.getName())
                    .commit();
        } else {
            Intent intent = new Intent(getActivity(), SettingsDataclassesActivity.class)
                    .putExtra("title", row.mTitle);
            startActivityForResult(intent, REQUEST_SETTINGS_DATA);
        }
    }

    /**
     * Acts only on tablets; the row argument is not used.
     */
    private void showWebViewFragment(SettingsRow row, String link) {
        if (mBaseActivityUtils.isTabletUi()) {
            Bundle variable = new Bundle();
            variable.putString(WebViewFragment.ARG_URL, link);
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(variable);
            getFragmentManager().beginTransaction()
                    .replace(R.id.mp, fragment, WebViewFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Tablets show the page in the shared container; phones open WebViewActivity with the title
     * and the URL.
     */
    private void showWebViewFragment(String title, String url) {
        if (mBaseActivityUtils.isTabletUi()) {
            Bundle variable = new Bundle();
            variable.putString(WebViewFragment.ARG_URL, url);
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(variable);
            getFragmentManager().beginTransaction()
                .replace(R.id.mp, fragment, WebViewFragment.class.getName())
                .commit();
        } else {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            intent.putExtra(WebViewFragment.ARG_TITLE, title);
            intent.putExtra(WebViewFragment.ARG_URL, url);
            startActivity(intent);
        }
    }

    private void showAppVersion(SettingsRow row) {
        if (mBaseActivityUtils.isTabletUi()) {
            AppVersionFragment fragment = new AppVersionFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.mp, fragment, AppVersionFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Called when data-class settings change elsewhere; swaps the adapter's classes and redraws
     * the list.
     */
    public void onDataClassSettingUpdated(DataClass[] dataClasses) {
        settingsAdapter.swapDataClass(dataClasses);
        settingsAdapter.notifyDataSetChanged();
    }

    private void showNotificationTypeDialog(SettingsRow row) {
        if (mBaseActivityUtils.isTabletUi()) {
            SettingsNotificationTypeDialog dialog = new SettingsNotificationTypeDialog();
            getFragmentManager().beginTransaction()
                    .replace(R.id.mp, dialog, SettingsNotificationTypeDialog.class.getName())
                    .commit();
        } else {
            SettingsNotificationTypeDialog dialog = new SettingsNotificationTypeDialog(row.mTitle);
            dialog.show(mActivity);
        }
    }

    private void showNetworkSettingsDialog(SettingsRow row) {
        if (mBaseActivityUtils.isTabletUi()) {
            SettingsNetworkDialog dialog = new SettingsNetworkDialog();
            getFragmentManager().beginTransaction()
                    .replace(R.id.mp, dialog, SettingsNetworkDialog.class.getName())
                    .commit();
        } else {
            SettingsNetworkDialog dialog = new SettingsNetworkDialog(row.mTitle);
            dialog.show(mActivity);
        }
    }

    /**
     * Logs a page start for instrumentation, redraws the rows and confirms the change with a
     * toast.
     */
    public void onNetworkSettingUpdated() {
        mInstrumentationManager.startPage("SettingsHowToBackup");
        settingsAdapter.notifyDataSetChanged();
        mToastFactory.makeText(getString(R.string.rN), Toast.LENGTH_SHORT).show();
    }

    private void showIntervalSettingsDialog(SettingsRow row) {
        if (mBaseActivityUtils.isTabletUi()) {
            SettingsIntervalDialog dialog = new SettingsIntervalDialog();
            getFragmentManager().beginTransaction()
                    .replace(R.id.mp, dialog, SettingsIntervalDialog.class.getName())
                    .commit();
        } else {
            SettingsIntervalDialog dialog = new SettingsIntervalDialog(row.mTitle);
            dialog.show(mActivity);
        }
    }

    public void onIntervalSettingUpdated() {
        mInstrumentationManager.startPage("SettingsWhenToBackup");
        settingsAdapter.notifyDataSetChanged();
        mToastFactory.makeText(getString(R.string.rL), Toast.LENGTH_SHORT).show();
    }

    private void showEmailSettingsDialog(SettingsRow row) {
        if (mBaseActivityUtils.isTabletUi()) {
            SettingsEmailDialog dialog = new SettingsEmailDialog();
            getFragmentManager().beginTransaction()
                    .replace(R.id.mp, dialog, SettingsEmailDialog.class.getName())
                    .commit();
        } else {
            // On phones the dialog is shown only when a resource flag is off, and "address" in its
            // title is replaced by "Address ".
            if (!mActivity.getResources().getBoolean(R.bool.l)) {
                SettingsEmailDialog dialog = new SettingsEmailDialog(
                        row.mTitle.replace("address", "Address "));
                dialog.show(mActivity);
            }
        }
    }

    /**
     * Used to fill URL placeholders, so a null value becomes an empty string.
     */
    protected String getNotNullString(String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns true for any non-empty address that passes the validity check, even in NAB mode,
     * where the update is only requested and finishes in onNabCallSuccess. Local mode writes
     * "email.address" and the stored sign-up object at once, relying on onCreateView having stored
     * one.
     */
    public boolean onEmailAdressUpdated(String email) {
        boolean isValid = false;
        mInstrumentationManager.startPage("SettingsEmailAddress");
        if (!TextUtils.isEmpty(email) && NabUiUtils.isValidEmailValid(email)) {
            emailAdr = email;
            if (mMakeNabCall) {
                HashMap<String, Object> extras = new HashMap<String, Object>();
                extras.put("email", emailAdr);
                showProgressDialog("Updating Account");
                currentNabActions = NabActions.UPDATEACCOUNT;
                mNabManager.getRemoteAccess().makeNabCall(NabActions.UPDATEACCOUNT, extras, this);
            } else {
                ComplexPreferences mComplexPreferences = ComplexPreferences
                        .getComplexPreferences(getActivity().getApplicationContext(),
                                "ch_prefs", Context.MODE_PRIVATE);
                ContentValues values = new ContentValues();
                values.put("name", "email.address");
                values.put("value", emailAdr);
                Settings.SettingsTable
                        .updateSettingByName(getActivity().getContentResolver(),
                                "email.address",
                                values);
                settingsAdapter.notifyDataSetChanged();
                signUpObject.email = emailAdr;
                mComplexPreferences.putObject("sign_up_object_13_5",
                        signUpObject);
                mComplexPreferences.commit();
                mToastFactory.makeText(getString(R.string.fc), Toast.LENGTH_SHORT).show();
            }
            isValid = true;
        } else {
            mToastFactory.makeText(getString(R.string.rS), Toast.LENGTH_SHORT)
                    .show();
        }
        return isValid;
    }

    /**
     * Handles successful NAB calls only while the fragment is attached; every result first
     * dismisses the progress dialog.
     */
    @Override
    public void onNabCallSuccess(NabActions type, Map<String, Object> result) {
        if ((getActivity() != null)) {
            mDialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
            ComplexPreferences mComplexPreferences = ComplexPreferences
                    .getComplexPreferences(getActivity().getApplicationContext(),
                            "ch_prefs", Context.MODE_PRIVATE);
            ContentValues values = new ContentValues();
            switch (type) {
                // Writes the email accepted earlier to the settings table and to whatever object
                // signUpObject holds, then stores that object.
                case UPDATEACCOUNT:
                    values.put("name", "email.address");
                    values.put("value", emailAdr);
                    Settings.SettingsTable
                            .updateSettingByName(getActivity().getContentResolver(),
                                    "email.address",
                                    values);
                    settingsAdapter.notifyDataSetChanged();
                    if (signUpObject != null) {
                        signUpObject.email = emailAdr;
                    }
                    mComplexPreferences.putObject("sign_up_object_13_5", signUpObject);
                    mComplexPreferences.commit();
                    mToastFactory.makeText(getString(R.string.fc), Toast.LENGTH_SHORT).show();
                    break;
                // Rebuilds the features and the feature code from the summary and stores them in
                // the existing object. If there is none, a new object is created with its email
                // taken from "lcid" in "ch_prefs"; an "email" entry in the result then overrides
                // that email.
                case GET_ACCOUNT_SUMMARY:
                    if (result != null && !result.isEmpty()) {
                        boolean newObject = false;
                        ArrayList<Feature> features = new ArrayList<>();
                        if (result.containsKey("available_feature_codes")) {
                            Hashtable<String, Hashtable> featureCodes = (Hashtable<String, Hashtable>)result
                                    .get("available_feature_codes");
                            if (featureCodes != null && !featureCodes.isEmpty()) {
                                AccountSummaryUtils.addAvailableFeatures(features, featureCodes);
                            }
                        }

                        String featCode = AccountSummaryUtils.getFeatureCode(result);
                        SignUpObject signUpObjectUpd = mComplexPreferences
                                .getObject("sign_up_object_13_5", SignUpObject.class);

                        if (signUpObjectUpd != null) {
                            signUpObjectUpd.features = features;
                            signUpObjectUpd.featureCode = featCode;
                        } else {
                            newObject = true;
                            signUpObjectUpd = new SignUpObject();
                            signUpObjectUpd.email = getActivity().getSharedPreferences("ch_prefs", Context.MODE_PRIVATE)
                                            .getString("lcid", null);
                            signUpObjectUpd.featureCode = featCode;
                            signUpObjectUpd.features = features;
                        }

                        updateSettingsTableWithEmail(result, values, signUpObjectUpd);
                        mComplexPreferences
                                .putObject("sign_up_object_13_5", signUpObjectUpd);
                        mComplexPreferences.commit();
                        signUpObject = signUpObjectUpd;

                        // A newly created object goes through mStorageUpdateRunnable on the UI
                        // thread when the quota is shown. Otherwise the used figure is copied in,
                        // stored and shown here, and the top bar is made visible again.
                        if (newObject && isQuotaDisplayedIfFeatureIsNotThere()) {
                            getActivity().runOnUiThread(mStorageUpdateRunnable);
                        } else {
                            long val = mPep.getLongOrDefault("onlineStorageUsed", -1);
                            if (val != -1) {
                                signUpObject.sizeSelected = val;
                            }
                            mComplexPreferences.putObject("sign_up_object_13_5", signUpObject);
                            mComplexPreferences.commit();
                            if (isQuotaDisplayedIfFeatureIsNotThere()) {
                                mTextCurrentUsage.setText(getCurrentQuotaUsageText());
                                setProgressBarQuota();
                            }
                            if (mTopBar != null) {
                                mTopBar.setVisibility(View.VISIBLE);
                            }
                        }
                        settingsAdapter.notifyDataSetChanged();
                    }
                    break;
                // A case-insensitive "on" enables buddy sync, and any other non-empty value
                // disables it. A profile with a dirty flag is sent to the server; otherwise the
                // profile contact is requested. The cursor is closed in both cases.
                case BUDDY_GET_PREFERENCE:
                    final String buddyStatus = (String)result.get("buddystatus");
                    if (buddyStatus != null && buddyStatus.length() > 0) {
                        if (buddyStatus.equalsIgnoreCase("on")) {
                            mNabUtil.updateBuddySyncStatus(true);
                        } else {
                            mNabUtil.updateBuddySyncStatus(false);
                        }

                        Cursor cursorProfile = mNabUtil.getProfileDataExistWithDirtyFlag();
                        if (cursorProfile != null && cursorProfile.getCount() > 0) {
                            sendProfileToServer(cursorProfile);
                        } else {
                            mNabManager.getRemoteAccess().makeNabCall(NabActions.GET_PROFILE_CONTACT, null, this);
                        }
                        if (cursorProfile != null && !cursorProfile.isClosed()) {
                            cursorProfile.close();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a result with an "email" key changes the object and the "email.address" setting; values
     * is the caller's ContentValues.
     */
    private void updateSettingsTableWithEmail(Map<String, Object> result, ContentValues values,
            SignUpObject signUpObjectUpd) {
        if (result.containsKey("email")) {
            signUpObjectUpd.email = (String)result.get("email");
            values.put("name", "email.address");
            values.put("value", signUpObjectUpd.email);
            Settings.SettingsTable
                    .updateSettingByName(getActivity().getContentResolver(), "email.address",
                            values);
        }
    }

    /**
     * Uses the _id of the last row in the cursor, or 0 if there are none. Name rows set the first
     * name from data2 and the last name from data3. Only one Telephone is built, so the last phone
     * row wins, and it is labelled MOBILE only when its type is 2.
     */
    private void sendProfileToServer(Cursor cursorProfile) {
        int contactId = 0;
        while (cursorProfile.moveToNext()) {
            contactId = cursorProfile.getInt(cursorProfile.getColumnIndex("_id"));
        }

        String[] projection = null; //all fields
        ContentResolver mResolver = mActivity.getContentResolver();
        Cursor cursor = mResolver
                .query(ContactsCloud.Data.CONTENT_URI, projection, "contact_id=?",
                        new String[] { String.valueOf(contactId) }, null);

        Contact profileContact = Contact.create();
        profileContact.markModified(true);
        Telephone mTelephone = new Telephone();

        while (cursor.moveToNext()) {
            String data_type = cursor.getString(cursor.getColumnIndex("mimetype"));
            String data1;
            if (data_type.equals("vnd.vcast.cursor.item/name")) {
                data1 = cursor.getString(cursor.getColumnIndex("data2"));
                String data3 = cursor.getString(cursor.getColumnIndex("data3"));
                profileContact.setFirstName(data1);
                profileContact.setLastName(data3);
            } else if (data_type.equals("vnd.vcast.cursor.item/phone_v2")) {
                int type = cursor.getInt(cursor.getColumnIndex("data2"));
                data1 = cursor.getString(cursor.getColumnIndex("data1"));
                mTelephone.setNumber(data1);

                if (type == 2) {
                    mTelephone.setLabel(TelephoneTypeEnum.MOBILE.toString());
                }
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // The list always holds exactly one Telephone, which stays unset when no phone row was
        // found.
        List<Telephone> telephoneList = new ArrayList<>();
        telephoneList.add(mTelephone);
        profileContact.setPhones(telephoneList);

        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("profilecontact", profileContact);
        mNabManager.getRemoteAccess().makeNabCall(NabActions.SET_PROFILE_CONTACT, extras, this);
    }

    /**
     * Returns early when the fragment is detached. Error code 37 only dismisses the progress
     * dialog; any other code also creates an error displayer on the UI thread and renders it when
     * the factory returns one.
     */
    @Override
    public void onNabCallFail(final NabException e) {
        final Activity currentActivity = getActivity();
        if (currentActivity == null) {
            return;
        }
        if (e.getErrorCode() == 37) {
            mDialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
        } else {
            mDialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorDisplayer = mErrorDisplayFactory.create(e, currentActivity);
                    if (errorDisplayer != null) {
                        errorDisplayer.render();
                    }
                }
            });

        }
    }

    /**
     * Replaces progressDialog with a new non-cancelable spinner owned by the current activity; a
     * null message leaves the dialog's default text.
     */
    void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(getActivity());
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    private Runnable createStorageUpdateRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                fillInOnlineStorageMeterBar();
            }
        };
    }

    private Runnable createStorageUpdateRequestRunnable() {
        return new SettingsFragment$StorageUpdateRequestRunnable(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                }
            });
        }
    }

    /**
     * Runs only when the quota is shown and "onlineStorageUsed" is known. It rereads the stored
     * object, copies the used figure into it, stores it and redraws the text and the bar.
     */
    final void fillInOnlineStorageMeterBar() {
        if (isQuotaDisplayedIfFeatureIsNotThere()) {
            long val = mPep.getLongOrDefault("onlineStorageUsed", -1);
            if (val != -1) {
                ComplexPreferences comPreferences = getComPreferences();
                signUpObject = comPreferences.getObject("sign_up_object_13_5", SignUpObject.class);
                if (signUpObject != null) {
                    signUpObject.sizeSelected = val;
                    comPreferences.putObject("sign_up_object_13_5", signUpObject);
                    comPreferences.commit();
                    mTextCurrentUsage.setText(getCurrentQuotaUsageText());
                    setProgressBarQuota();
                }
            }
        }
    }

    /**
     * Dispatches by view id: the upgrade link text and the upgrade button, the Google toggle, and
     * any view with id jA, which opens the clear-offline dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.nx || id == R.id.nw) {
            // UpgradeActivity opens only when the upgrade display is enabled and the quota is
            // shown; tablets get the dialog theme and FLAG_ACTIVITY_SINGLE_TOP. Each failing check
            // shows its own information dialog.
            if (isUpgradeDisplayEnabled()) {
                if (isQuotaDisplayedIfFeatureIsNotThere()) {
                    boolean isTabletUi = mBaseActivityUtils.isTabletUi();
                    Intent intent = new Intent(getActivity(), UpgradeActivity.class);
                    intent.putExtra("use_dialog_theme", isTabletUi);
                    if (isTabletUi) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    startActivity(intent);
                } else {
                    showCannotUpgradeDialog(getString(R.string.uW),
                            getString(R.string.uX));
                }
            } else {
                showCannotUpgradeDialog(getString(R.string.cy),
                        getString(R.string.uV));
            }
        } else if (id == R.id.fJ) {
            // A ToggleButton has already flipped its state when the click listener runs, so
            // checked means the user just turned it on and the endpoint is requested; unchecked
            // means it is deleted.
            if (mgoogleToggleButton.isChecked()) {
                showProgressDialog(getActivity().getString(R.string.hj));
                mNabManager.getRemoteAccess().makeNabCall(NabActions.GET_GOOGLE_ENDPOINT, null, this);
            } else {
                showProgressDialog(getActivity().getResources().getString(R.string.hi));
                mNabManager.getRemoteAccess().makeNabCall(NabActions.DELETE_GOOGLE_ENDPOINT, null, this);
            }
        } else if (id == R.id.jA) {
            showClearOfflineContentDialog();
        }
    }

    /**
     * The message includes the current cache-size text, so mOfflineContentSettingsRow must exist;
     * only the button given the listener starts clearOfflineContent.
     */
    private void showClearOfflineContentDialog() {
        SettingsFragment$ClearOfflineContentListener listener = new SettingsFragment$ClearOfflineContentListener(this);
        DialogDetails dialogDetails = new DialogDetails(getActivity(),
                DialogDetails.MessageType.WARNING, getString(R.string.nY),
                getString(R.string.nX, mOfflineContentSettingsRow.mSecondaryTitle),
                getString(R.string.ck), null,
                getString(R.string.ct), listener);

        DialogFactory.buildAlertDialog(dialogDetails).show();
    }

    final void clearOfflineContent() {
        new SettingsFragment$ClearOfflineContentTask(this, mLog).execute();
    }

    /**
     * Reads a resource flag through the activity, so the fragment must be attached.
     */
    private boolean isUpgradeDisplayEnabled() {
        return getActivity().getResources().getBoolean(R.bool.Q);
    }

}
