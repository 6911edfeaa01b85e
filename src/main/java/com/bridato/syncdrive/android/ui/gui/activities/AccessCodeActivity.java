/*
 * Collects the access code from a single text field. onCreate sets the layout, and initView binds
 * the field and the OK button, which only works after setContentView has run. onClick checks the
 * input and, when it is valid, returns it to the caller and closes the screen.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bridato.syncdrive.android.model.nab.util.NabConstants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;

/**
 * Asks for the access code that was sent to the phone number being validated. OK with a code
 * returns RESULT_OK and the code under NabConstants.PARAM_VALIDATE_ACCESS_CODE; back cancels.
 */
public class AccessCodeActivity extends NabBaseActivity implements View.OnClickListener {

    /**
     * Set in initView; onClick needs initView to have run first.
     */
    EditText codeInput;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.access_code);
    }

    @Override
    public void initView() {
        codeInput = (EditText) findViewById(R.id.access_code_input);
        ((Button) findViewById(R.id.access_code_ok)).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Surrounding spaces are trimmed, so input of only spaces counts as empty.
        String code = codeInput.getText().toString().trim();
        // An empty code shows an error on the field and keeps the screen open.
        if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.access_code_missing));
            return;
        }
        Intent result = new Intent();
        result.putExtra(NabConstants.PARAM_VALIDATE_ACCESS_CODE, code);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
