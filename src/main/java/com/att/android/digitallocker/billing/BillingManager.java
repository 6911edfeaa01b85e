/*
 * Opens billing pages in the browser: each public action picks a GetPaymentUrl URL type, and
 * launchBillingUrl builds a request with the application's session token and any stored offer id
 * and sends it through a BSCAAdapter. The completion callback reports either 200 or the error code
 * to the application's result listener. On a non-null URL it fires an ACTION_VIEW intent and can
 * also finish the calling Activity. The offer id stays in its field after viewExpressPay, so later
 * calls on the same instance send it too.
 */
package com.att.android.digitallocker.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.subscription.GetPaymentUrl;
import com.att.eds.digitallocker.bsca.model.BscaError;

/**
 * Utility class used for opening different billing-related views in the browser.
 */
public class BillingManager {
    private static final String TAG = "DigitalLocker.BillingManager";
    private Context context;
    private String paymentUrl;
    /**
     * Null until viewExpressPay sets it and never reset afterwards, so every later request from
     * this instance carries that offer id.
     */
    private String offerId = null;
    private boolean finishCallingActivityOnSuccess = false;

    /**
     * @param lContext
     */
    public BillingManager(Context lContext) {
        // The application context of this context is cast to DigitalLockerApplication, and
        // finishing on success only happens when it is an Activity.
        context = lContext;
    }

    public void changePlan() {
        launchBillingUrl(GetPaymentUrl.UrlType.SHOW_OFFERS);
    }

    public void viewBillingHistory() {
        launchBillingUrl(GetPaymentUrl.UrlType.SHOW_PAYMENT_HISTORY);
    }

    public void viewExpressPay(String offerId) {
        this.offerId = offerId;
        launchBillingUrl(GetPaymentUrl.UrlType.EXPRESS_PAY);
    }

    public void changeBillingProfileInfo() {
        launchBillingUrl(GetPaymentUrl.UrlType.MANAGE_PAYMENT_PROFILES);
    }

    /**
     * Get the URL and then launches the browser.  This method can be used to
     * support various UrlType actions that launch the browser.
     *
     * @param urlType
     */
    private void launchBillingUrl(GetPaymentUrl.UrlType urlType) {

        GetPaymentUrl.Request request = new GetPaymentUrl.Request();

        request.setSessionToken(((DigitalLockerApplication) context.getApplicationContext()).getSessionToken());
        request.setRememberId(false);
        request.setUrltype(urlType);
        request.setOfferId(offerId);

        BSCAAdapter bscaAdapter = new BSCAAdapter(context);
        // paymentUrl is set only inside this callback, so the browser launch and result reporting
        // live here rather than after getPaymentUrl is called.
        bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
            @Override public void onActionComplete(Action action) {
                DigitalLockerApplication app = (DigitalLockerApplication) context.getApplicationContext();
                if ((action instanceof GetPaymentUrl) && action.isSuccessful()) {

                    GetPaymentUrl.Response response = (GetPaymentUrl.Response) action.getResponse();
                    paymentUrl = response.getPaymentUrl();
                    Log.i(TAG, "Payment URL" + paymentUrl);
                    // A successful response with no URL reports nothing to the result listener and
                    // opens nothing.
                    if (paymentUrl != null) {
                        // Success is reported before the browser is opened and before any finish
                        // of the calling Activity.
                        app.getResultListener().onResult(200);
                        launchBrowserWindow();
                        if (finishCallingActivityOnSuccess && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                } else {
                    // Reached on failure or when the action is not a GetPaymentUrl; only a
                    // non-null error is reported, otherwise the listener is not called at all.
                    BscaError error = action.getError();
                    if (error != null) {
                        Log.w(TAG, "Error: " + error.getErrorMsg() + error.getErrorCode());
                        app.getResultListener().onResult(error.getErrorCode());
                    }
                }
            }
        });
        bscaAdapter.getPaymentUrl(request);
    }

    private void launchBrowserWindow() {
        // Repeats the caller's check, so a call before any URL has arrived does nothing.
        if (paymentUrl != null) {
            Intent startBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
            context.startActivity(startBrowserIntent);
        }
    }

    /**
     * If set to true, the calling activity is finished once the payment URL
     * has been opened in the browser.
     *
     * @param shouldFinishWhenDone
     */
    public void setFinishCallingActivityOnSuccess(boolean shouldFinishWhenDone) {
        finishCallingActivityOnSuccess = shouldFinishWhenDone;
    }

}
