/*
 * Shows the terms page in a WebView whose URL comes from a global config download. onCreate sets
 * up the action bar and web view, turns on the progress spinner, then runs the download task with
 * mHandler. That handler either loads the URL into mWebView or runs ConfigErrorDialogTask. The
 * spinner goes off when WebClient sees the page finish, or when the error dialog is built, and
 * both up navigation and the dialog's button finish the activity.
 */
package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.util.AsyncTaskHandler;
import com.bridato.syncdrive.android.ui.nab.util.DownloadGlobalConfigTaskFactory;
import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;

import javax.inject.Inject;

/**
 * The <code>TermsOfService</code> class is used to display the terms of service.
 * <p>
 */
public class TermsOfService extends NabBaseActivity {

    /**
     * Package-private so the handler can load into it, and it stays null until onCreate assigns
     * it, a case the handler checks.
     */
    WebView mWebView;

    @Inject
    AsyncTaskHandler mAsyncTaskHandler;

    @Inject
    DownloadGlobalConfigTaskFactory mDownloadGlobalConfigTaskFactory;

    /**
     * Created during field initialisation, before onCreate runs, so it exists when the download
     * task is built.
     */
    private final TermsOfService$ConfigHandler mHandler = new TermsOfService$ConfigHandler(this);

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.ui.nab.NabBaseActivity#
     * onCreate(android
     * .os.Bundle)
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.A);
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle(R.string.tR);
        }
        setContentView(R.layout.dL);
        // The ConfigHandler's message 1 path or the page finishing turns this spinner off.
        setProgressBarIndeterminateVisibility(true);
        mWebView = (WebView) findViewById(R.id.pC);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled for the loaded page, and the SuppressLint annotation on onCreate
        // silences the lint warning for this call.
        webSettings.setJavaScriptEnabled(true);
        // A WebViewClient keeps link loads inside this view, and the subclass clears the spinner
        // when a page finishes.
        mWebView.setWebViewClient(new WebClient());
        // This must come after mWebView is assigned, since a message 0 result loads straight into
        // it.
        mAsyncTaskHandler.executeAsyncTask(
                mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(mHandler),
                new Void[] {});
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void initView() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            eventConsumed = true;
        } else {
            eventConsumed = super.onOptionsItemSelected(item);
        }
        return eventConsumed;
    }

    /**
     * Static, so the activity is passed in explicitly rather than held as an outer instance.
     */
    static class ConfigErrorDialogTask implements Runnable {
        final TermsOfService$ConfigHandler handler;
        final TermsOfService service;

        ConfigErrorDialogTask(TermsOfService$ConfigHandler handler, TermsOfService termsOfService) {
            this.handler = handler;
            this.service = termsOfService;
        }

        @Override
        public void run() {
            this.service.setProgressBarIndeterminateVisibility(false);
            // The message view is built with the application context and padded 20 px left and
            // right, 15 px top and bottom.
            TextView positiveTextView = new TextView(this.service.getApplicationContext());
            positiveTextView.setPadding(20, 15, 20, 15);
            positiveTextView.setText(this.service.getString(R.string.eE));
            NabCustomAlertDialogBuilder alertDialogBuilder = new NabCustomAlertDialogBuilder(this.service);
            alertDialogBuilder.setTitle(R.string.fm);
            alertDialogBuilder.setView(positiveTextView);
            // Pressing the button closes the dialog and also finishes the activity, so a config
            // failure ends the screen.
            alertDialogBuilder.setPositiveButton(R.string.oc, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    service.finish();
                }
            });
            // Touches outside the dialog do not cancel it, which leaves the button as the way out.
            alertDialogBuilder.setCanceledOnTouchOutside(false);
            alertDialogBuilder.show();
        }
    }
}
