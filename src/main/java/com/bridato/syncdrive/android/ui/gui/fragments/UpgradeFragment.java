/*
 * Shows an upgrade web page inside a WebView, building its address from a configured template and
 * closing the screen once the page navigates to the app's own redirect address. onCreateView fills
 * the template placeholders, wires progress and error handling into the WebView, and then takes
 * one of two paths. When a network is connected it loads the page. When it is not, it finishes the
 * host paging activity and opens a warning screen. Every load, including each link the page
 * follows, goes through loadAuthenticatedUrl, which obtains a token in a background task and only
 * then calls loadUrl. A missing token and a page error both end in showErrorDialog. The
 * PagingActivity given to setPagingActivity is the screen that the buttons, the dialog and the
 * offline path finish.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Fragment whose view is built only when a parent container is given; otherwise the view-bound
 * fields stay null, which is why the helpers below check them.
 */
public class UpgradeFragment extends AbstractBaseFragment implements View.OnClickListener {

    @Inject
    AuthenticationManager mAuthenticationManager;
    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    PackageNameHelper mPackageNameHelper;
    @Inject
    ActivityRuntimeState mActivityRuntimeState;
    @Inject
    Client mClient;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    WifiStatusProvider mWifiStatusProvider;

    /**
     * Set only in onCreateView; goBackIfPossible checks it for null because the layout may never
     * have been inflated.
     */
    protected WebView webView = null;
    protected ProgressBar progressBar = null;
    /**
     * Host screen whose activity is finished on close, offline and dialog button clicks; it stays
     * null until setPagingActivity is called, and each use checks for that.
     */
    PagingActivity pagingActivity = null;
    /**
     * Starts true and is cleared in onCreateView when the template already holds a ${token}
     * placeholder; while it is true, an extra getAccessToken call is made before loading.
     */
    protected boolean needsTokenFetch = true;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = null;
        // With no parent container nothing is inflated and null is returned, so none of the
        // WebView setup below runs.
        if (parent != null) {
            view = inflater.inflate(R.layout.dT, null);
            progressBar = (ProgressBar) view.findViewById(R.id.kR);
            DialogButtons buttons = (DialogButtons) view.findViewById(R.id.bW);
            if (buttons != null) {
                buttons.setButtonsOnClickListener(this);
            }

            // The upgrade address is a template; when it is null, substitution is skipped and null
            // is what reaches loadAuthenticatedUrl.
            String url = mApiConfigManager.getAppUpgradeUrl();
            if (url != null) {
                // Each value passes through emptyIfNull, so a missing value empties its
                // placeholder. Example: a template ending in ?lang=${language} under a German
                // default locale becomes ?lang=de.
                url = url.replace("${lcid}", emptyIfNull(mClient.getClientId()))
                                .replace("${natco}", emptyIfNull(mApiConfigManager.getCarrierOpco()))
                                .replace("${username}", emptyIfNull(mAuthenticationStorage.getUserId()))
                                .replace("${language}", emptyIfNull(Locale.getDefault().getLanguage()));

                // The check must come before ${token} is replaced, because after replacement the
                // placeholder can no longer be found.
                if(url.indexOf("${token}") != -1) {
                    needsTokenFetch = false;
                }
                url = url.replace("${token}", emptyIfNull(mAuthenticationManager.getAccessToken()));
                // Built as package name, then ://, then the redirect host;
                // shouldOverrideUrlLoading recognises exactly this shape to close the screen, so
                // the two must stay in step.
                String cancelURL = mPackageNameHelper.getPackageName() + "://" + WebViewFragment.REDIRECT_HOST;
                url = url.replace("${redirect_url}", cancelURL).replace("${cancel_url}", cancelURL);
            }

            // The returned token is discarded here; this call runs only when the template had no
            // ${token} placeholder.
            if(needsTokenFetch) {
                mAuthenticationManager.getAccessToken();
            }

            webView = (WebView) view.findViewById(R.id.oS);
            WebSettings webViewSettings = webView.getSettings();
            webViewSettings.setJavaScriptEnabled(true);
            // The client id replaces the whole user agent string sent with each request.
            webViewSettings.setUserAgentString(mClient.getClientId());

            // Show the progress bar while the page is loading
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Progress comes in percent: any value below 100 keeps the bar visible, so it
                    // hides only once loading reports complete.
                    if (newProgress >= 100) {
                        hideProgress();
                    } else {
                        showProgress();
                    }
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    hideProgress();
                    // The WebView is hidden, so the warning dialog appears in place of whatever
                    // error page the WebView would show.
                    webView.setVisibility(View.GONE);
                    showErrorDialog();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Matches the cancel address built in onCreateView: both the package-name
                    // prefix and the redirect host must be present.
                    if (url.startsWith(mPackageNameHelper.getPackageName()) && url.indexOf(WebViewFragment.REDIRECT_HOST) != -1) {
                        // redirect or cancel url reached: close the screen
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        // Other links are not loaded directly; they go through the token step
                        // first.
                        loadAuthenticatedUrl(view, url);
                    }
                    // Returning true in both branches stops the WebView from navigating by itself,
                    // so every link either ends the screen or is loaded by loadAuthenticatedUrl.
                    return true;
                }
            });

            showProgress();

            // Offline, no load is attempted. The paging host is finished first, and the warning
            // screen opens only while the activity is visible, using the same title, heading and
            // secondary strings as showErrorDialog.
            if(mWifiStatusProvider.isNetworkConnected()) {
                loadAuthenticatedUrl(webView, url);
            } else {
                if(pagingActivity != null) {
                    pagingActivity.getActivity().finish();
                }
                if(mActivityRuntimeState.isActivityVisible()) {
                    Bundle extras = new Bundle();
                    extras.putInt("TITLE", R.string.vr);
                    extras.putInt("HEAD", R.string.wf);
                    extras.putInt("BODY", R.string.we);
                    // The launch context prefers the paging host's activity and falls back to this
                    // fragment's own.
                    Intent intent = new Intent(pagingActivity != null ? pagingActivity.getActivity() : getActivity(), WarningActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        }
        return view;
    }

    /**
     * set the {@link com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity} that this fragment loads into.
     * this is needed to notify the {@link PagingActivity} that the
     * we're done loading.
     *
     * @param pagingActivity
     */
    public final void setPagingActivity(PagingActivity pagingActivity) {
        this.pagingActivity = pagingActivity;
    }

    /**
     * Call this method if you wish that the back be handled by the
     * webView. When the keyCode is KEYCODE_BACK then you should call this.
     *
     * @param keyCode {@link KeyEvent} key code
     * @return <code>true</code> if webView.goBack has been called
     * or <code>false</code> otherwise
     */
    public final boolean goBackIfPossible(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * String.replace throws on a null replacement, so a null value becomes empty text instead.
     */
    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    protected static void doNothing() {

    }

    /**
     * Fetches the authentication token in the background, refreshing it first when required,
     * then loads the specified url into the supplied webview. Shows the error dialog when no
     * token could be obtained.
     *
     * @param view {@link WebView} object
     * @param url  {@link String} object
     */
    protected final void loadAuthenticatedUrl(final WebView view, final String url) {
        // Each call starts a new task; view and url are final so the task loads exactly what it
        // was given.
        new AsyncTask(mLog) {

            @Override
            protected Object doInBackground(Object[] params) {
                String token = null;
                // Without a stored token one is fetched; when validateAccessToken throws, token stays null and is
                // returned as null.
                if (TextUtils.isEmpty(mAuthenticationStorage.getAccessToken())) {
                    try {
                        mAuthenticationManager.validateAccessToken();
                        token = mAuthenticationManager.getAccessToken();
                    } catch (AuthModelException e) {
                        // token stays null; onPostExecute shows the error dialog on the UI thread
                        token = null;
                    }
                } else {
                    // A stored token is used as it is, without calling validateAccessToken.
                    token = mAuthenticationManager.getAccessToken();
                }
                return token;
            }

            @Override
            protected void onPostExecute(Object result) {
                String token = (String) result;
                // The token only decides whether loading happens; it is not added to url, so links
                // followed later load unchanged.
                if (token != null) {
                    if(needsTokenFetch) {
                        doNothing();
                    }
                    view.loadUrl(url);
                } else {
                    // A null token, which comes from a failed validation, leads to the warning
                    // dialog instead of a load.
                    showErrorDialog();
                }
            }

        }.execute();

    }

    protected final void showErrorDialog() {
        // Nothing is shown while the activity is not visible, so errors reported after the user
        // left the screen are dropped.
        if (mActivityRuntimeState.isActivityVisible()) {
            // The dialog is owned by the paging host's activity when one is set, so its button can
            // finish that screen.
            Activity owner = pagingActivity != null ? pagingActivity.getActivity() : getActivity();
            CustomAlertDialog dialog = DialogFactory.createDialog(new DialogDetails(owner, MessageType.WARNING,
                            getString(R.string.vr), getString(R.string.wf), getString(R.string.oc),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Without a paging host this click does nothing further here
                                    // and the fragment stays.
                                    if (pagingActivity != null) {
                                        pagingActivity.getActivity().finish();
                                    }

                                }
                            }, null, null));
            dialog.setOwnerActivity(owner);
            dialog.setSecondaryText(getString(R.string.we));
            mDialogFactory.showDialogOnUiThread(owner, dialog);
        }

    }

    @Override
    public void onClick(View v) {
        if (pagingActivity != null) {
            pagingActivity.getActivity().finish();
        }
    }

    protected final void showProgress() {
        // progressBar exists only after onCreateView inflated the layout, yet WebView callbacks
        // call these helpers, hence the null check.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected final void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
