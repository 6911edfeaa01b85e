/*
 * Shows the privacy policy by loading the URL from the privacy_policy_url string resource into a
 * WebView, with JavaScript enabled and a transparent background.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.att.android.digitallocker.R;

public class ViewPrivacyPolicyActivity extends Activity {

	private static final String TAG = "DigitalLocker.ViewPrivacyPolicyActivity";

	private WebView mPrivacyPolicyWebView;

	@Override
	public void onCreate(Bundle savedState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedState);
		setContentView(R.layout.view_privacy_policy);
		createListeners();
		referenceControls();
		// Must come after referenceControls, which assigns the WebView this step uses.
		initializeControls();
	}

	private void createListeners() {

	}

	private void referenceControls() {
		mPrivacyPolicyWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
		WebSettings settings = mPrivacyPolicyWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		
	}

	private void initializeControls() {
		// Color value 0 is fully transparent, so the layout's background shows behind the page.
		mPrivacyPolicyWebView.setBackgroundColor(0);
		String url = getString(R.string.privacy_policy_url);
		mPrivacyPolicyWebView.loadUrl(url);	
	}
}
