/*
 * Base sign-in screen that collects a user name and password, or takes credentials from the intent
 * or a web login, and signs in through the cloud SDK. startAuth hides the keyboard, shows a
 * cancellable progress dialog and starts an AuthRunnable thread. That thread fetches the
 * configuration, then calls the authentication manager, and waits until the configuration callback
 * has finished. The SDK answers through onSuccess or onError: success stores the user, sets up
 * analytics and hands over to the abstract completion hooks, while failure maps the error code to
 * a warning dialog. authThread is guarded by threadLock, so cancelAuth can interrupt the running
 * attempt.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudRemoteStorageManager;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gcm.GcmRegistrationManager;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.views.WebAuthErrorDisplayer;
import com.bridato.syncdrive.android.ui.webauth.WebFragment;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.instrumentation.countly.CountlyConfiguration;
import com.minonia.android.instrumentation.countly.CountlyImplementation;
import com.minonia.auth.AuthenticationListener;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationCodeKey;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.EAuthenticationTransportType;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationChallenge;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.EConfigInfoKey;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

public abstract class AbstractAtpAuthActivity extends MainActivity implements DialogInterface.OnCancelListener,
        TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener,
        Constants, WebFragment.Callback, IAuthenticationManager.IAuthenticationCallback {

    /**
     * Reference to the running AuthRunnable thread; startInit sets it, cancelAuth reads it and the
     * runnable clears it, all while holding threadLock.
     */
    protected Thread authThread = null;
    protected final Object threadLock = new Object();
    protected CheckBox showPasswordCheckBox;
    /**
     * Kept after dismissal, because dismissProgressDialog never clears it; the next
     * showProgressDialog replaces it.
     */
    protected ProgressDialog progressDialog = null;
    @Inject
    GcmRegistrationManager mGcmRegistrationManager;
    @Inject
    AuthenticationListener mAuthenticationListener;
    protected IAuthenticationManager authenticationManager = null;
    @Inject
    InstrumentationManager mInstrumentationManager;
    @Inject
    @Named("webview_auth_feature")
    boolean mWebviewAuthFeature;
    @Inject
    protected SpanTokensHelper mSpanTokensHelper;
    @Inject
    CloudRemoteStorageManager mCloudRemoteStorageManager;
    /**
     * lcid and lcidPassword are set by onTokenReceived and used only when the web view feature is
     * on and both are non-empty.
     */
    protected String lcid;
    protected String lcidPassword;
    /**
     * Carrier name from the intent, falling back to "default" when the extra is missing or empty.
     */
    protected String opco = "default";

    private enum AuthType {
        AUTH, PROVISION, FORGOT_PASSWORD, CHANGE_PASSWORD;
    }

    /**
     * Set only in onSuccess, after the interrupt check passes; onDestroy reads it.
     */
    private boolean loginSucceeded = false;
    private TextView userNameField;
    private TextView passwordField;

    private String ssoAuthToken = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resource value overwrites whatever was injected into this field, so the resource
        // decides which credentials AuthRunnable sends.
        mWebviewAuthFeature = getResources().getBoolean(R.bool.webview_auth_feature);

        // When getExited() is true nothing is set up, so authenticationManager and the views stay
        // null.
        if (!getExited()) {
            authenticationManager = CloudSDK.getInstance().getAuthenticationManager();
            // With no carriers configured the activity finishes without loading its layout or
            // calling initViews.
            if (!mApiConfigManager.getCarriers().isEmpty()) {
                setContentView(getLayoutResId());
                Intent intent = getIntent();
                opco = intent.getStringExtra("lastSelectedOpco");
                // Portrait is forced on phones; with the tablet UI the orientation is left free.
                if (!showTabletUI()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (TextUtils.isEmpty(opco)) {
                    opco = "default";
                }
                initViews();
            } else {
                finish();
            }
        }
    }

    protected abstract int getLayoutResId();

    @Override
    protected void onDestroy() {
        cancelAuth();
        if (!loginSucceeded) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        }
        super.onDestroy();
    }

    /**
     * Binds the two text fields to this activity's text and editor-action listeners, so every edit
     * reaches afterTextChanged and the Done key reaches onEditorAction.
     */
    protected void initViews() {
        userNameField = (TextView) findViewById(R.id.user_name);
        passwordField = (TextView) findViewById(R.id.password);
        userNameField.addTextChangedListener(this);
        userNameField.setOnEditorActionListener(this);
        passwordField.addTextChangedListener(this);
        passwordField.setOnEditorActionListener(this);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password);
        if (showPasswordCheckBox != null) {
            showPasswordCheckBox.setOnCheckedChangeListener(this);
        }
        // The field is filled with the stored email, which onSuccess saves after each completed
        // sign-in.
        userNameField.setText(mAuthenticationStorage.getEmail());

        // Credentials handed over in the intent are consumed once and used to sign in right away.
        if (getIntent().hasExtra("userPassword") || getIntent().hasExtra("ssoAuthToken")) {
            String password = getIntent().getStringExtra("userPassword");
            ssoAuthToken = getIntent().getStringExtra("ssoAuthToken");
            // If the extras exist but both are empty, nothing is signed in and the extras stay in
            // the intent.
            if (!TextUtils.isEmpty(password) || !TextUtils.isEmpty(ssoAuthToken)) {
                getIntent().removeExtra("userPassword");
                getIntent().removeExtra("ssoAuthToken");
                passwordField.setText(password);
                startAuth();
            }
        }
    }

    private String getUserName() {
        return userNameField.getText().toString();
    }

    private String getPassword() {
        return passwordField.getText().toString();
    }

    /**
     * Shared entry point for the Done key, the intent credentials and onTokenReceived; it always
     * runs an AUTH attempt.
     */
    protected final void startAuth() {
        // getCurrentFocus() can be null when no view has focus; then the keyboard step is skipped.
        if (null != getCurrentFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        showProgressDialog(true);
        startInit(AuthType.AUTH);
    }

    /**
     * Each call starts a new thread and replaces the stored reference, so cancelAuth afterwards
     * reaches only the latest thread.
     */
    private void startInit(AuthType type) {
        synchronized (threadLock) {
            AuthRunnable runnable = new AuthRunnable(type);
            authThread = new Thread(runnable);
            authThread.start();
        }
    }

    @Override
    protected void doAuthOnResume() {
    }

    /**
     * Runs on the UI thread, because it is called from the auth thread and SDK callbacks. An empty
     * or null message only hides the progress dialog; the forgot-password success path relies on
     * that.
     */
    final void postErrorDialog(final String title, final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(false);
                if (!TextUtils.isEmpty(errorMessage)) {
                    showWarningDialog(title, errorMessage);
                }
            }
        });
    }

    /**
     * True only when both fields are non-empty; whitespace counts as content, so " " passes.
     */
    protected final boolean hasCredentials() {
        return !TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPassword());
    }

    protected final void showWarningDialog(String title, String errorMessage) {
        AlertDialog dialog = DialogFactory.buildAlertDialog(new DialogDetails(this,
                DialogDetails.MessageType.WARNING, title, errorMessage, getString(R.string.ok), null, null, null));
        dialog.setOwnerActivity(this);
        mDialogFactory.showDialogOnUiThread(this, dialog);
    }

    /**
     * Any existing dialog is dismissed first, so two calls with true leave one dialog and a call
     * with false just hides it.
     */
    final void showProgressDialog(boolean isShow) {
        CharSequence message = getText(R.string.auth_in_progress);
        dismissProgressDialog();
        if (isShow) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog can be cancelled with back but not by a touch outside, and this activity
            // receives the cancel.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setOwnerActivity(this);
            mDialogFactory.showDialogOnUiThread(this, progressDialog);
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Any exception from dismiss is dropped, so callers such as cancelAuth in onDestroy never
        // fail here.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // do nothing.
            }
        }
    }

    @Override
    protected void refreshViews(final boolean showProgressBar) {

    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage authResponseStage, boolean isSsoLoginUser) {

    }

    /**
     * Only a thread that has started and not yet finished is interrupted. Interrupting it wakes
     * the lock.wait in AuthRunnable.run and makes later Thread.interrupted() checks on that thread
     * report the cancel.
     */
    protected final void cancelAuth() {
        synchronized (threadLock) {
            if (authThread != null) {
                Thread.State state = authThread.getState();
                if (state != Thread.State.TERMINATED && state != Thread.State.NEW) {
                    authThread.interrupt();
                }
            }
            dismissProgressDialog();
        }
    }

    /**
     * Maps the SDK error code to a dialog title and message. INVALID_PARAMETER and
     * OPERATION_FAILED give the same "request failed" text, maintenance mode gets its own title,
     * and any other code falls back to the unauthorized message.
     */
    private void handleCloudSdkError(CloudSDKException authenticationException) {
        switch (authenticationException.getCode()) {
            case INVALID_PARAMETER:
                postErrorDialog(getString(R.string.auth_dialog_title), getString(R.string.auth_error_request_failed));
                break;
            case OPERATION_FAILED:
                postErrorDialog(getString(R.string.auth_dialog_title), getString(R.string.auth_error_request_failed));
                break;
            case OPERATION_UNAUTHORIZED:
                postErrorDialog(getString(R.string.auth_dialog_title), getString(R.string.auth_error_unauthorized));
                break;
            case ERR_MAINTENANCE_MODE:
                postErrorDialog(getString(R.string.maintenance_title), getString(R.string.maintenance_message));
                break;
            default:
                postErrorDialog(getString(R.string.auth_dialog_title), getString(R.string.auth_error_unauthorized));
                break;
        }
    }

    @Override
    public void onError(AuthenticationException authenticationException) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "OnLoginResult");
        params.put("value", String.valueOf(authenticationException.getServerCode()));
        params.put("type", "r");
        mInstrumentationManager.sendEventWithParams("event", params);

        handleCloudSdkError(authenticationException);
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        // Returns false for any other action or when a field is empty, so the key is left to
        // default handling.
        boolean actionHandled = action == EditorInfo.IME_ACTION_DONE && hasCredentials();
        if (actionHandled) {
            startAuth();
        }
        return actionHandled;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means plain text: a null transformation shows the password, unchecked masks it
        // again.
        TransformationMethod transformationMethod = isChecked ? null : PasswordTransformationMethod.getInstance();
        // we need to save the selection, cause it will be lost when
        // transformation method is set (that is used to show/hide password ).
        int newSelection = passwordField.getSelectionStart();
        passwordField.setTransformationMethod(transformationMethod);
        // Only EditText allows restoring the caret; a plain TextView keeps whatever selection it
        // ends up with.
        if (passwordField instanceof EditText) {
            ((EditText) passwordField).setSelection(newSelection);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // After every edit in either field the subclass learns whether both fields are now filled.
        onLoginResult(hasCredentials());
    }

    protected abstract void onLoginResult(boolean attemptAuth);

    @Override
    public void onSuccess(IAuthenticationInfo userAuthInfo) {
        // Migration data is read before anything else, from the first access info that
        // updateFromMap accepts.
        parseMigrationInfo(userAuthInfo);

        mApiConfigManager.saveLastImsi();
        mAuthenticationStorage.setUserId(userAuthInfo.getUserid());
        // The stored token is the one for access key "1", or an empty string when that entry is
        // missing.
        mAuthenticationStorage.setAccessToken(authenticationManager.getAuthenticationInfo().getAccessInfo("1") == null ? "" :
                authenticationManager.getAuthenticationInfo().getAccessInfo("1").getAccessToken());

        // A different user replaces the stored one and resets the engine; with no stored id
        // nothing is reset. Example: stored "u1", new "u2" gives a reset, new "u1" does not.
        if (engine.getUserId() != null && !userAuthInfo.getUserid().equals(engine.getUserId())) {
            engine.reset();
        }
        engine.setUserId(userAuthInfo.getUserid());
        // the client configuration, which alone names the analytics server, has come with the sign-in
        IConfigInfo configInfo = CloudSDK.getInstance().getConfigurationManager().retrieveDefaultConfig();
        CountlyImplementation.setEnabled(configInfo.getBooleanValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_ANALYTICS_ENABLED));
        // The analytics configuration gets the app key and server URL joined by a comma, as
        // "key,url".
        mInstrumentationManager.initialize(new CountlyConfiguration(getApplicationContext(),
                configInfo.getStringValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_ANALYTICS_APPKEY) + ","
                        + configInfo.getStringValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_ANALYTICS_URL)), mLog);
        mInstrumentationManager.setClientId(userAuthInfo.getUserid());

        // Thread.interrupted() also clears the flag. If the delivering thread was interrupted, the
        // user id, token and analytics setup above are already saved, but the login is not
        // completed.
        if (!Thread.interrupted()) {
            String email = userAuthInfo.getUser().getEmail();

            loginSucceeded = true;

            // Completion runs only when checkUpdate() returns false.
            if (!checkUpdate()) {
                // Read before setLoggedIn(true), so firstCs is true only when storage did not yet
                // mark the user as logged in.
                boolean firstCs = !mAuthenticationStorage.isLoggedIn();
                mAuthenticationStorage.setEmail(email);
                mAuthenticationStorage.setLoggedIn(true);
                mGcmRegistrationManager.registerNow();
                // The listener, the subclass hook and the success event with value "1000" all run
                // before onAuthComplete, which also gets the auto-login resource flag.
                mAuthenticationListener.onLoginSucceeded();
                onLoginComplete();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("action", "OnLoginResult");
                params.put("value", "1000");
                params.put("type", "r");
                params.put("lcid", mInstrumentationManager.getClientId());
                mInstrumentationManager.sendEventWithParams("event", params);
                onAuthComplete(firstCs, getResources().getBoolean(R.bool.auto_login_to_atp));
            }
        }
    }

    protected abstract void onAuthComplete(boolean firstCs, boolean autologintoATP);

    /**
     * Walks the access infos in order and stops at the first whose additional infos updateFromMap
     * accepts with the given date pattern; later entries are not read.
     */
    private void parseMigrationInfo(IAuthenticationInfo userAuthInfo) {
        List<IAccessInfo> accessInfos = userAuthInfo.getAccessInfos();
        for (IAccessInfo accessInfo : accessInfos) {
            Map<String, String> infos = accessInfo.getAdditionalInfos();
            if (mMigrationInfo.updateFromMap(infos, "yyyy-MM-dd HH:mm:ss.S")) {
                return;
            }
        }
    }

    protected abstract void onLoginComplete();

    @Override
    public final boolean onCancel2() {
        cancelAuth();
        finishAllActivities();
        return false;
    }

    protected abstract void onWebAuthFailed();

    @Override
    public final boolean onStatus(String errorStatus) {
        new WebAuthErrorDisplayer(mLog, mDialogFactory, this).displayError(errorStatus);
        onWebAuthFailed();
        return false;
    }

    @Override
    public final boolean onTokenReceived(String loginCredential, String passwordCredential) {
        lcid = loginCredential;
        lcidPassword = passwordCredential;
        startAuth();
        return true;
    }

    protected abstract void onForgotPasswordSent();

    /**
     * Runs one authentication step off the UI thread. It blocks until the configuration callback
     * or failure has set configDone, then clears authThread.
     */
    private class AuthRunnable implements Runnable {
        private final AuthType authType;

        public AuthRunnable(AuthType authType) {
            this.authType = authType;
        }

        @Override
        public void run() {
            // Maintenance mode is reset before each attempt, so an earlier maintenance error does
            // not carry over.
            mApiConfigManager.resetMaintenanceMode();
            // With the web view feature on, the typed credentials are ignored. If lcid is then
            // empty, the LOGIN call below gets a null name and password.
            final String userName = mWebviewAuthFeature ? null : getUserName() ;
            final String userPassword = mWebviewAuthFeature ? null : getPassword() ;
            final String authCode = "";

            final Object lock = new Object();
            // A one-element array lets the anonymous callbacks set the flag that this method waits
            // on; lock guards it.
            final boolean[] configDone = new boolean[1];
            try {
                CloudSDK.getInstance().getConfigurationManager().retrieveConfig(mLabConfigHelper.getPrimaryLabel(),
                        new IConfigurationManager.IConfigurationCallback() {
                    @Override
                    public void onError(ConfigurationException configurationException) {
                        // Even on a configuration error the flag is set and the waiting thread is
                        // notified, so run always ends.
                        handleCloudSdkError(configurationException);
                        synchronized (lock) {
                            configDone[0] = true;
                            lock.notify();
                        }
                    }

                    @Override
                    public void onSuccess(IConfigInfo configInfo) {
                        // A null configuration skips the NAB setup, but the chosen auth step still
                        // runs.
                        if (configInfo != null) {
                            try {
                                String nabAccountsFilePath = configInfo.getStringValue(EConfigInfoKey.
                                        SNCR_CLOUD_SDK_CONFIG_NAB_ACCOUNT_FILE_PATH);
                                mNabManager.setAccountFileAsync(nabAccountsFilePath, new NabResultHandler() {
                                    @Override
                                    public void onNabCallSuccess(NabActions action, Map<String, Object> responseMap) {
                                    }

                                    @Override
                                    public void onNabCallFail(NabException exception) {
                                    }
                                });
                            } catch (NabException e) {
                                // ignored, authentication goes on without the NAB service
                            }
                        }
                        // startInit is private and only startAuth calls it, always with AUTH, so
                        // that branch is the one taken.
                        if (authType == AuthType.AUTH) {
                            try {
                                if (mWebviewAuthFeature && (!TextUtils.isEmpty(lcid))
                                        && (!TextUtils.isEmpty(lcidPassword))) {
                                    // Results of authenticate come back through this activity's
                                    // onSuccess and onError.
                                    authenticationManager.authenticate(EAuthenticationKey.LCID, lcid, lcidPassword,
                                            AbstractAtpAuthActivity.this);
                                } else {
                                    authenticationManager.authenticate(EAuthenticationKey.LOGIN, userName, userPassword,
                                            AbstractAtpAuthActivity.this);
                                }
                            } catch (AuthenticationException e) {
                                AbstractAtpAuthActivity.this.onError(e);
                            }
                        } else if (authType == AuthType.PROVISION) {
                            try {
                                authenticationManager.provision(authenticationManager.createProvisionInfo(
                                        userName, null, null, null, userPassword, null), AbstractAtpAuthActivity.this);
                            } catch (AuthenticationException e) {
                                AbstractAtpAuthActivity.this.onError(e);
                            }
                        } else if (authType == AuthType.FORGOT_PASSWORD) {
                            try {
                                authenticationManager.forgotPassword(EAuthenticationKey.LOGIN, userName,
                                        new IAuthenticationManager.IForgotPasswordCallback() {
                                    @Override
                                    public void onError(AuthenticationException authenticationException) {
                                        // Forgot-password errors go straight to the dialog
                                        // mapping, without the analytics event that onError sends.
                                        handleCloudSdkError(authenticationException);
                                    }

                                    @Override
                                    public void onSuccess(List<EAuthenticationTransportType> list,
                                            List<IAuthenticationChallenge> list1) {
                                        // If the delivering thread was interrupted, neither the
                                        // progress dialog is hidden nor the subclass told.
                                        if (!Thread.interrupted()) {
                                            postErrorDialog(getString(R.string.auth_dialog_title), null);
                                            onForgotPasswordSent();
                                        }
                                    }
                                });
                            } catch (AuthenticationException e) {
                                AbstractAtpAuthActivity.this.onError(e);
                            }
                        } else if (authType == AuthType.CHANGE_PASSWORD) {
                            try {
                                authenticationManager.updatePassword(EAuthenticationCodeKey.PASSWORD, userPassword,
                                        userPassword, authCode, userName, AbstractAtpAuthActivity.this);
                            } catch (AuthenticationException e) {
                                AbstractAtpAuthActivity.this.onError(e);
                            }
                        }
                        // Set after the auth call has been issued, not when it completes, so the
                        // wait below ends as soon as the request is started.
                        synchronized (lock) {
                            configDone[0] = true;
                            lock.notify();
                        }
                    }
                });
            } catch (ConfigurationException e) {
                // Here the flag is set on this same thread before the wait, so no notify is needed
                // and the loop below is skipped.
                handleCloudSdkError(e);
                synchronized (lock) {
                    configDone[0] = true;
                }
            }
            // wait until the configuration callback is done
            synchronized (lock) {
                try {
                    // The loop covers spurious wakeups and a callback that finished before the
                    // wait began, since the flag is checked before waiting.
                    while (!configDone[0]) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            // Clearing the reference under threadLock keeps cancelAuth from seeing a half-updated
            // state.
            synchronized (threadLock) {
                authThread = null;
            }
        }
    }

}
