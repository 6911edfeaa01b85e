/*
 * Shows a summary of the plan and payment method picked on earlier screens and submits the
 * subscription change. onCreate checks the session, binds the views, wires the buttons and asks
 * the base class to load payment info. When the profile arrives, onPaymentInfoAvailable picks the
 * chosen instrument and offer from intent extras, falling back to the current subscription's
 * values, and fills the views. Submit sends an UpdateSubscription request built from those two
 * choices. Success refreshes account usage and opens the success screen, failure opens the error
 * dialog screen, and whatever either child screen returns becomes this screen's result before it
 * closes.
 */
package com.att.android.digitallocker.activities.billing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.model.CachingProfileLoader;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.android.digitallocker.utils.StorageUnit;
import com.att.android.digitallocker.utils.TelephoneUtil;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.subscription.UpdateSubscription;
import com.att.eds.digitallocker.bsca.model.BillingInstrument;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.Offer;
import com.att.eds.digitallocker.bsca.model.Subscription;

public class BillingConfirmationActivity extends BaseBillingActivity {

    private static final String TAG = "DigitalLocker.BillingConfirmationActivity";

    private Button mSubmitButton;
    private Button mCancelButton;

    /** Standard view for a payment method */
    private TextView mPaymentTypeView;
    
    /** Card profile name or formatted phone number of the payment method */
    private TextView mPaymentDetailsView;
    
    /** Standard view for a plan's description */
    private TextView mNewPlanCostView;
    
    /** Standard view for a plan's description */
    private TextView mNewPlanSizeView;
    
    /** Standard view for a plan's description */
    private TextView mNewPlanTimeView;
    
    /** Disclaimer text for the chosen payment method */
    private TextView mDisclaimerView;
    
    /** The customer profile for the application 
     * This is return by the getPaymentInfoService call */
    private CachingProfileLoader.CustomerProfile mCustomerProfile; 

    /**
     * Set in onPaymentInfoAvailable and read by updateSubscription; it stays null until the
     * profile has loaded.
     */
    private BillingInstrument mChosenInstrument;
    
    /**
     * Set alongside mChosenInstrument from the loaded profile; its quota, price and period fill
     * the plan views.
     */
    private Offer mChosenOffer;

    /**
     * From the "reactivate" extra; it makes the request type ADD, but only when billing restore is
     * not also set.
     */
    private boolean mIsReactivation = false;

    /**
     * From the "billingRestore" extra; it outranks reactivation for the request type and selects
     * the "only" disclaimer strings.
     */
    private boolean mIsBillingRestore = false;

    /**
     * Hidden together with the period view when the chosen offer's price parses to zero.
     */
    private LinearLayout mPaymentSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // When the app did not start normally, setup stops here with no content view set.
        if(mApplication.hasAppStartedNormally() == false) return;

        // Without a valid customer the screen closes with a session-expired notice and loads no
        // billing data.
        if(!isCustomerValid()) {
            finishWithSessionExpiredNotice();
            return;
        }
        setContentView(R.layout.billing_confirmation);

        // Both flags are read once here; updateSubscription and onPaymentInfoAvailable use these
        // fields instead of rereading the intent.
        mIsBillingRestore = getIntent().getBooleanExtra("billingRestore", false);
        mIsReactivation = getIntent().getBooleanExtra("reactivate", false);

        this.setupControl();
        this.createListeners();
        // Passing null makes the base class request billing instruments, offers and subscription
        // together; the result comes back through onPaymentInfoAvailable.
        this.kickOffGetPaymentInfo(null, true);
    }

    @Override
    public void onBackPressed() {
        //back pressed doesnt have activity result if finish is called
        setResult(DLConstants.RESULT_BACK);
        finish();
    }

    protected void startSuccessActivity() {
        Intent intent = new Intent(this, BillingSuccessActivity.class);
        // The request code is not checked later; onActivityResult passes on the result code of any
        // child screen.
        startActivityForResult(intent,1);
    } 

    protected Dialog createCancelDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(R.string.billing_conf_dialog)
        .setCancelable(true)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 // Confirming the cancel reports RESULT_BILLING_FINISHED to the caller and closes
                 // without sending any request.
                 setResult(DLConstants.RESULT_BILLING_FINISHED);
                 //finish this activity
                finish();
            }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.dismiss();
            }
        })
        .setType(DialogBuilder.Type.CONFIRMATION_MODAL);

        return builder.create();
    }

    protected void createListeners() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            // showDialog makes onCreateDialog build this dialog through createCancelDialog on the
            // first tap and reuses it on later taps.
            @Override
            public void onClick(View v) {
                // 40 = cancel confirmation dialog
                showDialog(DLConstants.DIALOG_CONFIRM_CANCEL);
            }
        });

        /** Go to SUCCESS View**/
        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the offer and instrument picked in onPaymentInfoAvailable.
                updateSubscription();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case DLConstants.DIALOG_CONFIRM_CANCEL:
                dialog = createCancelDialog();
            break;

            default:
                // Any other dialog id is left to the base activity.
                dialog = super.onCreateDialog(id);
            break;
        }   
        return dialog;
    }

    private void updateSubscription() {
        UpdateSubscription.Request request = new UpdateSubscription.Request();
        BSCAAdapter adapter = new BSCAAdapter(this);

        adapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
            @Override
            public void onActionComplete(Action action) {
                // On success, account usage is fetched again; the base class stores it on the
                // customer and in user preferences. The success screen then opens, and its result
                // returns through onActivityResult.
                if(action.isSuccessful()){
                    Log.d(TAG, "action.isSuccessful()");
                    getAccountUsage(getApplicationContext());
                    startSuccessActivity();
                } else {
                    // If the failed response carries no error object, nothing is shown and this
                    // screen stays open.
                    BscaError error = action.getResponse().getError();
                    if(error != null) {
                        int errorCode = error.getErrorCode();
                        Log.d(TAG, "errorCode = "+errorCode);

                        // The dialog screen maps the code to a message using API name 3. Its
                        // result, such as RESULT_BILLING_ACCOUNT_ERROR from its change button, is
                        // passed on by onActivityResult.
                        Intent intent = new Intent(getApplicationContext(), BillingDialogActivity.class);
                        intent.putExtra("billingErrorCode", errorCode);
                        // 3 identifies the UpdateSubscription call
                        intent.putExtra("billingApiName",3);

                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        Subscription subscription = new Subscription();
        subscription.setOfferDetails(mChosenOffer);
        subscription.setBillingInstrument(mChosenInstrument);
        request.setSubscription(subscription);
        // The validation code from the launching intent is sent as is, and is null when the extra
        // is absent.
        String ctnValidationCode = getIntent().getStringExtra("ctnValidationCode");
        request.setValidationCode(ctnValidationCode);
        // Restore wins over reactivation: with both flags set the type is RESTORE, and with
        // neither it is UPDATE.
        if(mIsBillingRestore) {
            request.setType(UpdateSubscription.Type.RESTORE);
        } else if(mIsReactivation){
            request.setType(UpdateSubscription.Type.ADD);
        } else {
            request.setType(UpdateSubscription.Type.UPDATE);
        }
        adapter.updateSubscription(request);
    }

    protected void setupControl() {

        mSubmitButton = (Button) findViewById(R.id.billing_summary_submit_button);
        mCancelButton = (Button) findViewById(R.id.billing_summary_cancel_button);

        mDisclaimerView = (TextView) findViewById(R.id.billing_summary_disclaimer);

        mPaymentDetailsView = (TextView) findViewById(R.id.billing_summary_payment_info);
        mPaymentTypeView = (TextView) findViewById(R.id.billing_summary_payment_type);

        mNewPlanCostView = (TextView) findViewById(R.id.billing_summary_detail_cost);
        mNewPlanSizeView = (TextView) findViewById(R.id.billing_summary_detail_size);
        mNewPlanTimeView = (TextView) findViewById(R.id.billing_summary_detail_time);

        mPaymentSection = (LinearLayout)findViewById(R.id.billing_summary_payment_info_section);
    }

    @Override
    protected void onPaymentInfoAvailable(CachingProfileLoader.CustomerProfile customerProfile) {
        mCustomerProfile = customerProfile;

        String chosenInstrumentType = getIntent().getStringExtra("selectedPaymentMethodType");
        Log.d(TAG, "Payment Method chosen by user: "+chosenInstrumentType);
        // The current subscription's instrument is the default, and any listed instrument whose
        // type equals the chosen type replaces it. With several matches the last one wins, and a
        // null choice keeps the default.
        mChosenInstrument = mCustomerProfile.getSubscription().getBillingInstrument();
        for(BillingInstrument anInstrument : mCustomerProfile.getBillingInstruments()) {
            if(chosenInstrumentType != null && chosenInstrumentType.equals(anInstrument.getInstrumentType()))
                mChosenInstrument = anInstrument;
        }
      
        String chosenOfferId = getIntent().getStringExtra("selectedOfferId");
        Log.d(TAG, "OfferId chosen by user: "+chosenOfferId);
        // Same fallback as for the instrument: the subscription's current offer unless an offer id
        // from the list matches, with the last match winning.
        mChosenOffer = mCustomerProfile.getSubscription().getOfferDetails();
        for(Offer anOffer : mCustomerProfile.getOffers()) {
            if(chosenOfferId != null && chosenOfferId.equals(anOffer.getOfferId()))
                mChosenOffer = anOffer;
        }

        // The quota goes through Long.valueOf to StorageUnit.formatUnit as gigabytes. The price
        // must parse as a float below, so non-numeric strings throw NumberFormatException.
        String size = mChosenOffer.getQuota();
        String price = mChosenOffer.getPrice();
        String time = mChosenOffer.getPeriod();

        mNewPlanTimeView.setText(time);
        mNewPlanCostView.setText("$"+price);
        mNewPlanSizeView.setText(StorageUnit.formatUnit(StorageUnit.GIGABYTE, Long.valueOf(size)));

        // A price of "0" or "0.00" parses to zero, which hides the payment section and period and
        // shows Free. A price such as "4.99" takes the other branch and shows the payment details.
        if(Float.valueOf(price).floatValue() == 0) {

            mPaymentSection.setVisibility(View.GONE);
            mNewPlanTimeView.setVisibility(View.GONE);
            mNewPlanCostView.setText("Free");

        } else {

            mPaymentSection.setVisibility(View.VISIBLE);
            mNewPlanTimeView.setVisibility(View.VISIBLE);

            String chosenPaymentMethod = mChosenInstrument.getPaymentMethod();
            // The type label checks "ctn" case-insensitively. The details line below checks for
            // exactly "card", showing the profile name for it and the formatted CTN for every
            // other method.
            if ("ctn".equalsIgnoreCase(chosenPaymentMethod)) {
                mPaymentTypeView.setText(R.string.payment_info_carrier);
                // Restore flows get the "only" disclaimer, and every other flow gets the "both"
                // one.
                mDisclaimerView.setText(mIsBillingRestore? R.string.disclaimer_carrier_only : R.string.disclaimer_carrier_both);
            } else {
                mPaymentTypeView.setText(R.string.payment_info_cc);
                mDisclaimerView.setText(mIsBillingRestore? R.string.disclaimer_cc_only : R.string.disclaimer_cc_both);
            }
            mPaymentDetailsView.setText(mChosenInstrument.getPaymentMethod().equals("card") ?
                    mChosenInstrument.getProfileName() : TelephoneUtil.formatTelephoneNumber(mChosenInstrument.getCtn()));

        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Runs for both the success screen (request 1) and the error dialog (request 0). The
        // returned data and request code are ignored; only the result code is forwarded, so
        // RESULT_BILLING_FINISHED from the success screen reaches this screen's caller.
        setResult(resultCode);
        // pass the child activity's result back and close
        finish();
    }
}
