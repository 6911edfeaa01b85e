/*
 * Shows the terms of service from mct_terms_url in a WebView with JavaScript enabled. When loading
 * that exact URL fails, it falls back to the bundled t_and_c.htm asset. Unlike the privacy screen,
 * it sets no header text on the shared mct_web_page layout. The Up arrow closes the screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;

public class MctTermsOfService extends ContentTransferBaseActivity {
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
                setActionBarTitle(R.string.mct_terms_title);

                webView = (WebView) findViewById(R.id.web_view);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                final String startUrl = getString(R.string.mct_terms_url);
                webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                                // Only errors for the start URL load the asset. Because the asset
                                // URL differs, a failure there does not trigger another reload.
                                if (failingUrl.equals(startUrl))
                                        webView.loadUrl("file:///android_asset/t_and_c.htm");
                        }
                });
                // Loaded after the client is set, so the first error reaches the fallback handler.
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
                return "MCT_TermsAndConditions";
        }
}
