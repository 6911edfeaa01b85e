/*
 * Shows the legal notice in a WebView with JavaScript enabled, loading the URL held in resources.
 * If loading that exact URL fails, LegalNoticeWebViewClient switches to the notice bundled in the
 * app's assets. The action-bar home button closes the screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

public class MctLegalNotice extends ContentTransferBaseActivity {

	WebView webView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables the up arrow; onOptionsItemSelected handles android.R.id.home by finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setContentView(R.layout.mct_legal_notice);
		this.setActionBarTitle(R.string.legal_notice_title);
		this.webView = (WebView)findViewById(R.id.legal_notice_web_view);
		this.webView.getSettings().setJavaScriptEnabled(true);

		String legalUrl = getString(R.string.legal_notice_url);
		// falls back to the bundled notice when the URL cannot be loaded
		webView.setWebViewClient(new LegalNoticeWebViewClient(this, legalUrl));
		
		webView.loadUrl(legalUrl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

    @Override
	protected final Object getLogger() {
		return "MCT_TermsAndConditions";
	}

	static class LegalNoticeWebViewClient extends WebViewClient {

	    LegalNoticeWebViewClient(final MctLegalNotice notice, final String legalUrl) {
	        this.notice = notice;
	        this.legalUrl = legalUrl;
	    }

	    @Override
	    public void onReceivedError(final WebView view, final int errorCode, final String
	            description, final String failingUrl) {
	        // Only an error on the configured URL itself triggers the asset fallback; errors on
	        // any other URL are ignored.
	        if(failingUrl.equals(legalUrl)) {
	            notice.webView.loadUrl("file:///android_asset/legal_notice.htm");
	        }
	    }

	    final MctLegalNotice notice;
	    final String      legalUrl;
	}
}
