package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.att.android.digitallocker.R;

public class HelpDetailActivity extends Activity
{
	private static final String TAG = "DigitalLocker.HelpActivity";
	private String mFAQReferences[];
	private int mItemPosition;
	private boolean isPageLoaded;//For ensuring that FAQ loads only after loading Help

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_detail);

		//Get index of Help item touched and load its FAQ entry once the help page has loaded
		Intent helpDetailIntent = getIntent();
		// This is the list position put in the extra by HelpActivity. It must lie within the bounds
		// of FAQReferencesArray.
		mItemPosition = helpDetailIntent.getIntExtra("position", 0);
		mFAQReferences = getResources().getStringArray(R.array.FAQReferencesArray);
		WebView browser = (WebView) findViewById(R.id.helpWebView);
		browser.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// onPageFinished also fires for the FAQ page itself. Without this flag, each
				// finished load would load the FAQ URL again in an endless loop.
				if (!isPageLoaded)
				{
					view.loadUrl(getString(R.string.help_FAQ) + mFAQReferences[mItemPosition]);
					isPageLoaded = true;
				}
			}
		});

		browser.getSettings().setJavaScriptEnabled(true);
		browser.clearHistory();
		browser.loadUrl(getString(R.string.help_url));

	}
}
