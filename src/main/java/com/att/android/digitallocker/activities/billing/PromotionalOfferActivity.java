/*
 * Shows the free offer with the largest quota and lets the user subscribe to it. onCreate reads
 * the reactivate flag, finds the views, wires the buttons and requests payment info.
 * onPaymentInfoAvailable then picks the offer and fills in the size, plan type and description.
 * Upgrade sends an UpdateSubscription request through BSCAAdapter: ADD when reactivating, UPDATE
 * otherwise. Success refreshes account usage and finishes with RESULT_BILLING_FINISHED; an error
 * with a code opens BillingDialogActivity.
 */
package com.att.android.digitallocker.activities.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.model.CachingProfileLoader;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.subscription.UpdateSubscription;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.Offer;
import com.att.eds.digitallocker.bsca.model.Subscription;

import java.util.List;

public class PromotionalOfferActivity extends BaseBillingActivity {

	private static final String TAG = "DigitalLocker.PromotionalOffersActivity";
	private boolean mIsReactivation;
	private TextView mOfferSize;
	private TextView mOfferDescription;
	private TextView mOfferType;
	private TextView mOfferMessage;
	List<Offer> mPromotionalOffers;
	private Button mUpgradeNowButton;
	private Button mBackButton;
	
	/**
	 * The chosen offer is shared between onPaymentInfoAvailable and updateSubscription, and stays
	 * null until payment info arrives.
	 */
	Offer promOffer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
   		if (mApplication.hasAppStartedNormally()) {
			if (!isCustomerValid()) {
				finishWithSessionExpiredNotice();
			} else {
				setContentView(R.layout.promotional_offer);
				
				// The reactivate extra defaults to false, which leads to an UPDATE request rather
				// than ADD.
				mIsReactivation = getIntent().getBooleanExtra("reactivate", false);
				initializeControls();
				createListeners();
				
				kickOffGetPaymentInfo(null,true);
			}
		}
	}

	@Override
	protected void onPaymentInfoAvailable(CachingProfileLoader.CustomerProfile theCustomerProfile) {
		Log.d(TAG, "onPaymentInfoAvailable...");
		
		mPromotionalOffers = theCustomerProfile.getOffers();
		
		// Pick the free offer with the largest quota
		for(Offer offer : mPromotionalOffers){
			
			// An offer counts as free only when its price string is exactly "0.0". Quotas are
			// compared as doubles with a strict greater-than, so a tie keeps the earlier offer.
			// For example, quotas "5368709120" then "10737418240" pick the second.
			if(offer.getPrice().equals("0.0")){
				
				if(promOffer == null){
					promOffer = offer;
				} else if (Double.parseDouble(offer.getQuota()) > Double.parseDouble(promOffer.getQuota()) ) {
					promOffer = offer;
				}
			
			}
			
		}

		
		updateUI(promOffer);
	}
    
	private void initializeControls() {

		mUpgradeNowButton = (Button) findViewById(R.id.continue_button);
		mBackButton = (Button) findViewById(R.id.back_button);

		mOfferSize = (TextView) findViewById(R.id.offer_size);
		mOfferDescription = (TextView) findViewById(R.id.offers_approximation);
		
		mOfferType = (TextView) findViewById(R.id.offer_type_title);
		mOfferMessage= (TextView) findViewById(R.id.offer_type_message);

		mUpgradeNowButton.setText("Upgrade Now");
		mUpgradeNowButton.setEnabled(true);

	}

	private void updateUI(Offer promotionalOffer) {
		
		// Here the quota is parsed as a whole number of bytes, whereas the selection loop parsed
		// it as a double.
		long dataStoragePlanInBytes = Long.parseLong(promotionalOffer.getQuota());
		String promotionalOfferName = formatFileSize(dataStoragePlanInBytes);
	    mOfferSize.setText(promotionalOfferName);
	    mOfferType.setText(R.string.free_plan);
	    mOfferMessage.setVisibility(View.GONE);
	    mOfferDescription.setText(promotionalOffer.getOfferDescription());
	   
	}

	private void createListeners() {

		mUpgradeNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "updateSubscription()");
				
				updateSubscription();
			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Back button");
				
				setResult(DLConstants.RESULT_BILLING_CANCELLED);
				finish();
			}
		});
	}

	private void updateSubscription() {

		UpdateSubscription.Request updateSubscriptionRequest = new UpdateSubscription.Request();
		
		BSCAAdapter adapter = new BSCAAdapter(this);
		adapter.setOnActionListener(new BSCAAdapter.OnActionListener() {

			@Override
			public void onActionComplete(Action action) {
				if (action.isSuccessful())
				{
					Log.d(TAG, "action.isSuccessful()");
					
					// Account usage is refreshed before the screen closes, so the caller sees the
					// new quota.
					getAccountUsage(getApplicationContext());
					
					setResult(DLConstants.RESULT_BILLING_FINISHED);
					finish();
				}
				else {
					
					BscaError error = action.getResponse().getError();
					if( error != null) {
						final int errorCode = error.getErrorCode();
						Log.d(TAG, "errorCode = " + errorCode);
						
						Intent orderConformationIntent = new Intent(getApplicationContext(), BillingDialogActivity.class);
						orderConformationIntent.putExtra("billingErrorCode", errorCode);
						// The error code is handed to BillingDialogActivity, which shows the
						// message for it.
						orderConformationIntent.putExtra("billingApiName", 3);
						
						startActivityForResult(orderConformationIntent, 0);
					}
										
				}
			}
		});

		Subscription subscription = new Subscription();
		
		subscription.setOfferDetails(promOffer);
		updateSubscriptionRequest.setSubscription(subscription);
		if (mIsReactivation)
		{
			// A reactivation adds a new subscription; otherwise the existing one is updated with
			// the chosen offer.
			updateSubscriptionRequest.setType(UpdateSubscription.Type.ADD);
		}
		else
		{
			updateSubscriptionRequest.setType(UpdateSubscription.Type.UPDATE);
		}
		adapter.updateSubscription(updateSubscriptionRequest);
	}

	private String formatFileSize(long fileSize) {

		long unitsOfGB = 1073741824L;
		String unitOfQuantity = " GB";
		long quota = 0;

		// Integer division truncates to whole gigabytes. 1610612736 bytes gives "1 GB", and
		// anything under 1073741824 bytes gives "0 GB".
		if (fileSize >= unitsOfGB) {
			quota = fileSize / unitsOfGB;
		} 
		return quota+ unitOfQuantity;
	}
}
