/*
 * Shows the terms and conditions as HTML in a WebView, then closes when Continue is pressed. Text
 * passed in the "terms" extra is shown directly. Without it, the terms are fetched for language
 * "en" through a BSCAAdapter, and the WebView is filled when the call succeeds.
 */
package com.att.android.digitallocker.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.registration.GetTermsAndConditions;

public class ViewTermsAndConditionsActivity extends Activity {

	private static final String TAG = "DigitalLocker.ViewTermsAndConditionsActivity";

	private Button mContinueButton;
	private WebView mTermsAndConditionsWebView;

	/**
	 * OnClick handlers
	 */
	private View.OnClickListener mContinueButtonOnClickListener;

	/**
	 * Remote bsca adapter callbacks
	 */
	private BSCAAdapter.OnActionListener mOnGetTermsAndConditions;

	@Override
	public void onCreate(Bundle savedState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedState);

		setContentView(R.layout.view_terms);
		// Must run before the listener field is passed to the button, or the button would get a
		// null listener.
		createListeners();

		mContinueButton = (Button) findViewById(R.id.continueButton);
		mContinueButton.setOnClickListener(mContinueButtonOnClickListener);

		mTermsAndConditionsWebView = (WebView) findViewById(R.id.termsAndConditionsWebView);
		mTermsAndConditionsWebView.setBackgroundColor(0);
		
		disableHWAcc();

		String terms = getIntent().getStringExtra("terms");
		
		if (terms != null) {
			// A null base URL means the HTML is loaded as plain data, so relative links inside it
			// have no page to resolve against.
			mTermsAndConditionsWebView.loadDataWithBaseURL(null, terms, "text/html", "utf-8", null);
		} else {
			getTermsAndConditions();
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableHWAcc() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
	}

	protected void createListeners() {
		mContinueButtonOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

	}

	protected void getTermsAndConditions() {
		mOnGetTermsAndConditions = new BSCAAdapter.OnActionListener() {

			@Override
			public void onActionComplete(Action action) {

				if (action instanceof GetTermsAndConditions) {
					GetTermsAndConditions gtac = (GetTermsAndConditions) action;

					// A failed fetch leaves the WebView empty and shows no message; Continue still
					// closes the screen.
					if (action.isSuccessful()) {
						String terms = gtac.getResponse().getContent();
						mTermsAndConditionsWebView.loadDataWithBaseURL(null, terms, "text/html",
							"utf-8", null);
					}
				}
			}
		};

		// Each fetch creates its own adapter, which only this method's listener handles.
		BSCAAdapter bscaAdapter = new BSCAAdapter(this);
		bscaAdapter.setOnActionListener(mOnGetTermsAndConditions);
		bscaAdapter.getTermsAndConditions("en");
	}
}
