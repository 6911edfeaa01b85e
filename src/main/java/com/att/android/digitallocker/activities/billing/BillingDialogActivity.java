package com.att.android.digitallocker.activities.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.eds.digitallocker.bsca.model.BscaError;

/**
 * Dialog-styled screen for a billing error, driven by the "billingErrorCode" and "billingApiName"
 * extras.
 */
public class BillingDialogActivity extends Activity{

    private final static String TAG = "DigitalLocker.BillingDialogActivity";

    private Button mButton1;

    private Button mButton2;

    private TextView mBody;
    
    private TextView mHeader;
    
    private int mErrorNo;

    private int mApiName;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_confirmation_dialog);

        // get the error number
        Intent intent = getIntent();
        // Missing extras become -1. A -1 code falls through to the default message chosen by the
        // API name.
        mErrorNo = intent.getIntExtra("billingErrorCode",
                -1);
        mApiName = intent.getIntExtra("billingApiName",
                -1);

        // Views must be bound before the listeners and text are set. readjustHeight runs last so
        // the layout pass measures the final text and visibility.
        initializeResources();

        adjustLayout();

        createListeners();

        updateUI(mErrorNo,mApiName);

        readjustHeight();

    }

    /**
     * Update error messages and button visibility based on error code.
     * 
     * @param errorcode,APIName
     */
    public void updateUI(int errorcode, int APIName) {

        int errorString = getBillingErrorMessage(errorcode,APIName);
        mBody.setText(this.getResources().getString(errorString));
        
        // set text
        mButton1.setText(R.string.billing_button_payment_change);
        mButton2.setText(R.string.billing_button_dismiss);
        mHeader.setText(R.string.billing_error_title);
        
        // set visibility by default
        // button 1 should be invisible.
        mHeader.setVisibility(View.GONE);
        mButton1.setVisibility(View.GONE);
        mButton2.setVisibility(View.VISIBLE);
        
        // These code groups mirror those in getBillingErrorMessage. Codes such as 206, 263 and 752
        // get a message but keep the default buttons.
        switch (errorcode) {
            case BscaError.PIN_GOT_EXPIRED:
            case BscaError.CTN_ALREADY_ASSIGNED:
            case BscaError.CTN_INSUFFICIENT_BALANCE:
            case BscaError.INVALID_CREDIT_CARD:
            case BscaError.CTN_LOCKED:
            case BscaError.CREDIT_CARD_INSUFFICIENT_BALANCE:
                // header + change button + dismiss
                mHeader.setVisibility(View.VISIBLE);
                mButton1.setVisibility(View.VISIBLE);
                break;

            case BscaError.UNHANDLED_INTERNAL_EXCEPTION:
            case BscaError.PRIMARY_EMAIL_ADDRESS_NOT_AVAILABLE:
            case BscaError.VALID_ACTION_TO_BE_PREFORMED_MUST_BE_SPECIFIED:
            case BscaError.UNABLE_TO_COMMUNICATE_WITH_ESSD:
            case BscaError.GUID_NOT_AVAILABLE:
            case BscaError.REASON_CODE_NOT_ALLOWED:
                // button 2 = ok, button 1 invisible, upgrade error header.
                mButton2.setText(R.string.ok);
                mHeader.setText(R.string.upgrade_error_title);
                mHeader.setVisibility(View.VISIBLE);
                mButton1.setVisibility(View.GONE);
                mButton2.setVisibility(View.VISIBLE);
                break;
                
            // The dismiss button is hidden, so the only exits are changing the payment method
            // (result 11) or back.
            case BscaError.OVERSPENDING_LIMIT:
                // header + change button  + button2 invisible
                mHeader.setVisibility(View.VISIBLE);
                mButton1.setVisibility(View.VISIBLE);
                mButton2.setVisibility(View.GONE);
                break;
            default:
                // to use default value of button2
                break;
        }

    }

    /**
     * Get error message string from error code.
     * 
     * @param errorCode,callerAPIName API name which result in BSCAError
     *        (1 = CTN validation, 2 = GetPaymentInfo, 3 = UpdateSubscription)
     * @return error message string id
     */
    public static int getBillingErrorMessage(int errorCode, int callerAPIName) {
        // Stays 0 when no case sets it.
        int nID = 0;
        Log.d(TAG,"errorCode = "+errorCode);
        Log.d(TAG,"callerAPIName = "+callerAPIName);
        switch (errorCode) {
            case BscaError.CTN_INSUFFICIENT_BALANCE:
                nID = R.string.billing_error_message_CTN_insufficient_balance;
                break;
                
            case BscaError.INVALID_CREDIT_CARD:    
                nID = R.string.billing_error_message_invalid_credit_card;
                break;
            case BscaError.CTN_LOCKED:
                nID = R.string.billing_error_message_CTN_locked;
                break;   
                
            case BscaError.CREDIT_CARD_INSUFFICIENT_BALANCE:
                nID = R.string.billing_error_message_credit_card_insufficient_balance;
                break;   
               
            case BscaError.CTN_ALREADY_ASSIGNED:
                nID=R.string.ctn_already_assigned;
                break;
            case BscaError.UNHANDLED_INTERNAL_EXCEPTION:     
            case BscaError.PRIMARY_EMAIL_ADDRESS_NOT_AVAILABLE:     
            case BscaError.VALID_ACTION_TO_BE_PREFORMED_MUST_BE_SPECIFIED:    
            case BscaError.UNABLE_TO_COMMUNICATE_WITH_ESSD:    
            case BscaError.GUID_NOT_AVAILABLE:  
            case BscaError.REASON_CODE_NOT_ALLOWED:   
                nID=R.string.upgrade_error_message;
                break;

            case BscaError.OVERSPENDING_LIMIT:
                nID=R.string.billing_error_message_over_spending;
                break;      
            case BscaError.DATA_VALIDATION_ERROR:
            case BscaError.INVALID_ATT_CTN:
                nID=R.string.ctn_verification_failed;
                break;
                
            case BscaError.PIN_GOT_EXPIRED:
                nID=R.string.ctn_validation_expired;
                break;
                
            case BscaError.EXCEED_ALLOW_QUOTA:
                nID=R.string.ctn_validation_request_exceeded;
                break;
            default:
                // Only API names 1, 2 and 3 give a message for unlisted codes. Any other name
                // returns 0, which is not a string resource id.
                if (callerAPIName == 2) {
                    nID=R.string.unexpected_error_getpayment_info;
                } else if (callerAPIName == 3) {
                    nID=R.string.unexpected_error_update_subscription;
                } else if (callerAPIName == 1){
                    nID=R.string.unexpected_error_ctn_validation;
                }
                break;
        }

        return nID;
    }

    private void adjustLayout() {
        // adjust width, height and position
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();

        // dialog width is 90% of the screen, height is 50%
        lp.width = (int) (display.getWidth() * 0.9f);
        lp.height = (int) (display.getHeight() * 0.5f);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Margin as a fraction of the display height.
        lp.verticalMargin = (float) 0.05;
        w.setAttributes(lp);
    }

    /**
     * invoked when the content of the layout is ready. Readjust height to
     * ensure that dialog text does not overflow.
     * 
     * It is safe to call findViewById in this method.
     */
    private void readjustHeight() {

        LinearLayout ll = (LinearLayout) findViewById(R.id.billing_dialog_layout);
        // root layout is fill-parent; layout changes based on messages and
        // buttons

        // register the listener
        ViewTreeObserver observer = ll.getViewTreeObserver();

        // The listener removes itself after its first run, so the height is recomputed once.
        observer.addOnGlobalLayoutListener(mTreeListener);

    }

    private ViewTreeObserver.OnGlobalLayoutListener mTreeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // dialog height is decided when UI elements are populated
            final View v = findViewById(R.id.button_bottom);
            Window w = getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();

            // 15dp in pixels, e.g. 30 at density 2.0.
            int margin1 = computeMarginHeight(15);
            int height = 0;

            // button 1, button 2, header, body
            height += getMeasuredHeight(mButton1.getMeasuredHeight(), margin1);
            height += getMeasuredHeight(mButton2.getMeasuredHeight(), margin1);
            height += getMeasuredHeight(
                    findViewById(R.id.billing_dialog_header).getMeasuredHeight(),
                    margin1);
            height += getMeasuredHeight(
                    findViewById(R.id.billing_dialog_body).getMeasuredHeight(),
                    margin1);
            // One extra margin below the last element.
            height += margin1;

            // rough estimate--onGlobalLayout seems to get called more than once
            lp.height = height;
            w.setAttributes(lp);
            v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            return;
        }
    }

    ;

    /**
     * measures the height of the view.
     * 
     * @param height of a layout
     * @return returns 0 if the provided height is zero; otherwise the sum of
     *         the height and marginHeight is returned
     */
    private int getMeasuredHeight(int height, int marginHeight) {
        // For example, (0, 30) gives 0 and (96, 30) gives 126.
        return height == 0 ? 0 : height + marginHeight;
    }

    private void initializeResources() {
        mButton1 = (Button) findViewById(R.id.button_top);
        mButton2 = (Button) findViewById(R.id.button_bottom);
        mBody = (TextView) findViewById(R.id.billing_dialog_body);
        mHeader = (TextView) findViewById(R.id.billing_dialog_header);
    }

    /**
     * Given the dp (density) value, this method computes the height using the
     * display's pixel density
     * 
     * @param dp the value in density-independent pixels
     * @return the height as an integer
     */
    private int computeMarginHeight(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15dp at density 1.5 is 22.5,
        // giving 23.
        return (int) (dp * scale + 0.5f);
    }

    private void createListeners() {

        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return the payment change result and close
                setResult(DLConstants.RESULT_BILLING_ACCOUNT_ERROR);
                finish();

            }
        });

        /** DIALOG DIALOGBUTTON2 **/
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }
}
