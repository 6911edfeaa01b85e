/*
 * Shows a web page from the fragment's arguments in an embedded WebView, with a progress dialog
 * while it loads, and finishes the host activity when the user leaves. onCreate reads the
 * arguments and builds the progress dialog. onCreateView wires the close controls, sets up the
 * WebView, and installs two clients: one shows or hides the dialog as load progress changes, the
 * other routes each link by its suffix or a close marker. The host calls handleBackKey to step
 * back through page history. onTouch passes horizontal-scroll state to a sliding menu on
 * BaseActivity hosts.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.content.Intent;
import android.net.Uri;

import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.GenericExceptionHelper;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

import javax.inject.Inject;

public class WebViewFragment extends AbstractBaseFragment implements View.OnClickListener,
																	  View.OnTouchListener {
	
	
	/**
	 * Argument key for the page address; onCreate reads it into url, and onCreateView loads it.
	 */
	public static String ARG_URL = "web_view_url";

	/**
	 * Argument key for the heading; when it is missing or empty, the title view is hidden.
	 */
	public static String ARG_TITLE = "web_view_title";
	/** Host of the app-scheme URL ("<package>://" + REDIRECT_HOST) that closes the web view. */
	public static final String REDIRECT_HOST = "webview.close";
	
	/**
	 * Link suffixes are tested with endsWith, so a URL with a query string after the suffix falls
	 * through to loading inside the view.
	 */
	public static String AUDIO_EXTENSION = ".mp3";
	public static String VIDEO_EXTENSION = ".mp4";
	public static String THREE_GP_EXTENSION = ".3gp";
	public static String PDF_EXTENSION = ".pdf";
	/**
	 * A PDF link is appended to this viewer prefix as-is and loaded in the same WebView.
	 */
	public static String GOOGLE_DOCS_VIEWER_URL = "https://docs.google.com/gview?embedded=true&url=";
    /**
     * A link that starts with the package name and contains this marker anywhere finishes the host
     * activity.
     */
    public static String CLOSE_VIEW_MARKER = "close_current_view";
	
	/**
	 * Progress dialog built in onCreate; it stays null if no activity was attached then. The
	 * chrome client and the error handler both show and dismiss it.
	 */
	Dialog dialog;

	@Inject
	Client mClient;

	@Inject
    DialogFactory mDialogFactory;
	
	@Inject
	OfflineModeManager mOfflineModeManager;

    @Inject
    ActivityRuntimeState mActivityRuntimeState;

    @Inject
    PackageNameHelper mPackageNameHelper;

	protected WebView webView;
	protected boolean useDialogTheme;
	protected String url;
    protected String title;
	
    /**
     * The framework recreates fragments through a public no-argument constructor, so all
     * configuration comes in through the arguments bundle.
     */
    public WebViewFragment() {
        webView = null;
        useDialogTheme = false;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments, title and url stay null and the dialog theme stays off.
		if (getArguments() != null) {
			useDialogTheme = getArguments().getBoolean("use_dialog_theme", false);
             title = getArguments().getString(ARG_TITLE);
             url =  getArguments().getString(ARG_URL);
        }

		final FragmentActivity activity = getActivity();
		if (activity != null) {
			// Cancelling this progress dialog finishes the host activity.
			dialog = mDialogFactory.createProgressDialog(activity, false, null, null);
			// Cancelling the dialog, for example with back while a page loads, finishes the host
			// activity.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finishActivity();
				}
			});

			// A touch outside the dialog does not dismiss it, so cancel is the only way out while
			// loading.
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With no container, no view is inflated and webView stays null; the method then returns
		// null.
		if (container != null) {
			view = inflater.inflate(R.layout.web_view_fragment, null);

			final ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
			if (closeButton != null) {
				closeButton.setOnClickListener(this);
			}

			final DialogButtons dialogButtons = (DialogButtons) view.findViewById(R.id.dialog_buttons);
			if (dialogButtons != null) {
				dialogButtons.setButtonClickListener(this);
				// Dialog buttons are kept only in dialog theme; their clicks reach onClick, which
				// finishes the activity.
				if (!useDialogTheme) {
					dialogButtons.setVisibility(View.GONE);
				}
			}

			final DialogTitle dialogTitle = (DialogTitle) view.findViewById(R.id.dialog_title);
			if (dialogTitle != null) {
				if (TextUtils.isEmpty(title)) {
					dialogTitle.setVisibility(View.GONE);
				} else {
					dialogTitle.setTitleText(title);
				}
			}

			webView = (WebView) view.findViewById(R.id.web_view);
			final WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // The user agent is the client id followed by the suffix string resource, with no
            // separator added here.
            webSettings.setUserAgentString(mClient.getClientId() + getString(R.string.user_agent_suffix));

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
                    // Progress runs from 0 to 100; any value below 100 shows the dialog again, so
                    // each new page load reopens it until the load completes.
                    if (progress >= 100) {
                        mDialogFactory.dismissDialogOnUiThread(getActivity(), dialog);
                    } else {
                        mDialogFactory.showDialogOnUiThread(getActivity(), dialog);
                    }
				}
			});
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedError(WebView view, int errorCode, String description,
											String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);

                    // On a load error the dialog is dismissed and the page hidden. The warning is
                    // skipped only when offline mode and quiet offline mode are both on.
                    mDialogFactory.dismissDialogOnUiThread(getActivity(), dialog);
					webView.setVisibility(View.GONE);
					if (! mOfflineModeManager.isOfflineMode() || !mOfflineModeManager.isQuietOfflineMode())
                        showLeaveWarningDialog();
				}

				@Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.endsWith(AUDIO_EXTENSION)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "audio/*");
                            view.getContext().startActivity(intent);
                        } else if (url.endsWith(VIDEO_EXTENSION) || url.endsWith(THREE_GP_EXTENSION)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "video/*");
                            view.getContext().startActivity(intent);
                        } else if (url.endsWith(PDF_EXTENSION)) {
                            view.loadUrl(GOOGLE_DOCS_VIEWER_URL + url);
                        } else if (url.startsWith(mPackageNameHelper.getPackageName()) && url.indexOf(CLOSE_VIEW_MARKER) != -1) {
                            finishActivity();
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    }
			});

			mDialogFactory.showDialogOnUiThread(getActivity(), dialog);
			webView.loadUrl(url);
			webView.setOnTouchListener(this);
		}

		return view;
	}


	/**
	 * Returns true only for the back key when the WebView exists and has history to go back to;
	 * otherwise it returns false so the host handles the key.
	 */
	public final boolean handleBackKey(int keyCode) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			result = true;
		}
		return result;
	}

	/**
	 * Shows a warning dialog; confirming it closes the activity.
	 */
	protected final void showLeaveWarningDialog() {
		// When the fragment is detached nothing is shown, because the dialog needs an activity.
		final FragmentActivity activity = getActivity();
		if (activity == null)
			return;

        // The warning is built and shown only while the runtime state reports an alert as active.
        if (mActivityRuntimeState.isAlertActive()){
            final DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    finishActivity();
                }
            };
            // Only a positive button is given, and confirming it finishes the activity; the other
            // listeners are null.
            final CustomAlertDialog warningDialog = DialogFactory.buildAlertDialog(new DialogDetails(activity,
                    MessageType.WARNING, getString(R.string.web_view_error_title),
                    getString(R.string.web_view_error_message), getString(R.string.web_view_error_button), positiveClickListener, null, null));
            warningDialog.setOwnerActivity(activity);
            warningDialog.setSecondaryText(getString(R.string.web_view_error_secondary));
            // The helper logs this fragment before the dialog is posted to the UI thread.
            GenericExceptionHelper.logObjectException(mLog, this);
            mDialogFactory.showDialogOnUiThread(activity, warningDialog);
        }
	}

	@Override
	public void onClick(View v) {
		// Every click routed here finishes the host, whichever view sent it: the close button or a
		// dialog button.
		finishActivity();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A move event with no horizontal scroll calls a(true) on the sliding menu. Any event
		// while the page is scrolled sideways calls a(false). Returning false lets the WebView
		// still handle the touch.
		if (event.getAction()==MotionEvent.ACTION_MOVE && webView.getScrollX()==0 && getActivity() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)getActivity();
			if (activity.getSlidingMenu() != null) {
				activity.getSlidingMenu().a(true);
			}
		} else if (webView.getScrollX()!=0 && getActivity() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)getActivity();
			if (activity.getSlidingMenu() != null) {
				activity.getSlidingMenu().a(false);
			}
		}
		return false;
	}

	/**
	 * Shared exit path for the cancel, close, marker and warning cases; it does nothing when the
	 * fragment is detached.
	 */
	final void finishActivity() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}		
	}
}
