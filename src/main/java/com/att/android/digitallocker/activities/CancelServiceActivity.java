/*
 * Confirms cancellation of a subscription offer and submits it with an optional reason. The offer
 * and payment details arrive as intent extras and choose the header text, and a collapsible area
 * holds reason radio buttons and a free-text field. The cancel button turns the selection into a
 * CancelSubscription request, registers the action and a result listener with the application, and
 * opens the account authentication screen. On success the listener returns to the sign-in screen
 * marked as cancelled; a failure that carries an error shows a dialog.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.subscription.CancelSubscription;
import com.att.eds.digitallocker.bsca.model.BscaError;

public class CancelServiceActivity extends Activity {
	
	private static final int STEP_UP_AUTH_REQUEST = 0;
	private static String PAYMENTHOD_NONE = "NONE";
	private static String TAG = "DigitalLocker.CancelServiceActivity";
	private static boolean mFreeUser = true;

	private TextView mCancelServiceHeader = null;
	private Button mCancelServiceButton = null;
	private Button mDismissButton = null;
	private String mErrorMessage;
	private String mPaymentProfileNumber = null;
	private EditText mOtherReason = null;
	private LinearLayout mLinearLayout = null;
	private LinearLayout mLinearLayoutArrowKey = null;
	private ImageButton mArrowButton = null;
	/**
	 * The reason area starts collapsed, and the arrow click listener flips it through
	 * showCancelReasonArera and hideCancelReasonArea.
	 */
	private boolean isCollapsed = true;
		
	private String paymentMethod = null;
	private String offerID = null;
	private RadioGroup cancelRadioGroup = null;
	private CancelSubscription.ReasonCode reasonCode = null;
	private String mCancelOtherReason = null;
	/**
	 * Kept so the anonymous action listener can start an activity, since this inside that listener
	 * refers to the listener itself.
	 */
	private Context mContext = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		 
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.cancel_service);
	    mContext = this;
	    Intent intent = getIntent();   
	    // Any extra the launching intent did not set is null.
	    mPaymentProfileNumber = intent.getStringExtra("selectedPaymentMethodId");
	    paymentMethod = intent.getStringExtra("selectedPaymentMethodType");
	    offerID = intent.getStringExtra("selectedOfferId");
	    Log.w(TAG, "paymentMethod ="+paymentMethod);
	    
	    // Views are looked up first because the listener and header code dereference these fields.
	    referenceControls();
	    createListeners();
	    setHeaderMessage();
	    
	}
	
	/**
	 * This method sets the header text for Cancel Service screen
	 */	

	private void setHeaderMessage(){
	    // A null or "none" method gives the free-user header, "card" formats the card header with
	    // the profile number, and any other value formats the wireless header; equalsIgnoreCase
	    // returns false for null, so the order of the tests is not a problem.
	    if("none".equalsIgnoreCase(paymentMethod) || paymentMethod == null){
	    	mCancelServiceHeader.setText(getResources().getString(R.string.cancel_header_free));
	    }else if("card".equalsIgnoreCase(paymentMethod)){
	    	
	    	String headerMessage = getString(R.string.cancel_header_credit_card,mPaymentProfileNumber);
	    	mCancelServiceHeader.setText(headerMessage);
	    	
	    }else{
	    	String headerMessage = getString(R.string.cancel_header_wireless,mPaymentProfileNumber); 
	    	mCancelServiceHeader.setText(headerMessage);
	    }
	}

	private void createListeners(){
		
		//Adding a OnClickListner for arrowKey.
		mLinearLayoutArrowKey.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(isIscollapsed()){
					showCancelReasonArera();
				}else{
					hideCancelReasonArea();
				}
				
			}
			
		});
		
		//Adding a OnClickListner for CancelButton.
		mCancelServiceButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				cancelSubscription();
				
			}
			
		});
		
		mDismissButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		//Adding a TextWatcher in the editText
		mOtherReason.addTextChangedListener(new TextWatcher(){

	        public void afterTextChanged(Editable s) {
	        	
	        	// An empty field switches to italic, and any text switches it back to normal.
	        	if(mOtherReason.getText().toString().length()==0){
		        	
		        	mOtherReason.setTypeface(null, Typeface.ITALIC);
		        }
		        else{
		        	
		        	mOtherReason.setTypeface(null, Typeface.NORMAL);
		        }
	        	
	        }       
	        public void beforeTextChanged(CharSequence s, int start, 
	                int count, int after) {
	        	
	        }
	        
	              
	        public void onTextChanged(CharSequence s, int start, 
	                int before, int count) { 
	        	
	        }
	        
	        
	    });
 	}

	private void referenceControls(){

		mCancelServiceHeader = (TextView) findViewById(R.id.cancel_service_header_message);
		mCancelServiceButton = (Button) findViewById(R.id.cancel_attservice);
		mDismissButton = (Button) findViewById(R.id.dismiss_service);
		mArrowButton = (ImageButton) findViewById(R.id.list_cancel_downarrokey);
		mLinearLayout = (LinearLayout)findViewById(R.id.layout_cancel_reason);
		mLinearLayoutArrowKey = (LinearLayout)findViewById(R.id.layout_arrowkey);
		mOtherReason = (EditText)findViewById(R.id.cancelservice_othertext);
		cancelRadioGroup = (RadioGroup)findViewById(R.id.reason_radiogroup);

	}
	
   /**
     * This API is used for changing the backGround Image of the list_cancel_downarrowkey ImageButton.
     * 
     */
	
	private void showCancelReasonArera(){
		mArrowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.down_arrow_cancel_servcie));
		mLinearLayout.setVisibility(View.VISIBLE);
		// Recording the expanded state makes the next tap on the arrow collapse the area.
		setIscollapsed(false);
	}
	/**
     * This API is used for changing the backGround Image of the list_cancel_downarrowkey ImageButton.
     * 
     */
	
	private void hideCancelReasonArea(){
		mLinearLayout.setVisibility(View.GONE);
		mArrowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_arrow_cancel_servcie));
		setIscollapsed(true);
	}
	
	/**
	 * Accessors for the collapse flag; isIscollapsed is what the arrow click listener tests.
	 */
	public void setIscollapsed(boolean bIscollapsed) {
        this.isCollapsed = bIscollapsed;
    }

    public boolean isIscollapsed() {
        return this.isCollapsed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
   /**
     * This method get the reason from radio button or the edit text and set a reason ID corresponding to the selected reason. 
     */
    private void getReasonCode(){
    	// This is -1 when no button is checked, which falls to default and leaves reasonCode
    	// unchanged, null until it is first set.
    	int id = cancelRadioGroup.getCheckedRadioButtonId();
    	
    	// Non-empty text replaces mCancelOtherReason, and an empty field resets it to null.
    	// Trimming happens after the length test, so text of only spaces becomes "".
    	if(mOtherReason.getText().length() > 0 ) {
    		mCancelOtherReason = mOtherReason.getText().toString().trim();
    	} else {
    		mCancelOtherReason = null;
    	}
    	switch(id)
    	{
    		case R.id.radio_did_not_use:
    			reasonCode = CancelSubscription.ReasonCode.DID_NOT_USE;
    			break;
    			
    		case R.id.radio_did_not_like:
    			reasonCode = CancelSubscription.ReasonCode.DID_NOT_LIKE;
    			break;
    			
    		case R.id.radio_does_not_work:
    			reasonCode = CancelSubscription.ReasonCode.DOES_NOT_WORK;
    			break;
    			
    		case R.id.radio_other:	  
    			reasonCode = CancelSubscription.ReasonCode.OTHER;
    			break;
    			
    		default:
    			break;
    	}
    }
    /**
     * This method is used to make a call to Cancel the Subscription offer based on the offerID. 
     */
	private void cancelSubscription(){
		// The reason is read first so the request below carries the current selection and comment.
		getReasonCode();
		final DigitalLockerApplication app =
	                (DigitalLockerApplication) getApplication();
		
	    final CancelSubscription.Request request = new CancelSubscription.Request();
	    request.setOfferId(offerID);
	    request.setReasonCode(reasonCode);
	    request.setReasonComments(mCancelOtherReason);
	        
	    final BSCAAdapter.OnActionListener onActionListener = new BSCAAdapter.OnActionListener(){
	   	
	    	@Override
			public void onActionComplete(final Action action) {
				// The non-short-circuit & calls isSuccessful() even when the action is not a
				// CancelSubscription.
				if(action instanceof CancelSubscription & action.isSuccessful()) {
					Log.w(TAG, "action.isSuccessful()");
					
					Intent intent = new Intent(mContext, SignInActivity.class);
				 	// Clear all screens from the stack and re-open the sign-in screen
				 	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("account_cancelled", true);
				 	mContext.startActivity(intent);
			        
			    }else {
			        // A failure whose error is null shows nothing, and any non-null error, 403 or
			        // otherwise, shows the same failure dialog.
			        final BscaError error = action.getError();
			        if (error != null) {
			            if (error.getErrorCode() == 403) {
			            	showDialog(R.string.cancel_service_failed);
			            }else {
			            	showDialog(R.string.cancel_service_failed);
			            }
			        }
			    }
			}
	    };
			
	     	final CancelSubscription action = new CancelSubscription();
	    	action.setRequest(request);
		    // The request is not run here: the action is paired with its listener on the
		    // application object, and then the authentication screen opens with
		    // IS_INVALID_CREDENTIALS set and the current remember-me option.
		    Intent reauthIntent = new Intent(this, AccountAuthenticationActivity.class);
		    reauthIntent.putExtra("REMEMBER_ME", app.getRememberMeOption());
		    reauthIntent.putExtra("IS_INVALID_CREDENTIALS", true);
		    app.addResponseParams(action, onActionListener);
		    startActivity(reauthIntent);
			
	}

	/**
     * Creates the dialogs shown by this activity.
     *
     * @param id ID of the desired dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final DigitalLockerApplication app =
                (DigitalLockerApplication) getApplication();
        Dialog dialog;
        switch (id) {
            // The dialog id is the message's string resource id, which matches the showDialog
            // calls in the action listener.
            case R.string.cancel_service_failed:
            	dialog = app.createInformationDialog(this,
            			R.string.cancel_service_failed);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
            
}
