/*
 * Shows the privacy policy from mct_privacy_url in a WebView with JavaScript enabled. When loading
 * that exact URL fails, it falls back to the bundled privacy.htm asset. The header text is set
 * from mct_privacy_header, and the Up arrow closes the screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

public class MctPrivacy extends ContentTransferBaseActivity {
        /**
         * Kept as a field so the error callback below can reload the same view.
         */
        WebView webView;

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                setContentView(R.layout.mct_web_page);
                setActionBarTitle(R.string.mct_privacy_title);

                ((TextView) findViewById(R.id.header_text)).setText(R.string.mct_privacy_header);
                webView = (WebView) findViewById(R.id.web_view);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                final String startUrl = getString(R.string.mct_privacy_url);
                webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                                // Only an error for the start URL switches to the asset. Errors
                                // for other URLs, such as pages linked from the policy, leave the
                                // view as is. Because the asset has a different URL, a failing
                                // asset does not reload again.
                                if (failingUrl.equals(startUrl))
                                        webView.loadUrl("file:///android_asset/privacy.htm");
                        }
                });
                // The client is installed before this first load, so an error on the start URL is
                // already handled.
                webView.loadUrl(startUrl);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                boolean ret;
                switch (item.getItemId()) {
                case android.R.id.home:
                        finish();
                        ret = true;
                        break;
                default:
                        ret = super.onOptionsItemSelected(item);
                        break;
                }
                return ret;
        }

        @Override
        protected final Object getLogger() {
                return "MCT_PrivacyPolicy";
        }
}
