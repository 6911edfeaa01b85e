/*
 * Runs the carrier sign-in screen in one of two modes picked by mWebviewAuthFeature: a web view
 * that starts the carrier's SSO login, or a native form with confirm and dialog buttons plus
 * styled, clickable link texts. In the native form, initViews resolves the carrier from the opco,
 * builds each link from string resources whose tokens ("##", "@@") mark the clickable part, and
 * enables the buttons through onLoginResult. authDialogResumed is shared state: it is cleared in
 * onCreate and onResume and set whenever a browser or terms screen is launched. onDestroy reads it
 * and sends a force-closed broadcast if it is still set. getUserName sets logoutOnDestroy, which
 * makes onDestroy call validateAccessToken.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.device.DeviceDetails;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.webauth.WebFragment;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.configs.carrier.CarrierDetails;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Spinner selections re-run getPassword. The settings-dialog and WebFragment callbacks are handled
 * here, and this activity is the click listener for its own buttons.
 */
public class AtpAuthActivity extends AbstractAtpAuthActivity
        implements AdapterView.OnItemSelectedListener,
        SettingsDataclassesDialog.SettingsContainer,
        WebFragment.Callback {

    protected TextView infoView = null;
    /**
     * Set up in initViews in native mode and stays null in web mode, so every use checks for null
     * first.
     */
    protected TextView forgotPasswordView = null;
    protected TextView carrierLinkView = null;
    /**
     * Read from the launching intent, false when absent. When false, getPassword first shows the
     * carrier registration URL text.
     */
    private boolean inAppNativeRegistration = false;
    /**
     * When true, the back key finishes this screen through getUserName instead of the default
     * handling.
     */
    private boolean initFromWelcomeActivity = false;
    /**
     * Set by getUserName. onDestroy reads it afterwards to call validateAccessToken.
     */
    private boolean logoutOnDestroy = false;
    /**
     * True once a browser or the terms screen has been launched from here. onDestroy sends the
     * force-closed broadcast only while it is still true.
     */
    boolean authDialogResumed = false;

    @Inject
    ConnectivityState mConnectivityState;

    @Inject
    AuthenticationManager mAuthenticationManager;

    @Inject
    DeviceDetails mDeviceDetails;

    /**
     * The dialog buttons and the confirm button exist only in the native layout. onLoginResult
     * null-checks both.
     */
    DialogButtons dialogButtons;
    Button confirmButton ;
    WebFragment webFragment;
    ScrollView scrollView;
    /**
     * Holds the text that already carries the "@@" privacy span, so the "##" terms span can be
     * layered onto it and both links end up in one string.
     */
    private CharSequence pendingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The flag is cleared and the registration-in-progress broadcast is sent before
        // super.onCreate, so listeners learn the screen is active before the base class builds it.
        authDialogResumed = false;
		final Intent intent = new Intent("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
		intent.putExtra("app_in_registration_process", true);
		sendBroadcast(intent);

        super.onCreate(savedInstanceState);
        // hide any existing notifications
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        // Cancels any notification posted under this fixed id.
        notificationManager.cancel(197653);
        inAppNativeRegistration = getIntent().getBooleanExtra("isInAppNativeRegistration", false);
        initFromWelcomeActivity = getIntent().getBooleanExtra("initFromWelcomeActivity", false);

        // The scroll view may be absent from the web layout, so the keyboard listener is attached
        // only when it is found.
        scrollView = (ScrollView) findViewById(R.id.atp_auth_scroll_view);
        if(scrollView!=null) {
            // keep the confirm button above the soft keyboard while it is shown
            scrollView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    scrollView.getRootView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = scrollView.getRootView().getRootView().getHeight();
                    // The keypad height is the root height minus the visible frame's bottom.
                    // Example: with a root of 2000 and r.bottom of 1200, keypadHeight is 800.
                    int keypadHeight = screenHeight - r.bottom;
                    // A gap above 15% of the screen counts as the soft keyboard being open. For a
                    // 2000 screen the threshold is 300, so 800 qualifies.
                    if (keypadHeight > screenHeight * 0.15d) {
                        int[] location = new int[2];
                        confirmButton.getLocationOnScreen(location);
                        int y = location[1];
                        // Example: the button sits at y 1500 with height 100, so free_space is
                        // 2000-1500-100 = 400. That is less than 800, so the view scrolls by
                        // 800-500+100 = 400, which puts the button's bottom at 1200, the top of
                        // the keyboard.
                        int free_space = screenHeight - y - confirmButton.getHeight();
                        if((free_space ) < keypadHeight) {
                            scrollView.scrollBy(0, (keypadHeight - (screenHeight - y))+ confirmButton.getHeight());
                        }
                    } else {
                        // A keyboard that is closed or small returns the form to its top.
                        scrollView.scrollTo(0,0);
                    }
                }
            });
        }
    }

    @Override
    protected final void onWebAuthFailed() {
        // Removes all cookies so the SSO page starts with no earlier session. API 22 and above use
        // removeAllCookies plus flush; older devices go through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        } else {
            @SuppressWarnings("deprecation") // Use this option only below API 22
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            @SuppressWarnings("deprecation")
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        webFragment = (WebFragment) getFragmentManager().findFragmentById(R.id.web_fragment);
        webFragment.setConnectivityState(mConnectivityState);
        // The opco comes from the base class. An empty or "default" value falls back to the
        // configured carrier opco.
        String opcoToUse = opco;
        if(TextUtils.isEmpty(opcoToUse) || "default".equals(opcoToUse)) {
            opcoToUse = mApiConfigManager.getCarrierOpco();
        }

        CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetailsById(opcoToUse);
        // With no match by id, the one configured carrier is used if exactly one exists. With zero
        // or several, carrierDetails stays null and the error branch runs.
        if (carrierDetails == null) {
            List<CarrierDetails> carrierDetailList = mApiConfigManager.getCarriers();
            if (carrierDetailList.size() == 1) {
                carrierDetails = carrierDetailList.get(0);
            }
        }

        if(carrierDetails != null) {
            // Locale.toString gives a value like "en_US"; cutting at the first underscore leaves
            // "en". A plain "en" has no underscore and is kept as is.
            String language =  Locale.getDefault().toString();
            if (language.indexOf('_') != -1) {
                language = language.substring(0, language.indexOf('_'));
            }
            webFragment.startLogin(carrierDetails.getSsoLoginUrl(), "http://localhost/authentication/token-exchange", mApiConfigManager.getClientIdentifier(), language /* for eg "en" of en-US locale */);
        } else {
            // With no carrier, a generic error screen is shown flagged DO_EXIT and single-top, if
            // the factory returns one. All activities are then finished either way.
            Intent genericErrorIntent = mWarningFactory.getWarningIntent((Context) this, "err_generic");
            if(genericErrorIntent != null){
                genericErrorIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle extras = new Bundle();
                extras.putBoolean("DO_EXIT", true);
                genericErrorIntent.putExtras(extras);
                startActivity(genericErrorIntent);
            }
            finishAllActivities();
        }
    }

    @Override
    protected final int getLayoutResId() {
        // initViews branches on the same flag, so the layout and the setup path always match.
        return mWebviewAuthFeature ? R.layout.atp_auth_webview : R.layout.atp_auth;
    }

    @Override
    protected final void onForgotPasswordSent() {
    }

    @Override
    protected final void initViews() {
        // Web mode skips every native view and goes straight to clearing cookies and starting the
        // SSO login.
        if (mWebviewAuthFeature) {
            onWebAuthFailed();
        } else {
            super.initViews();

            dialogButtons = (DialogButtons) findViewById(R.id.dialog_buttons);
            if (dialogButtons != null) {
                dialogButtons.setPositiveButtonListener(this);
                dialogButtons.setNegativeButtonListener(this);
            }

            confirmButton = (Button) findViewById(R.id.confirm_button);
            // Disabled until onLoginResult(hasCredentials()) at the end of initViews decides its
            // state.
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(this);

            infoView = (TextView)findViewById(R.id.info_text);
            SpanTokensHelper.prepareLinkView(infoView);

            forgotPasswordView = (TextView)findViewById(R.id.links_text);

            carrierLinkView = (TextView)findViewById(R.id.carrier_link_text);
            String opcoToUse = opco;
            List<CarrierDetails> carrierDetailList = mApiConfigManager.getCarriers();
            // The change-carrier link is shown only when more than one carrier is configured. A
            // null or single-carrier list leaves the view as laid out.
            if (null != carrierDetailList && carrierDetailList.size() > 1) {
                carrierLinkView.setVisibility(View.VISIBLE);
                SpanTokensHelper.prepareLinkView(carrierLinkView);
                CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetailsById(opcoToUse);
                if(carrierDetails != null) {
                    // The carrier's display name is inserted into the string, and the "##" token
                    // marks the clickable part. Tablets get bold on top of the colour and
                    // underline. A click calls getUserName, which finishes this screen and marks
                    // logout.
                    String textWithToken = getString(R.string.atp_change_carrier, carrierDetails.getDisplayName());
                    final CharSequence link1;
                    if (showTabletUI()) {
                    	link1 = SpanTokensHelper.applySpans(textWithToken,
                                "##",
                                new ForegroundColorSpan(0xFF4444FF),
                                new UnderlineSpan(),
                                new StyleSpan(Typeface.BOLD),
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        getUserName();
                                    }
                                });
                    } else {
                    	link1 = SpanTokensHelper.applySpans(textWithToken,
                                "##",
                                new ForegroundColorSpan(0xFF4444FF),
                                new UnderlineSpan(),
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        getUserName();
                                    }
                                });
                    }
                    if (carrierLinkView != null) {
                        carrierLinkView.setText(link1);
                    }
                }
            }

            CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetailsById(opcoToUse);
            String textWithToken = getString(R.string.atp_terms_and_privacy);
            if (carrierDetails != null) {
                String tandcUrl = carrierDetails.getTandcUrl();
                if (!TextUtils.isEmpty(tandcUrl)) {
                    final String tandcUrlfinal = tandcUrl;
                    if (showTabletUI()) {
                        SpanTokensHelper.applySpans(textWithToken,
                                "##",
                                new ForegroundColorSpan(getResources().getColor(R.color.tablet_link_color)),
                                new UnderlineSpan(),
                                new StyleSpan(Typeface.BOLD),
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        openUrl(tandcUrlfinal);
                                    }
                                });
                    } else {
                        SpanTokensHelper.applySpans(textWithToken,
                                "##",
                                new ForegroundColorSpan(getResources().getColor(R.color.tablet_link_color)),
                                new UnderlineSpan(),
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        openUrl(tandcUrlfinal);
                                    }
                                });
                    }
                } else {
                    SpanTokensHelper.applySpans(textWithToken, "##");
                }
            } else {
                SpanTokensHelper.applySpans(textWithToken, "##");
            }

            // Fills forgotPasswordView from the current carrier's registration and forgot-password
            // settings.
            getPassword();

            TextView tcView = (TextView) findViewById(R.id.links_text);
            textWithToken = getString(R.string.atp_terms_and_privacy);
            // The privacy URL is the text between the "@@" tokens of the terms string resource.
            // applySpans then styles that same token as a link to it.
            final String privacyUrl = SpanTokensHelper.getTokenContent(textWithToken, "@@").toString();
            final CharSequence link3 = SpanTokensHelper.applySpans(textWithToken, "@@",
                    new ForegroundColorSpan(getResources().getColor(R.color.link_color)),
                    new UnderlineSpan(),
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openUrl(privacyUrl);
                        }
                    });
            pendingText = link3;
            tcView.setText(link3);
            tcView.setLinkTextColor(getResources().getColor(R.color.link_color));
            // LinkMovementMethod is needed for the ClickableSpans to receive taps.
            tcView.setMovementMethod(LinkMovementMethod.getInstance());
            tcView.setVisibility(View.VISIBLE);

            TextView tcLinkView = (TextView) findViewById(R.id.links_text);
            final CharSequence link5 = SpanTokensHelper.applySpans(pendingText, "##",
                    new ForegroundColorSpan(getResources().getColor(R.color.link_color)),
                    new UnderlineSpan(),
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Set before launching so that onDestroy, if it runs before onResume
                            // clears the flag, reports the screen as force-closed.
                            authDialogResumed = true;
                            mActivityLauncher.launchTermsOfService(AtpAuthActivity.this);
                        }
                    });
            tcLinkView.setText(link5);
            tcLinkView.setLinkTextColor(getResources().getColor(R.color.link_color));
            tcLinkView.setMovementMethod(LinkMovementMethod.getInstance());
            tcLinkView.setVisibility(View.VISIBLE);

            carrierDetails = mApiConfigManager.getCarrierDetailsById(opcoToUse);
            if (carrierDetails != null) {
                // A null or empty forgot-password URL leaves the link INVISIBLE, so it keeps its
                // layout space and the screen does not shift.
                final String forgotpasswordURL = carrierDetails.getForgetPasswordUrl();
                TextView forgotpasswordView = (TextView) findViewById(R.id.forgot_password_link);
                forgotpasswordView.setText(SpanTokensHelper
                        .applySpans((getString(R.string.atp_forgot_password_link)), "##",
                                new ForegroundColorSpan(getResources().getColor(R.color.secondary_link_color)),
                                new UnderlineSpan(),
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        openUrl(forgotpasswordURL);
                                    }
                                }));

                forgotpasswordView.setLinkTextColor(getResources().getColor(R.color.link_color));
                forgotpasswordView.setMovementMethod(LinkMovementMethod.getInstance());
                if (forgotpasswordURL != null && !forgotpasswordURL.isEmpty()) {
                    forgotpasswordView.setVisibility(View.VISIBLE);
                } else {
                    forgotpasswordView.setVisibility(View.INVISIBLE);
                }

            }

            carrierDetails = mApiConfigManager.getCarrierDetailsById(opcoToUse);
            if (carrierDetails != null) {
                // For an empty registration URL, both the link and its enclosing layout become
                // invisible.
                final String registerURL = carrierDetails.getRegUrl();
                TextView registerView = (TextView) findViewById(R.id.register_link);
                LinearLayout registerLayout = (LinearLayout) findViewById(R.id.register_layout);
                registerView.setText(SpanTokensHelper.applySpans((getString(R.string.atp_register_link)), "##",
                        new ForegroundColorSpan(getResources().getColor(R.color.secondary_link_color)),
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openUrl(registerURL);
                            }
                        }));

                registerView.setLinkTextColor(getResources().getColor(R.color.link_color));
                registerView.setMovementMethod(LinkMovementMethod.getInstance());
                if (registerURL != null && !registerURL.isEmpty()) {
                    registerView.setVisibility(View.VISIBLE);
                } else {
                    registerView.setVisibility(View.INVISIBLE);
                    registerLayout.setVisibility(View.INVISIBLE);
                }

            }

            // hasCredentials decides whether the confirm and positive buttons start enabled.
            onLoginResult(hasCredentials());
        }
    }

    /**
     * Fills forgotPasswordView for the current opco. An unknown carrier only makes the view
     * visible. Unless native registration is active, the carrier's registration URL text is shown
     * first and linkified when the carrier is browseable; without an embedded browser the method
     * stops there. Otherwise it goes on to build the forgot-password link.
     */
    private void getPassword() {

        CarrierDetails carrierDetails = mApiConfigManager.getCarrierDetailsById(opco);

        if (carrierDetails == null) {
            if (forgotPasswordView != null) {
                forgotPasswordView.setVisibility(View.VISIBLE);
            }
            return;
        }
        final boolean allowEmbeddedBrowser = getResources().getBoolean(R.bool.allow_embedded_browser);
        if (!inAppNativeRegistration) {
            final String registrationUrl = carrierDetails.getRegUrl();
            final String regUrlText = getString(R.string.atp_registration_url, registrationUrl);
            if (!TextUtils.isEmpty(regUrlText)) {
                if (forgotPasswordView != null) {
                    forgotPasswordView.setText(regUrlText);
                    if (carrierDetails.getBrowseable()) {
                        Linkify.addLinks(forgotPasswordView, Linkify.ALL);
                    }
                }
                if (!allowEmbeddedBrowser) {
                    return;
                }
            }
        }
        // One URI built from the package name and WebViewFragment's close marker fills both the
        // redirect and cancel placeholders.
        String redirectionURI = mPackageNameHelper.getPackageName() + "://" + WebViewFragment.CLOSE_VIEW_MARKER;
		String forgotPasswordURL = "https://auth.example/web-sso/password/forgot?redirect_url=${redirect_url}&cancel_url=${cancel_url}&language=${language}".replace("${redirect_url}",
				redirectionURI).replace("${cancel_url}", redirectionURI);
		// The bare language code, such as "en", replaces the language placeholder. A null language
		// becomes an empty string.
		String language = Locale.getDefault().getLanguage();
		forgotPasswordURL = forgotPasswordURL.replace("${language}", language == null ? "" : language);
        final String text;
        if (TextUtils.isEmpty(forgotPasswordURL)) {
            if (forgotPasswordView != null) {
                forgotPasswordView.setVisibility(View.GONE);
            }
        } else {
            SpanTokensHelper.prepareLinkView(forgotPasswordView);
            final String style1 = getString(R.string.atp_forgot_password);
            final CharSequence link;
            if (!TextUtils.isEmpty(forgotPasswordURL)) {
				// Captured as final so the click handlers below can reach the finished URL.
				text = forgotPasswordURL;
                if (showTabletUI()) {
                    link = SpanTokensHelper.applySpans(
                		    style1,
                            "##",
                            new ForegroundColorSpan(getResources().getColor(R.color.tablet_link_color)),
                            new UnderlineSpan(),
                            new StyleSpan(Typeface.BOLD),
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // With an embedded browser allowed, the click goes through
                                    // openUrl. Otherwise a VIEW intent excluded from recents is
                                    // started directly, with authDialogResumed set first. Any
                                    // launch failure is swallowed, so a tap may simply do nothing.
                                    if (allowEmbeddedBrowser) {
                                        openUrl(text);
                                    } else {
                                        try {
                                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                                            in.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            authDialogResumed = true;
                                            startActivity(in);
                                        } catch (Exception e) {
                                            // ignore failures to launch the browser
                                        }
                                    }
                                }
                            });
                } else {
                    link = SpanTokensHelper.applySpans(
                            style1,
                            "##",
                            new ForegroundColorSpan(0xFF4444FF),
                            new UnderlineSpan(),
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    if (allowEmbeddedBrowser) {
                                        openUrl(text);
                                    } else {
                                        try {
                                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
                                            in.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            authDialogResumed = true;
                                            startActivity(in);
                                        } catch (Exception e) {
                                            // ignore failures to launch the browser
                                        }
                                    }
                                }
                            });
                }
            } else {
                link = SpanTokensHelper.applySpans(style1, "##");
            }
            if (forgotPasswordView != null) {
                forgotPasswordView.setText(link);
            }

        }
    }

    /**
     * Both confirm controls follow the same value. Either may be missing, depending on the layout.
     */
    @Override
    protected final void onLoginResult(boolean spinnerSelectionOk) {
        if (dialogButtons != null) {
            dialogButtons.setPositiveButtonEnabled(spinnerSelectionOk);
        }

        if (confirmButton != null) {
            confirmButton.setEnabled(spinnerSelectionOk);
        }
    }

    /**
     * finish only schedules destruction, so setting the flag after it still takes effect:
     * onDestroy runs later and reads logoutOnDestroy then.
     */
    protected final void getUserName() {
        finish();
        logoutOnDestroy = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered first to the welcome-origin handling, then to the web fragment (for
        // example, page navigation), and only then to the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBackKey()) {
                return true;
            }
            if (webFragment != null && webFragment.onKeyDown(keyCode)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Consumes back only when the screen was opened from the welcome activity.
     */
    private boolean handleBackKey() {
        if (initFromWelcomeActivity) {
            getUserName();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing here runs when the base class reports the app as exiting.
        if (!getExited()) {
            if (logoutOnDestroy) {
                try {
                    // Failures are ignored so that destruction always completes.
                    mAuthenticationManager.validateAccessToken();
                } catch (AuthModelException e) {
                    // ignored while the activity is being destroyed
                }
            }

            if (authDialogResumed){
				Intent intent = new Intent("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
				intent.putExtra("activity_force_closed", true);
				sendBroadcast(intent);
            }
        }
    }

    @Override
    protected final void onAuthComplete(boolean success, boolean offlineAuthEnabled) {
        // A success without offline auth also cancels the pending auth before finishing. Every
        // other outcome simply finishes.
        if (success && !offlineAuthEnabled) {
            cancelAuth();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Any view other than the dialog's positive (OK) and the confirm buttons, including the
        // dialog's negative button, exits all activities. Only those two start authentication.
        if ((view.getId() != R.id.dialog_positive_button) && (view.getId() != R.id.confirm_button)) {
            finishAllActivities();
        } else {
            startAuth();
        }
    }

    @Override
    protected final void onLoginComplete() {
        // Hides the soft keyboard on the UI thread using the dialog buttons' window token. In the
        // web layout there are no dialog buttons, so nothing is hidden.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (dialogButtons != null) {
                    imm.hideSoftInputFromWindow(dialogButtons.getApplicationWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every spinner selection rebuilds the registration and forgot-password text for the
        // current opco.
        getPassword();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After any configuration change, non-tablet screens are pinned to portrait.
        if (!showTabletUI()) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog aborts authentication before all activities are closed.
        cancelAuth();
        finishAllActivities();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen clears the flag and repeats the registration-in-progress
        // broadcast sent in onCreate.
        authDialogResumed = false;
        final Intent intent = new Intent("com.bridato.syncdrive.android.ui.atp.AUTH_DIALOG_RESUMED");
        intent.putExtra("app_in_registration_process", true);
        sendBroadcast(intent);
    }

	@Override
	public void onDataClassSettingUpdated(DataClass[] settingItems) {
	}
	@Override
	public void onDialogDismissed() {
	    // Dismissing the settings dialog closes only this activity.
	    finish();
	}

	@Override
	public void onDialogBackKeyPressed() {
	    // The result is ignored; back only acts when the screen was opened from the welcome
	    // activity.
	    handleBackKey();
	}

	@Override
	public void onDialogShown() {
        // The form behind the dialog is hidden only when the base utilities ask for it. It is not
        // made visible again here.
        if (mBaseActivityUtils.shouldHideContentOnDialog()) {
            findViewById(R.id.atp_auth_scroll_view).setVisibility(View.GONE);
        }
	}

	@Override
	public void finishAllActivities() {
		// With the web fragment registered in resources, only this activity closes. Otherwise the
		// base class closes all activities.
		boolean isWebFragmentRegistered = getResources().getBoolean(R.bool.web_fragment_registered);
		if (!isWebFragmentRegistered) {
			super.finishAllActivities();
		} else {
			finish();
		}
	}

	@Override
	protected boolean hasAllowPermissionCheck() {
		return false;
	}

    private void openUrl(String urlToBrowseTo) {
        try {
            // prepend a scheme when the url has none
            if (!urlToBrowseTo.startsWith("http")) {
                urlToBrowseTo = "http://" + urlToBrowseTo;
            }
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToBrowseTo));
            in.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(in);
            // Set only after startActivity returns, so a failed launch leaves the flag unchanged.
            authDialogResumed = true;
        } catch (Exception e) {
            // ignore failures to launch the browser
        }
    }
}
