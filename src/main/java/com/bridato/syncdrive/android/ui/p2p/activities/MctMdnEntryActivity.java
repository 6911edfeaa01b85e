/*
 * Collects a phone number. The field is prefilled with extractDigits of the device line number, or
 * else with the number last saved under "manual_mdn". Pressing Enter checks the field: fewer than
 * 10 characters after extractDigits shows a toast. A number that passes validateNetwork is saved
 * and returned with RESULT_OK, and one that fails opens a warning screen. Every other way out
 * keeps RESULT_CANCELED.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;

public class MctMdnEntryActivity extends ContentTransferBaseActivity implements View.OnKeyListener{
	
	private TextView mdnField = null;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open so the number can be typed at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		setContentView(R.layout.mct_mdn_entry);
		mdnField = (TextView) findViewById(R.id.mdn_entry_field);
		mdnField.setOnKeyListener(this);
		
		//try to read the current msisdn 
		String mdn = extractDigits(mTelephonyManager.getLine1Number());
		
		if (!TextUtils.isEmpty(mdn)) {
			mdnField.setText(mdn);
		} else {
			// Use the previously used mdn
			String manualMdn= mPreferencesEndPoint.getString2("manual_mdn");
			if(!TextUtils.isEmpty(manualMdn)) {
				mdnField.setText(manualMdn);
			}
		}
		
		// Default result, so leaving by Back reports cancellation.
		setResult(RESULT_CANCELED);
		
	}

    @Override
	protected final Object getLogger() {
		return "MCT_MdnEntryTarget";
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean validMdn = false;
        boolean handled = false;
        // Only Enter on key-down is consumed; all other keys return false and reach the field as
        // usual.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            handled = true;
            String mdn = extractDigits(mdnField.getText().toString().trim());
            // A null from extractDigits, or a result under 10 characters, counts as invalid; for
            // example, 9 characters show the mdn_invalid toast.
            if (mdn != null) {
                if (mdn.length() >= 10) {
                    validMdn = true;
                }
            }
            if (validMdn) {
                if (validateNetwork(mdn)) {
                    mPreferencesEndPoint.putString("manual_mdn", mdn);
                    setResult(RESULT_OK);
                    finish();
                }
				else {
					String title = getString(R.string.mdn_not_found_title);
					String body = getString(R.string.mdn_not_found_body);
					Intent i = new Intent(getApplicationContext(), WarningResultActivity.class);
					i.putExtra("TITLE_FULL", title);
					i.putExtra("BODY_FULL", body);
					// Request code 49502 ties the warning's result to onActivityResult below.
					startActivityForResult(i, 49502);
				}

            }
            else { //invalid mdn
                Toast toast = Toast.makeText(getApplicationContext(),
                        R.string.mdn_invalid, Toast.LENGTH_LONG);
                toast.show();
            }
		}
		return handled;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int
			resultCode, final Intent data) {
		switch(requestCode) {
			case 49502:
				// OK from the warning finishes without changing the cancelled result. Any other
				// result keeps this screen open for another entry.
				if(resultCode == RESULT_OK) {
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
