/*
 * Collects a user ID and password to re-authenticate a session, then replays the requests that
 * were held back waiting for it. onCreate wires the views and reads the IS_INVALID_CREDENTIALS
 * extra, which gates both the sign-in button and the Enter key. It also registers one BSCAAdapter
 * listener that receives the reauth result. verifyReauthentication validates the input, puts the
 * credentials on the first action in the application's shared reauth list and sends it; on success
 * the session token is stored and completeOriginalListeners hands the queued actions to their
 * matching listeners before the screen closes. Failures become an inline message or a dialog
 * through showLoginError and checkSessionError, and cancel, back and log-out all clear the shared
 * reauth lists, which are read and cleared while holding the application object's lock.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.billing.BillingManager;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.remote.tasks.BSCAActionTask;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.TelephoneUtil;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.app.GetConfiguration;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.SessionError;

import java.util.List;

/**
 * This class show the account authentication dialog box that user entered the valid credentials
 */
public class AccountAuthenticationActivity extends DLBaseActivity {

    private static final String TAG = "DigitalLocker.AccountAuthenticationActivity";

    // ///////////////////////////////////////////////////
    // Dialog IDs
    // //////////////////////////////////////////////////

    private static final int FORGOT_URL_FAILED = 2;
    /**
     * IDs passed to showDialog and mapped to builder methods in onCreateDialog; Activity builds a
     * dialog only the first time its ID is shown and reuses that instance afterwards.
     */
    private static final int OVER_QUOTA_DIALOG = 3;
    private static final int CREDIT_CARD_EXPIRED_DIALOG = 4;
    private static final int HARD_LOCKED_DIALOG = 5;
    private static final int SOFT_LOCKED_DIALOG = 6;
    private static final int CUSTOMER_SERVICE_DIALOG = 7;
    private static final int DIRTY_PASSWORD_DIALOG = 8;
    private static final int NEW_USER_DIALOG = 9;

    /**
     * The view references below are assigned in onCreate only when the app started normally;
     * otherwise they stay null and no listener is attached.
     */
    private Button mCancelButton;
    private Button mSignInButton;
    private ProgressBar mSignInProgress;
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private TextView mForgotUserOrPasswordText;
    private TextView mLoginIncorrectText;
    /**
     * User ID known to the application when the screen opened; it prefills the ID field and is
     * written back when the new-user dialog is cancelled.
     */
    private String initialIdText;
    /**
     * Used only by the account-error dialog's OK button to open the plan or billing-profile
     * change.
     */
    private BillingManager mBillingmngr;
    /**
     * Handle to a running request that Cancel stops; the reauth listener resets it to null once a
     * result arrives.
     */
    private BSCAActionTask mBscaTask;
    /**
     * The single adapter that sends the credentialed reauth request; its result listener is
     * attached in initBscaAdapter.
     */
    private BSCAAdapter mBscaAdapter;

    /**
     * Flag representing invalid credentials session error.
     */
    private boolean invalidCredentialsSessionError = false;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app did not start normally nothing below runs, so no layout is set and the view
        // fields remain null.
        if (mApplication.hasAppStartedNormally()) {

            setContentView(R.layout.account_authentication);

            // hide the soft keyboard
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            mCancelButton = (Button) findViewById(R.id.cancelButton);
            mSignInButton = (Button) findViewById(R.id.signInButton);
            mSignInProgress = (ProgressBar) findViewById(R.id.signInProgress);
            mUserNameEditText = (EditText) findViewById(R.id.userName);
            mPasswordEditText = (EditText) findViewById(R.id.password);
            mForgotUserOrPasswordText = (TextView) findViewById(R.id.forgotUserOrPasswordText);
            mLoginIncorrectText = (TextView) findViewById(R.id.loginIncorrect);

            // Sign-in button and Enter key only act when this extra was true on the launching
            // intent, defaulting to false when absent.
            invalidCredentialsSessionError = getIntent().getBooleanExtra("IS_INVALID_CREDENTIALS", false);
            // initalize the Billing Manager.
            mBillingmngr = new BillingManager(this);
            // A null stored ID leaves the field empty; a non-null one is shown so the user usually
            // only types the password.
            initialIdText = mApplication.getUserID();
            if (initialIdText != null) {
                mUserNameEditText.setText(initialIdText);
            }
            // Listeners are attached only after every view is found, and the adapter is ready
            // before any click can call verifyReauthentication.
            createListeners();
            initBscaAdapter();

            // to handle the underline links
            setSubStringParams(mForgotUserOrPasswordText);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Create button click listeners.
     */
    private void createListeners() {

        // Re-checks the whole ID after each edit, so the phone-number warning appears and
        // disappears as the user types.
        mUserNameEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable user) {

                String userId = mUserNameEditText.getText().toString().trim();
                boolean isInteger = TelephoneUtil.isCTN(userId);
                // When TelephoneUtil.isCTN accepts the trimmed ID, error code 122 goes through
                // showLoginError; otherwise any visible error message is hidden, including a
                // previous login failure.
                if (isInteger) {
                    showLoginError(122, null);
                } else {
                    mLoginIncorrectText.setVisibility(View.GONE);
                }

            }

            public void beforeTextChanged(CharSequence user, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence user, int start, int before, int count) {

            }

        });

        // Handles the hardware or IME Enter key on the password field as a submit.
        mPasswordEditText.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	boolean consumed = false;

                // if enter is pressed verify the credentials
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Checking ACTION_DOWN means one key press sends one attempt even though both
                    // the down and up events arrive here.
                    if (invalidCredentialsSessionError && event.getAction() == KeyEvent.ACTION_DOWN) {
                        verifyReauthentication();
                    }

                    // Every Enter event is consumed, whether or not the flag is set, so the field
                    // never handles Enter itself.
                    consumed = true;
                }

                return consumed;
            }

        });

        // Typing in the password field clears a login error but leaves the phone-number warning,
        // since that message still applies to the ID field.
        mPasswordEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable user) {

                // The label is kept only when its current text equals the phone-number error
                // string; any other message is hidden.
                if (!mLoginIncorrectText.getText().equals(
                        getResources().getString(R.string.create_id_error_ctn_id))) {
                    mLoginIncorrectText.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence user, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence user, int start, int before, int count) {

            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Verifies the entered credentials.
             */
            public void onClick(View v) {

                // With the flag false the button does nothing, since the flag is set only from the
                // launching intent.
                if (invalidCredentialsSessionError) {
                    verifyReauthentication();
                }

            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            /** Cancels any pending task and closes the screen. */
            public void onClick(View v) {
                // Stops an in-flight request so its result does not arrive after the screen has
                // closed.
                if (mBscaTask != null) {
                    mBscaTask.cancelTask();
                    mBscaTask = null;
                }
                // Dropping the queued actions and listeners means none of them is replayed once
                // the user cancels.
                mApplication.clearReauthActionsAndListeners();
                finish(); // pop the account authentication activity

            }
        });
    }

    /**
     * Google style high light link for text.
     *
     * @param tv the tv parameter.
     */
    private void setSubStringParams(TextView tv) {
        // Turns two words of the label into separate clickable links that request the forgot-ID or
        // forgot-password URL.
        String text = (String) tv.getText();
        int startIndex = 0;
        int endIndex = 0;
        final String usernameString = "Access ID";
        final String passwordString = "password";
        Spannable spanRange = new SpannableString(text);

        // For a label such as "Forgot Access ID or password?", "Access ID" is found at 7, giving
        // the span 7 to 16.
        startIndex = text.indexOf(usernameString, endIndex);
        endIndex = startIndex + usernameString.length();
        ClickableSpan clickUsernameSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                startForgotIdPasswordActivity(true);

            }
        };

        spanRange.setSpan(clickUsernameSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The search for "password" starts at the end of the first link, so it must come after
        // "Access ID"; in the example it is found at 20, giving 20 to 28.
        startIndex = text.indexOf(passwordString, endIndex);
        endIndex = startIndex + passwordString.length();
        ClickableSpan clickPasswordSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                startForgotIdPasswordActivity(false);

            }
        };

        spanRange.setSpan(clickPasswordSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanRange);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and the links would not react.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Requests the forgot ID / password URL from the server and opens it in a browser.
     */
    protected void startForgotIdPasswordActivity(final boolean forUsername) {
        // Called with the result of the getConfiguration action; opens the returned URL.
        BSCAAdapter.OnActionListener onForgotPasswordListener = new BSCAAdapter.OnActionListener() {
            // Only GetConfiguration results are handled; any other action type is ignored.
            public void onActionComplete(Action action) {
                if (action instanceof GetConfiguration) {
                    GetConfiguration getConf = (GetConfiguration) action;
                    if (getConf.isSuccessful()) {
                        GetConfiguration.Response getConfResponse = (GetConfiguration.Response) getConf.getResponse();
                        String url;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Picks the URL key from the server configuration map according to which
                        // link was tapped, then opens it in a browser through ACTION_VIEW.
                        if (forUsername) {
                            url = getConfResponse.getConfiguration().get("forgot_userid_url");
                            Log.i(TAG, url);
                            i.setData(Uri.parse(url));
                        } else {

                            url = getConfResponse.getConfiguration().get("forgot_password_url");
                            Log.i(TAG, url);
                            i.setData(Uri.parse(url));
                        }
                        startActivity(i);
                    } else {
                        // The request itself was either invalid or failed. We show
                        // an error.
                        showDialog(FORGOT_URL_FAILED);
                    }
                }
            }
        };

        // Each tap builds a fresh request and adapter with its own listener, separate from
        // mBscaAdapter, so a URL lookup does not replace the reauth listener.
        GetConfiguration.Request getConf = new GetConfiguration.Request();
        BSCAAdapter bscaAdapter = new BSCAAdapter(this, true);
        bscaAdapter.setOnActionListener(onForgotPasswordListener);
        bscaAdapter.getForgotUserNamePasswordUrl(getConf);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Clears the queued reauth work before the default back handling closes the screen,
        // matching the Cancel button.
        mApplication.clearReauthActionsAndListeners();
        super.onBackPressed();
    }

    /**
     * Start forgot id password activity.
     */
    protected void startForgotIdPasswordActivity() {
        // Opens the separate forgot ID / password screen instead of fetching a URL from the
        // server.
        Intent forgotIdPasswordIntent = new Intent(this, ForgotIdPasswordActivity.class);
        startActivity(forgotIdPasswordIntent);
    }

    /**
     * Shows an error based on the failure
     *
     * @param error  - The error code
     * @param action the completed action that failed
     */
    protected void showLoginError(int error, Action action) {
        // Maps an error code to an inline message; codes not listed fall to default, which replays
        // the queued listeners and closes the screen.
        switch (error) {
            // -1 is treated the same as the authentication failures and shows the login-incorrect
            // message.
            case -1:
            case BscaError.INVALID_AUTHENTICATION:
            case BscaError.AUTHENTICATION_MISSING:
            case BscaError.UNAUTHORIZED:
                mLoginIncorrectText.setText(R.string.sign_in_page_login_incorrect);
                break;
            // The phone-number case sets visibility itself because the watchers call
            // showLoginError on every edit.
            case BscaError.ERROR_CTN_ID:
                mLoginIncorrectText.setVisibility(View.VISIBLE);
                mLoginIncorrectText.setText(R.string.create_id_error_ctn_id);
                break;
            case BscaError.NETWORK_ERROR:
                mLoginIncorrectText.setText(R.string.sign_in_page_network_problem);
                break;
            // Session errors need the action's response to choose a message or dialog, so the
            // action must be non-null on this path.
            case BscaError.SESSION_ERROR:
                checkSessionError(action);
                break;
            // Any other code hands the queued actions back to their original listeners, so each
            // caller gets an outcome, and then closes this screen.
            default:
                completeOriginalListeners();
                finish();
                break;
        }

        // Runs after every case, so the label is shown even when a dialog was chosen or the screen
        // is finishing.
        mLoginIncorrectText.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the message or dialog matching the type of the session error.
     *
     * @param action the action parameter.
     */
    protected void checkSessionError(Action action) {
        // Reads the session error from the action's response; only this method inspects its type.
        SessionError sessionError = action.getResponse().getSessionError();
        // Invalid credentials give an inline message so the user can retry; the other listed types
        // open a modal dialog.
        switch (sessionError.getType()) {
            case INVALID_CREDENTIALS:
                mLoginIncorrectText.setVisibility(View.VISIBLE);
                mLoginIncorrectText.setText(R.string.sign_in_page_login_incorrect);
                break;
            case ACCOUNT_HARD_LOCKED:
                showDialog(HARD_LOCKED_DIALOG);
                break;
            case ACCOUNT_SOFT_LOCKED:
                showDialog(SOFT_LOCKED_DIALOG);
                break;
            case CONTACT_CUSTOMER_SERVICE:
                showDialog(CUSTOMER_SERVICE_DIALOG);
                break;
            case DIRTY_PASSWORD:
                showDialog(DIRTY_PASSWORD_DIALOG);
                break;
            case OVER_QUOTA:
                showDialog(OVER_QUOTA_DIALOG);
                break;
            case CREDIT_CARD_ISSUE:
                showDialog(CREDIT_CARD_EXPIRED_DIALOG);
                break;
            // An obsolete client version and an unknown type share one upgrade dialog, built and
            // shown directly rather than through showDialog.
            case CLIENT_VERSION_OBSOLETE:
            case UNKNOWN:
                new DialogBuilder(this).setType(DialogBuilder.Type.INFORMATION_MODAL)
                        .setTitle(R.string.sign_in_page_upgrade_title)
                        .setMessage(R.string.sign_in_page_upgrade_message)
                        .create()
                        .show();
                break;
            default:
                break;
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        DigitalLockerApplication app = ((DigitalLockerApplication) getApplication());
        // Called by Activity the first time each ID is shown; the returned dialog is cached and
        // reused for later showDialog calls with that ID.
        switch (id) {
            // Get payment url failed Dialog
            case R.string.get_payment_url_failure:
                // A string resource ID also serves as a dialog ID here, and the dialog simply
                // shows that string.
                dialog = app.createInformationDialog(this, R.string.get_payment_url_failure);
                break;
            case NEW_USER_DIALOG:
                dialog = createNewUserDialog(this);
                break;
            case FORGOT_URL_FAILED:
                dialog = createRetryDialog(this);
                break;
            case CREDIT_CARD_EXPIRED_DIALOG:
                dialog = createAccountErrorDialog(this, false);
                break;
            case HARD_LOCKED_DIALOG:
                dialog = createHardLockDialog(this);
                break;
            case SOFT_LOCKED_DIALOG:
                dialog = createSoftLockDialog(this);
                break;
            case CUSTOMER_SERVICE_DIALOG:
                dialog = createCustomerServiceDialog(this);
                break;
            case DIRTY_PASSWORD_DIALOG:
                dialog = createDirtyPasswordDialog(this);
                break;
            default:
                // IDs with no case here fall through to the Activity default.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Creates the new user dialog.
     *
     * @param context the context parameter.
     */
    public Dialog createNewUserDialog(Context context) {

        // Shown when the entered ID differs from the stored one: Cancel restores the stored ID and
        // the positive button logs out.
        DialogBuilder builder = new DialogBuilder(context);
        builder.setMessage(R.string.sign_in_page_new_user_message)
                .setTitle(R.string.sign_in_page_new_user_title)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    /** Restores the original user ID and closes the dialog. */
                    public void onClick(DialogInterface dialog, int id) {
                        // reset the default value.
                        if (initialIdText != null) {
                            // Putting the stored ID back lets the user retry without retyping it.
                            mUserNameEditText.setText(initialIdText);
                        }
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.sign_in_page_log_out, new DialogInterface.OnClickListener() {

                    /** Logs the user out. */
                    public void onClick(DialogInterface dialog, int id) {
                        // The queued reauth work is cleared before signing out, so none of it is
                        // replayed for the account being left.
                        dialog.cancel();
                        mApplication.clearReauthActionsAndListeners();
                        mApplication.signOut(AccountAuthenticationActivity.this, true);
                    }
                })
                .setType(DialogBuilder.Type.CONFIRMATION_MODAL);

        return builder.create();
    }

    /**
     * Creates the dialog shown when the forgot ID / password URL could not be retrieved.
     *
     * @param context the context parameter.
     */
    public Dialog createRetryDialog(Context context) {
        // Shown when the configuration request for the forgot URL fails; OK just closes it so the
        // user can tap the link again.
        DialogBuilder builder = new DialogBuilder(context);

        builder.setMessage(R.string.sign_in_page_forgot_url_problem)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    /** Closes the dialog. */
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setType(DialogBuilder.Type.INFORMATION_MODAL);

        return builder.create();

    }

    /**
     * * Creates the account error dialog.
     *
     * @param context     the context parameter.
     * @param isOverQuota the isOverQuota parameter.
     */
    public Dialog createAccountErrorDialog(Context context, final boolean isOverQuota) {
        // Restores the sign-in button and hides the progress bar whenever this dialog is built.
        mSignInButton.setVisibility(View.VISIBLE);
        mSignInProgress.setVisibility(View.GONE);

        DialogBuilder builder = new DialogBuilder(context);

        // isOverQuota chooses both the text and the OK action: over quota formats "100%" into its
        // message and opens a plan change, otherwise the billing profile change is opened.
        if (isOverQuota) {
            builder.setMessage(String.format(getString(R.string.sign_in_page_over_quota_session_error), "100%"));
            builder.setTitle(R.string.sign_in_page_over_quota_error_title);
        } else {
            builder.setMessage(R.string.sign_in_page_account_session_error);
            builder.setTitle(R.string.sign_in_account_error_title);
        }
        builder.setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    /** Opens the plan or billing profile change and closes the dialog. */
                    public void onClick(DialogInterface dialog, int id) {
                        // The billing manager is created in onCreate, so the null check covers an
                        // activity that did not start normally.
                        if (mBillingmngr != null) {
                            if (isOverQuota) {
                                mBillingmngr.changePlan();
                            } else {
                                mBillingmngr.changeBillingProfileInfo();
                            }
                        }
                        dialog.cancel();
                    }
                })
                .setType(DialogBuilder.Type.INFORMATION_MODAL);

        return builder.create();

    }

    /**
     * Creates the hard lock dialog.
     *
     * @param context the context parameter.
     */
    public Dialog createHardLockDialog(Context context) {
        // Informational dialog for an account locked on the hard-lock path, built with this
        // activity as the context.
        DialogBuilder builder = new DialogBuilder(this);

        builder.setType(DialogBuilder.Type.INFORMATION_MODAL)
                .setTitle(R.string.sign_in_page_hard_locked_title)
                .setMessage(R.string.sign_in_page_hard_locked_message);
        return builder.create();
    }

    /**
     * Creates the soft lock dialog.
     *
     * @param context the context parameter.
     */
    public Dialog createSoftLockDialog(Context context) {
        // Informational dialog for the soft-lock session error, built the same way as the
        // hard-lock one.
        DialogBuilder builder = new DialogBuilder(this);

        builder.setType(DialogBuilder.Type.INFORMATION_MODAL)
                .setTitle(R.string.sign_in_page_soft_locked_title)
                .setMessage(R.string.sign_in_page_soft_locked_message);
        return builder.create();
    }

    /**
     * Creates the customer service dialog.
     *
     * @param context the context parameter.
     */
    public Dialog createCustomerServiceDialog(Context context) {
        // Informational dialog directing the user to customer service for that session error.
        DialogBuilder builder = new DialogBuilder(context);

        builder.setType(DialogBuilder.Type.INFORMATION_MODAL)
                .setTitle(R.string.sign_in_page_customer_service_title)
                .setMessage(R.string.sign_in_page_customer_service_message);
        return builder.create();
    }

    /**
     * Creates the dirty password dialog.
     *
     * @param context the context parameter.
     */
    public Dialog createDirtyPasswordDialog(Context context) {
        // Informational dialog for the dirty-password session error.
        DialogBuilder builder = new DialogBuilder(context);

        builder.setType(DialogBuilder.Type.INFORMATION_MODAL)
                .setTitle(R.string.sign_in_page_dirty_password_title)
                .setMessage(R.string.sign_in_page_dirty_password_message);
        return builder.create();
    }

    /**
     * Init Bsca adapter.
     */
    private void initBscaAdapter() {

        // Builds the adapter used for every credentialed reauth request from this screen and
        // attaches the result listener below.
        mBscaAdapter = new BSCAAdapter(this, true);
        BSCAAdapter.OnActionListener listener = new BSCAAdapter.OnActionListener() {

            // serialVersionUID is the Java serialization version identifier for this anonymous
            // listener class.
            private static final long serialVersionUID = 1L;

            /**
             * Method should get the reauthRequest response and handle the request appropriately
             */
            public void onActionComplete(Action action) {
                // Clearing the task first means a later Cancel does not try to stop a request that
                // already finished.
                mBscaTask = null;
                if (action.isSuccessful()) {
                    // update the time stamp for login.
                    mApplication.setLastSuccessfulAuthToNow();

                    // update the session token.
                    String sessionToken = action.getResponse().getSessionToken();
                    // Logs only whether a token arrived, not the token itself.
                    Log.i(TAG, "sessionToken received after reauth: " + (sessionToken != null));
                    if (sessionToken != null) {
                        Log.i(TAG, "updating the session token after reauth");
                        mApplication.setSessionToken(sessionToken);
                    }

                    // calling the original listeners in the same order that
                    // they appear
                    completeOriginalListeners();
                    // Closes the screen only after the queued listeners have been handed their
                    // results.
                    finish();
                } else {
                    // With no error object the code stays 0, and showLoginError then takes its
                    // default branch unless one of the listed BscaError constants equals 0.
                    int initialError = 0;
                    BscaError error = action.getError();
                    if (error != null) {
                        initialError = error.getErrorCode();
                    }
                    // The action goes along so that session errors can read the response's error
                    // type.
                    showLoginError(initialError, action);

                }
            }
        };
        mBscaAdapter.setOnActionListener(listener);

    }

    /**
     * True only when both values are non-null and not blank after trimming; for example user "abc"
     * with password " " gives false.
     */
    private boolean isValidInput(String username, String password) {
        boolean result = false;
        if (((username != null) && !username.trim().equals(""))
                && ((password != null) && !password.trim().equals(""))) {
            result = true;
        }
        return result;
    }

    /**
     * Verify the userid and password for reauth request.
     */
    protected void verifyReauthentication() {
        // Marks each reauth attempt in the log under its own tag.
        Log.i("CR64", "Entered verifyReauthentication()");

        // validate input
        if (!isValidInput(mUserNameEditText.getText().toString(), mPasswordEditText.getText().toString())) {
            // Empty or blank fields are reported inline and no request is sent.
            mLoginIncorrectText.setVisibility(View.VISIBLE);
            mLoginIncorrectText.setText(R.string.create_id_page_user_name_password_required);
        }
        // validate phone number
        else if (TelephoneUtil.isCTN(mUserNameEditText.getText().toString().trim())) {
            // An ID that TelephoneUtil.isCTN accepts stops the attempt here, with the same code
            // 122 error the ID watcher uses.
            showLoginError(122, null);
        }
        // validate against previous login userid
        else if ((mApplication.getUserID() != null) && (mApplication.getUserID().equals(mUserNameEditText.getText().toString()))) {
            // The remember-me choice comes from the launching intent, defaulting to false;
            // onNewIntent is empty, so this intent is never replaced.
            boolean rememberMeOption = getIntent().getBooleanExtra("REMEMBER_ME", false);
            Action prevAction = null;

            // Locks on the application object, the same monitor completeOriginalListeners uses, so
            // the shared list is not cleared while it is read.
            synchronized (mApplication) {
                if (mApplication.getReauthActions().isEmpty()) {
                    Log.e(TAG, "The reauthActions list is empty - skipping reauthentication & dismissing.");
                    // With nothing queued there is nothing to re-send, so the screen just closes
                    // and prevAction stays null.
                    finish();
                } else {
                    // Only the first queued action is re-sent with credentials; the rest are
                    // replayed by completeOriginalListeners after it succeeds.
                    prevAction = mApplication.getReauthActions().get(0);
                }
            }

            // Skipped when the queue was empty, so finish() above is not followed by a request.
            if (prevAction != null) {
                Action.Request reauthRequest = prevAction.getRequest();
                // Writes the credentials onto the original action's request object so the same
                // action is sent again, now authenticated.
                reauthRequest.setUser(mUserNameEditText.getText().toString());
                reauthRequest.setPassword(mPasswordEditText.getText().toString());
                reauthRequest.setRememberId(rememberMeOption);
                // The result comes back through the listener set in initBscaAdapter.
                mBscaAdapter.getReauthRequestComplete(prevAction);
            }

        } else {
            // An ID that differs from the stored one, or no stored ID at all, is treated as a
            // different user and opens the new-user dialog, which offers log-out.
            showDialog(NEW_USER_DIALOG);
        }

    }

    /**
     * After getting the response for reauth request then we need to perform the actions
     * initially requested.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void completeOriginalListeners() {
        // Holds the application lock for both the replay and the clear, so no other code sharing
        // that lock can change the lists in between.
        synchronized (mApplication) {
            List<Action> reauthActions = mApplication.getReauthActions();
            List<BSCAAdapter.OnActionListener> reauthListeners = mApplication.getReauthActionListeners();
            Log.d(TAG, "reauthListeners size: " + reauthListeners.size() + "reauthActions size: " + reauthActions.size());
            // Dispatch happens only when both lists are non-empty; the listener at index i is
            // paired with the action at index i, so the two lists must stay in step.
            if (!reauthListeners.isEmpty() && !reauthActions.isEmpty()) {
                // The first action has already been sent with credentials, so its result goes
                // straight to its original listener instead of being sent again.
                reauthListeners.get(0).onActionComplete(reauthActions.get(0));
                // Each later action is sent again through its own new adapter; with three queued
                // actions, action 0 is delivered directly and actions 1 and 2 get one adapter
                // each.
                for (int i = 1; i < reauthActions.size(); ++i) {
                    BSCAAdapter bscaAdapter = new BSCAAdapter(this, false);
                    bscaAdapter.setOnActionListener(reauthListeners.get(i));
                    bscaAdapter.getReauthRequestComplete(reauthActions.get(i));

                }
            } else {
                Log.w(TAG, "reauthListeners size: " + reauthListeners.size() + "reauthActions size: "
                        + reauthActions.size());
            }
            // Both lists are cleared whether or not anything was dispatched, so a later reauth
            // starts from an empty queue.
            mApplication.clearReauthActionsAndListeners();
        }
    }

}
