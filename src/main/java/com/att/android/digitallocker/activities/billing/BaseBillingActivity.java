package com.att.android.digitallocker.activities.billing;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.att.android.digitallocker.activities.DLBaseActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.CachingProfileLoader;
import com.att.android.digitallocker.model.Usage;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.GetAccountUsage;
import com.att.eds.digitallocker.json.GsonBuilderFactory;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * Base for billing screens. Subclasses receive the loaded customer profile through
 * onPaymentInfoAvailable and can refresh storage usage with getAccountUsage.
 */
public abstract class BaseBillingActivity extends DLBaseActivity {

    private static final String TAG = "DigitalLocker.BaseBillingActivity";

    private DigitalLockerApplication.ActionResultListener mResultListener;
    private DigitalLockerApplication.ActionResultListener mPreviousResultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes the listener the app's result listener while this screen lives; onDestroy gives the
     * listener that was there before back.
     */
    protected void listenForResults(DigitalLockerApplication.ActionResultListener listener) {
        mPreviousResultListener = mApplication.getResultListener();
        mResultListener = listener;
        mApplication.setResultListener(listener);
    }

    @Override
    protected void onDestroy() {
        // The screen that was listening before this one gets its listener back.
        if (mResultListener != null && mApplication.getResultListener() == mResultListener) {
            mApplication.setResultListener(mPreviousResultListener);
        }
        super.onDestroy();
    }

    /**
     * Starts a request to the GetPaymentInfo service via a CachingProfileLoader and registers 
     * appropriate listeners for the result.
     * 
     * @param profileTypes The type of profile information to load
     * @param showProgressDialog whether a progress indicator is shown while loading
     */
    protected void kickOffGetPaymentInfo(List<CachingProfileLoader.ProfileType> profileTypes, boolean showProgressDialog){
        //Pass all profile information if not specified by derived class
        if(profileTypes == null) {
            // A null list requests every profile type: billing instruments, offers and
            // subscription.
            profileTypes = Arrays.asList(CachingProfileLoader.ProfileType.BILLING_INSTRUMENTS,
                                        CachingProfileLoader.ProfileType.OFFERS,
                                        CachingProfileLoader.ProfileType.SUBSCRIPTION);
        }

        CachingProfileLoader mCachingProfileLoader = new CachingProfileLoader();

        CachingProfileLoader.LoadSuccessfulListener loadSuccessfulListener = new CachingProfileLoader.LoadSuccessfulListener(){
            @Override
            public void onLoadComplete(CachingProfileLoader.CustomerProfile customerProfile) {
                onPaymentInfoAvailable(customerProfile);
            }
        };
        CachingProfileLoader.LoadFailedListener loadFailedListener = new CachingProfileLoader.LoadFailedListener(){
            @Override
            public void onLoadFailed(Action failedAction) {
                // Only failures that carry an error show a dialog. A failure without one ends
                // silently, and onPaymentInfoAvailable is never called.
                if(failedAction.getError() != null) {
                    // 2 identifies the GetPaymentInfo call
                    int billingAPIName = 2;
                    // The value is a string resource id. API name 2 selects the GetPaymentInfo
                    // message for codes that have no specific message.
                    int errorString = BillingDialogActivity.getBillingErrorMessage(failedAction.getError().getErrorCode(),billingAPIName);
                    mApplication.createInformationDialog(BaseBillingActivity.this, errorString);
                }
            }
        };

        mCachingProfileLoader.loadPaymentInfo(this, getMobileNumber(), profileTypes, loadSuccessfulListener, loadFailedListener, showProgressDialog);
    }

    private String getMobileNumber() {
        TelephonyManager tMgr =(TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();
        
        // Keeps only the last 10 characters. For example, a 12-character number with a "+1" prefix
        // becomes its trailing 10 digits. A null number, or one of 10 characters or fewer, is
        // returned unchanged.
        if (mPhoneNumber != null && mPhoneNumber.length() > 10) {
            mPhoneNumber = (String) mPhoneNumber.subSequence(mPhoneNumber.length() - 10,
                    mPhoneNumber.length());
        }
        
        Log.d(TAG, "PHONE NUMBER:"+mPhoneNumber);
        return mPhoneNumber;
    }

    /**
     * Returns true if the payment info is currently available for access.
     * 
     * @return true if the payment info is cached, false if a service call needs to happen.
     */
    protected boolean isPaymentInfoCached() {
        return true;
    }
    
    protected void getAccountUsage(final Context context) {
        BSCAAdapter bscaAdapter = new BSCAAdapter(context, false);
        bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
            @Override
            public void onActionComplete(Action action) {
                // Failed or unrelated actions are ignored, so the stored usage stays as it was.
                if(action instanceof GetAccountUsage && action.isSuccessful()) {

                    handleResponse((GetAccountUsage.Response)action.getResponse(), context);
                }
            }
        });
        bscaAdapter.getAccountUsage();
    }

    private void handleResponse(GetAccountUsage.Response response, Context context) {
        // A null usage or quota in the response is stored as 0.
        long usage = 0;
        long quota = 0;
        if(response.getUsage() != null) {
            usage = response.getUsage();
        }
        
        if(response.getQuota() != null) {
            quota = response.getQuota();
        }
        
        Usage usageObj = new Usage(quota, usage);

        // The customer may be null here. The preference below is written either way.
        if(this.mApplication.getCustomer() != null) {
            this.mApplication.getCustomer().setUsage(usageObj);
        }
        
        Gson gson= GsonBuilderFactory.getGsonBuilder().create();
        DigitalLockerApplication application = ((DigitalLockerApplication)context.getApplicationContext());
        String userId = application.getUserID();

        // The usage is kept as JSON under "prefOverQuota", stored separately for each user id.
        UserPreferenceMetadata.setString(application, userId, "prefOverQuota", gson.toJson(usageObj));
    }
    
    /**
     * Called after payment information is available locally or has been returned from a service call.
     * 
     * @param customerProfile the loaded customer profile
     */
    protected abstract void onPaymentInfoAvailable(CachingProfileLoader.CustomerProfile customerProfile);

}
