/*
 * Turns text typed into an autocomplete field into contact entries. The constructor registers the
 * helper as both the editor-action listener and the text-change listener of the view. An IME Next
 * action, any key-down event, or a trailing space, semicolon or comma sends the text to
 * submitContact. That method treats the text as an email or a phone number, refuses the signed-in
 * user's own email or number, passes accepted data to the listener and clears the field. Otherwise
 * it hides the keyboard for empty text or shows a toast.
 */
package com.bridato.syncdrive.android.ui.util.contactpicker;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.util.Validator;
import com.bridato.syncdrive.android.ui.gui.fragments.NativeContactListAdapter;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.containers.contacts.SendDataType;

public class ContactInputHelper implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * When true, submitContact uses Validator for both checks; when false, it uses NabUiUtils for
     * email and NativeContactListAdapter for phone numbers.
     */
    private final boolean useStrictValidation;
    ContactInputHelper$OnContactEnteredListener listener;
    AutoCompleteTextView inputView;

    public static ContactInputHelper create(AutoCompleteTextView inputView,
            ContactInputHelper$OnContactEnteredListener listener, boolean useStrictValidation) {
        return new ContactInputHelper(inputView, listener, useStrictValidation);
    }

    private ContactInputHelper(AutoCompleteTextView inputView, ContactInputHelper$OnContactEnteredListener listener,
            boolean useStrictValidation) {
        this.useStrictValidation = useStrictValidation;
        this.listener = listener;
        inputView.setOnEditorActionListener(this);
        inputView.addTextChangedListener(this);
        this.inputView = inputView;
    }

    /**
     * Checks only the email rule, so text that is only a valid phone number makes this false and
     * submitIfValid then does nothing.
     */
    public final boolean isInputValid() {
        return Validator.isValidEmail(inputView.getText());
    }

    public final void submitIfValid() {
        if (isInputValid()) {
            submitContact(inputView.getText().toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Masking with IME_MASK_ACTION separates the action code from flag bits. A key-down event
        // of any key also submits, and returning true consumes the event.
        if ((actionId & EditorInfo.IME_MASK_ACTION)
                == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            submitContact(view.getText().toString());
            return true;
        }
        return false;
    }

    private void submitContact(String value) {
        PhoneEmailListHelper.GroupspaceContactData data =
                new PhoneEmailListHelper.GroupspaceContactData();
        String userEmail = CloudSDK
                .getInstance().getAuthenticationManager()
                .getAuthenticationInfo()
                .getUser().getContactEmail();
        String userMsisdn  = CloudSDK
                .getInstance().getAuthenticationManager()
                .getAuthenticationInfo()
                .getUser().getMsisdn();
        boolean isValidEmail;
        boolean isValidPhoneNumber;
        // The own-contact checks are chained with else-if: when the value equals the user's email,
        // only the email flag is cleared and the number check is skipped.
        if (useStrictValidation) {
            isValidEmail = Validator.isValidEmail(value);
            isValidPhoneNumber = Validator.isValidPhoneNumber(value);
            if (userEmail != null && userEmail.equals(value)) {
                isValidEmail = false;
            } else if (userMsisdn != null && userMsisdn.equals(value)) {
                isValidPhoneNumber = false;
            }
        } else {
            isValidEmail = NabUiUtils.isValidEmailValid(value);
            isValidPhoneNumber = NativeContactListAdapter.isValidPhoneNumber(value);
            if (userEmail != null && userEmail.equals(value)) {
                isValidEmail = false;
            } else if (userMsisdn != null && userMsisdn.equals(value)) {
                isValidPhoneNumber = false;
            }
        }
        // Email is tried before phone, so a value both validators accept is sent as an email.
        if (isValidEmail) {
            data.setEmail(value);
            data.setSelectedEmail(value);
            data.setSendDataType(SendDataType.EMAIL);
            listener.onContactEntered(data);
            // Clearing the field fires afterTextChanged with empty text, which that method
            // ignores, so no second submit follows.
            inputView.setText("");
        } else if (isValidPhoneNumber) {
            // The number is stored with special characters removed, and the selected number is
            // read back from that stripped value.
            data.setPhoneNumber(NabUiUtils.removeSpecialChars(value));
            data.setSelectedPhoneNumber(data.getPhoneNumber());
            data.setSendDataType(SendDataType.NUMBER);
            listener.onContactEntered(data);
            inputView.setText("");
        } else if (value.isEmpty()) {
            InputMethodManager inputManager = (InputMethodManager)inputView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(inputView.getApplicationWindowToken(), 0);
        } else if (userEmail != null && userEmail.equals(value)
                || userMsisdn != null && userMsisdn.equals(value)) {
            // Reached when the value equals the user's own email or number: that flag was cleared
            // above and no other rule accepted the value.
            Toast.makeText(inputView.getContext(), R.string.contact_input_own_contact,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(inputView.getContext(), R.string.contact_input_invalid,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s)) {
            String value = s.toString();
            boolean delimiterFound = false;
            if (value.endsWith(" ")) {
                delimiterFound = true;
            } else if (value.endsWith(";") || value.endsWith(",")) {
                delimiterFound = true;
                value = value.substring(0, value.length() - 1);
            }
            if (delimiterFound) {
                submitContact(value.trim());
            } else if (Validator.isValidEmail(value)) {
                listener.onContactTyped();
            }
        }
    }
}
