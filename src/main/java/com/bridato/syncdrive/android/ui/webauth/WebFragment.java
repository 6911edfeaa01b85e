/*
 * Hosts a WebView that runs a web login flow and turns parameters in the URLs it navigates to into
 * calls on the hosting activity, which must implement Callback. startLogin builds the login URL
 * and stores it in url, and loadUrl loads it with the cache cleared; each network type change
 * repeats that load. The WebViewClient sends each navigation to handleUrl, which parses the query
 * and lets processParams report cancel, status or token results; a true result stops the WebView
 * from loading that URL. setConnectivityState registers the fragment for network events, and
 * onDestroyView unregisters it.
 */
package com.bridato.syncdrive.android.ui.webauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.bridato.syncdrive.android.ui.R;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebFragment extends Fragment implements ConnectivityState$Listener, Constants{

    static final String TAG = WebFragment.class.getSimpleName();
    private WebView webView;
    /**
     * Last URL built by startLogin; loadUrl loads it again, for example after a network type
     * change.
     */
    String url;
    /**
     * Network losses counted since the last startLogin; onNetworkLost uses it to decide when to
     * show the progress bar.
     */
    int loadCount;

    ProgressBar progressBar;

    /**
     * Hosting activity, set in onAttach and cleared in onDetach; every use checks for null, so URL
     * events after detach reach no one.
     */
    WebFragment.Callback callback = null;

    /**
     * Reported by isListening; stays true until onDestroyView unregisters the fragment.
     */
    boolean listening = true;
    ConnectivityState connectivityState;

    /**
     * Must be called before the view is destroyed, because onDestroyView unregisters through this
     * field.
     */
    public final void setConnectivityState(ConnectivityState connectivityState) {
        this.connectivityState = connectivityState;

        this.connectivityState.registerListener(this);
    }

    /**
     * Implemented by the hosting activity; this fragment ignores the boolean each method returns.
     */
    public interface Callback {
        boolean onTokenReceived(String lcid, String refreshToken);
        boolean onStatus(String status);
        boolean onCancel2();
    }

    /**
     * Inflates the layout, enables JavaScript and DOM storage for the login pages, and installs a
     * client that routes navigations to handleUrl and drives the progress bar.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View view = inflater.inflate(R.layout.ec, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.kR);

        webView = (WebView) view.findViewById(R.id.pJ);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Shows the progress bar for the new navigation, and onPageFinished hides it
                // again. Returning true from handleUrl keeps the WebView from loading the URL.
                updateProgress(0);
                return handleUrl(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest( WebView view, String url ) {
                // Favicon requests get an empty response instead of being fetched.
                if (url.endsWith("/favicon.ico")){
                    return new WebResourceResponse("", "", null );
                }
                return super.shouldInterceptRequest( view, url );
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                updateProgress(100);
            }
        };

        webView.setWebViewClient(webViewClient);

        return view;
    }

    /**
     * The activity must implement Callback; otherwise attaching fails with a ClassCastException
     * that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callback = (WebFragment.Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Callback");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        callback = null;
    }

    // pass 100 to hide the progressbar, any other value shows it.
    final void updateProgress(final int progress) {
        // Does nothing while the fragment is detached. The visibility change is posted to the UI
        // thread, so callers on any thread can use it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Builds urlLogin?redirect_url=R and appends application_id and language only when they are
     * non-empty, with all values appended as given. For example, (L, R, 7, empty) gives
     * L?redirect_url=R&application_id=7. Resets loadCount before loading.
     */
    public final void startLogin(String urlLogin, String redirectUrl, String appId, String locale) {
        StringBuilder sb = new StringBuilder(urlLogin);
        sb.append("?");
        sb.append("redirect_url");
        sb.append("=");
        sb.append(redirectUrl);

        Utils.appendParam(sb, "application_id", appId);
        Utils.appendParam(sb, "language", locale);
        loadCount = 0;
        url = sb.toString();
        loadUrl();
    }

    private void loadUrl() {
        // Passing true also clears the disk cache files, so each load fetches the pages fresh.
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    /**
     * Parses the query of url into name/value pairs. A URL that cannot be parsed is logged and
     * yields false, so the WebView loads it normally.
     */
    final boolean handleUrl(WebView v, String url) {
        boolean bStatus = false;

        try {
            URI uri = new URI(url);
            List<NameValuePair> params = URLEncodedUtils.parse(uri, (String) null);

            if (params!= null) {
                bStatus = processParams(v, url, params);
            }

        }
        catch (Exception ex) {
            Log.w(TAG, "Could not handle url", ex);
        }
        return bStatus;
    }

    /**
     * Walks every parameter and returns the outcome of the last submit, status or lcid entry it
     * meets; other names leave the result unchanged. For ?lcid=A&refresh_token=T the lcid entry
     * reports both values and sets true, refresh_token keeps it, and so the load is stopped.
     */
    private boolean processParams(WebView v, String url, List<NameValuePair> params) {
        boolean bStatus = false;
        for (NameValuePair p : params) {
            if (p.getName().compareToIgnoreCase("submit") == 0) {
                // Only submit=cancel reports a cancel, but any submit entry sets the result to
                // false.
                if ("cancel".equalsIgnoreCase(p.getValue())) {
                    if (callback != null) {
                        callback.onCancel2();
                    }
                }
                bStatus = false;
            }
            else if (p.getName().compareToIgnoreCase("status") == 0) {
                String status = p.getValue();
                if (callback != null) {
                    callback.onStatus(status);
                }
                bStatus = false;
            }
            else if (p.getName().compareToIgnoreCase("lcid") == 0) {
                // A second pass over all parameters collects lcid and refresh_token wherever they
                // appear in the query; the last occurrence of each wins.
                final String[] lcid = new String[1];
                final String[] refreshToken = new String[1];

                for (NameValuePair param : params) {
                    if (param.getName().compareToIgnoreCase("lcid") == 0) {
                        lcid[0] = param.getValue();
                    }
                    else if (param.getName().compareToIgnoreCase("refresh_token") == 0) {
                        refreshToken[0] = param.getValue();
                    }
                }

                if (callback != null) {
                    // The callback gets the values even when one is missing; only the return value
                    // requires both to be non-empty.
                    callback.onTokenReceived(lcid[0], refreshToken[0]);
                }

                bStatus = !(TextUtils.isEmpty(lcid[0]) || TextUtils.isEmpty(refreshToken[0]));
            }
        }
        return bStatus;
    }


    @Override
    public void onDestroyView() {
        connectivityState.unregisterListener(this);
        // isListening reports false from here on.
        listening = false;
        super.onDestroyView();
    }
    
    @Override
    public final void onNetworkLost() {
        // A loadCount of 0, 1 or 2 passes silently, so the fourth and later losses since
        // startLogin show the progress bar.
        if (loadCount >= 3) {
            updateProgress(0);
        }
        ++loadCount;
    }
    
    @Override
    public final void onNetworkTypeChanged(int networkType) {
        // Reloads the stored login URL with a cleared cache on every network type change.
        loadUrl();
    }

    @Override
    public boolean isListening() {
        return listening;
    }


    /**
     * Steps back in the WebView history when the back key arrives and there is history, returning
     * true only then; false leaves the key unhandled.
     */
    public final boolean onKeyDown(int keyCode) {
        boolean isHandled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (null != webView) && webView.canGoBack()) {
            webView.goBack();
            isHandled = true;
        }
        return isHandled;
    }
}
