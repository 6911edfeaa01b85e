/*
 * Shows a web view for linking a Facebook account. onCreate sets up a WebView that keeps every
 * navigation inside itself and cancels any page with an SSL error, then asks the BSCA adapter for
 * an OAuth URL. When that action succeeds, the URL gets popup display and reauthentication
 * parameters and is loaded; otherwise an information dialog appears and a plain-text failure
 * message fills the view.
 */
package com.att.android.digitallocker.activities.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.GetOAuthUrl;
import com.att.eds.digitallocker.bsca.model.Recipient;

/**
 * Screen that connects to Facebook account.
 * 
 *
 */
public class FacebookLoginActivity extends Activity {

	/** Web view that the Facebook site will load into. */
	private WebView mWebView;

	/** 
	 * Called when the activity is created
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_login);

        mWebView = (WebView)findViewById(R.id.webView);

        WebViewClient webViewClient = new WebViewClient(){
        	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
        		// Returning true stops the WebView from handing the link elsewhere, so every
        		// redirect is loaded here with UTF-8 reapplied.
        		view.getSettings().setDefaultTextEncodingName("UTF-8");
        		view.loadUrl(url);
        		return true;
			}

        	@Override
        	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
        		// never load pages whose certificate could not be verified
        		handler.cancel();
        	}

        	@Override
        	public void onLoadResource(WebView view, String url){
        		super.onLoadResource(view, url);
        	}

        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        		super.onReceivedError(view, errorCode, description, failingUrl);
        	}
        };

        // Setup the WebViewClient
        mWebView.setWebViewClient(webViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        BSCAAdapter adapter = new BSCAAdapter(this);

        adapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {
				// Both checks must hold; a failed action or any other action type goes to the
				// failure branch.
				if(action instanceof GetOAuthUrl && action.isSuccessful()) {
					GetOAuthUrl.Response gouResponse = (GetOAuthUrl.Response)action.getResponse();

					String url = gouResponse.getOauthUrl();

					// The suffix starts with "&", so the returned URL must already carry a query
					// string, e.g. "...?client_id=x" becomes
					// "...?client_id=x&display=popup&auth_type=reauthenticate".
					url = url + "&display=popup&auth_type=reauthenticate";
					// loads into WebView
					mWebView.loadUrl(url);
				} else {
					// issue loading FB URL
					showDialog(R.string.facebook_login_url_fail);
					mWebView.loadData("Could not connect to Facebook", "text/plain", "UTF-8");
				}
			}
        });

        // The listener is registered above, before this request is sent, so the result is not
        // missed.
        adapter.getOAuthUrl(Recipient.Type.FB.getTagName());
    }

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK, whether or not a login finished;
		// ManageSocialNetworksActivity answers that by fetching the account list again.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
		DigitalLockerApplication application = (DigitalLockerApplication)getApplication();

        // Dialog ids are string resource ids, and the id itself becomes the dialog message; any
        // other id goes to the platform default.
        switch(id) {

        case R.string.facebook_login_url_fail:
        	dialog = application.createInformationDialog(this, id);
        	break;

    	case R.string.user_profile_update_failure:
        	dialog = application.createInformationDialog(this, id);
	    	break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

}
