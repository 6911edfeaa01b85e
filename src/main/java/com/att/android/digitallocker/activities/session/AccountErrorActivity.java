/*
 * Shows the account reactivation prompt. In reactivation mode it sets the title and button texts,
 * builds a message whose link part opens the terms and conditions, and fetches those terms in the
 * background. The fetched text and id are kept in fields: the link passes the text on, and Yes
 * sends a RegisterUser request that accepts the terms with the stored id. On success the app
 * enters its main flow; on failure the session error handler gets the first chance, and otherwise
 * an error dialog shows. No signs the user out and returns to the splash screen.
 */
package com.att.android.digitallocker.activities.session;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.ViewTermsAndConditionsActivity;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.registration.GetTermsAndConditions;
import com.att.eds.digitallocker.bsca.actions.registration.RegisterUser;
import com.att.eds.digitallocker.bsca.model.SessionError;
import com.att.eds.digitallocker.bsca.model.TCAction;

/**
 * Activity used to confirm that a user wants to reactivate their account.
 */
public class AccountErrorActivity extends BaseSessionInitActivity {

    /**
     * Value of the "activityMode" extra that turns on the reactivation text, the listener and the
     * terms fetch.
     */
    public static final String ACTIVITY_MODE_REACTIVATION = "mode_reactivation";

    private static final String TAG = "DigitalLocker.AccountErrorActivity";

    private TextView titleText;
    private TextView messageText;
    private Button yesButton;
    private Button noButton;
    /**
     * Filled by the terms request; both fields stay null until that request succeeds.
     */
    private String termsAndConditions;
    private String termsAndConditionsId;
    private String activityMode;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        activityMode = getIntent().getStringExtra("activityMode");

        setContentView(R.layout.account_error);

        titleText = (TextView) findViewById(R.id.title_text);
        messageText = (TextView) findViewById(R.id.message_text);
        yesButton = (Button) findViewById(R.id.yes_button);
        noButton = (Button) findViewById(R.id.no_button);

        View.OnClickListener buttonListener = null;

        // Any other mode, or a missing extra, keeps the layout's own texts. Both buttons then get
        // a null listener, so taps on them do nothing.
        if(ACTIVITY_MODE_REACTIVATION.equals(activityMode)){
            buttonListener = new ReactivationOnClickListener();
            configureTextForReactivation();
            invokeGetTermsAndConditions();
        }

        yesButton.setOnClickListener(buttonListener);
        noButton.setOnClickListener(buttonListener);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }


    /*
     * Private Methods
     */

    private void configureTextForReactivation() {
        String messageString = getString(R.string.reactivate_message);
        String linkedString = getString(R.string.reactivate_message_link_part);
        Spannable message = Spannable.Factory.getInstance().newSpannable(messageString);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d(TAG, "T&C Link clicked");
                startTermsAndConditionsActivity();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.drawable.att_blue));
                super.updateDrawState(ds);
            }
        };

        // The link part must occur in the message, or indexOf returns -1. For example, the message
        // "Read the terms here" with the link "terms" gives start 9 and end 14.
        int linkedStringStart = messageString.indexOf(linkedString);
        int linkedStringEnd = linkedStringStart + linkedString.length();

        message.setSpan(clickSpan, linkedStringStart, linkedStringEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.setText(message);
        // LinkMovementMethod is what delivers taps on the TextView to the ClickableSpan.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        titleText.setText(R.string.reactivate_title);
        yesButton.setText(R.string.reactivate_button_yes);
        noButton.setText(R.string.reactivate_button_no);
    }

    private void startTermsAndConditionsActivity() {
        Intent intent = new Intent(this, ViewTermsAndConditionsActivity.class);
        // The extra is null while the terms request is still pending, or if it has failed.
        intent.putExtra("terms", termsAndConditions);

        startActivity(intent);
    }

    private void invokeGetTermsAndConditions() {
        BSCAAdapter.OnActionListener tcListener = new BSCAAdapter.OnActionListener() {
            @Override
            public void onActionComplete(Action action) {
                if (action instanceof GetTermsAndConditions) {
                    GetTermsAndConditions gtac = (GetTermsAndConditions) action;

                    if (action.isSuccessful()) {

                        // A failed request leaves both fields unchanged, so the link and Yes keep
                        // using their earlier values, which start as null.
                        termsAndConditions = gtac.getResponse().getContent();
                        termsAndConditionsId = gtac.getResponse().getTcId();
                    }
                }
            }
        };
        BSCAAdapter bscaAdapter = new BSCAAdapter(this, true);
        bscaAdapter.setOnActionListener(tcListener);
        bscaAdapter.getTermsAndConditions("en"); // TODO: Locale
    }

    private void invokeAcceptTermsAndConditions() {
        BSCAAdapter.OnActionListener tcListener = new BSCAAdapter.OnActionListener() {
            @Override
            public void onActionComplete(Action action) {
                if (action instanceof RegisterUser) {
                    if (action.isSuccessful()) {
                        startMainActivity();
                        finish();
                    } else {

                        // The handler is asked only when a session error is present. If it returns
                        // false, the generic error dialog is shown instead.
                        SessionError sessionError = action.getResponse().getSessionError();

                        if (sessionError != null && sessionErrorHandler.handleSessionError(action)){
                            Log.d(TAG, "session error handled by sessionErrorHandler");
                        } else {

                            showDialog(DLConstants.DIALOG_ERROR_ID);
                        }
                    }
                }
            }
        };
        BSCAAdapter bscaAdapter = new BSCAAdapter(this, true);
        bscaAdapter.setOnActionListener(tcListener);

        RegisterUser.Request registerRequest = new RegisterUser.Request();
        // Uses the id stored by invokeGetTermsAndConditions, so Yes pressed before that request
        // succeeds sends a null id.
        registerRequest.setTcId(termsAndConditionsId);
        registerRequest.setTcAction(TCAction.ACCEPT);
        registerRequest.setUserInfo(null);

        bscaAdapter.registerUser(registerRequest);
    }

    /**
     * Allows for the construction of all custom dialogs.
     * @param id Integer id of the dialogue box to create/show
     * @return Dialog returns the object of the dialogue box.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DLConstants.DIALOG_ERROR_ID: // unable to sign in
                // The error dialog reuses the sign-in failure message.
                dialog = mApplication.createInformationDialog(this, getString(R.string.sign_in_page_unable_to_log_in_message));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }


    /*
     * Inner Classes
     */

    /**
     * OnClickListener for the reactivation screen.
     */
    private class ReactivationOnClickListener implements View.OnClickListener {

        /** {@inheritDoc} */
        @Override
        public void onClick(View v) {
            // One listener serves both buttons, so they are told apart by identity.
            if(v == yesButton){
                invokeAcceptTermsAndConditions();
            } else if(v == noButton) {
                // startSplashActivity runs after finish and still reads this activity's intent for
                // the externalStart extra.
                signOutUser();
                finish();
                startSplashActivity();
            }
        }
    }


}
