/*
 * Shows the offers from the customer profile in a list and sends the user on to the next billing
 * step. onCreate checks that the app started normally and the customer is valid, then sets the
 * layout and requests payment info. onPaymentInfoAvailable builds the adapter, then the list with
 * its header, footer and button listeners. Back cancels with RESULT_BILLING_CANCELLED. Any result
 * from the next screen other than RESULT_BACK is passed up and closes this screen.
 */
package com.att.android.digitallocker.activities.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.adapters.OffersAdapter;
import com.att.android.digitallocker.model.CachingProfileLoader;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.eds.digitallocker.bsca.model.Offer;
import com.att.eds.digitallocker.bsca.model.Subscription;

public class OffersActivity extends BaseBillingActivity {

	private static final long BYTES_IN_GIGABYTES = 1073741824;

	private static final String TAG = "DigitalLocker.OffersActivity";

	private Button mBackButton;
	
	private Button mContinueButton;
	
	private OffersAdapter offersAdapter;
	
	private static final int PAYMENT_METHODS = 0;
	
	private Subscription subscription;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		// If the app did not start normally, no layout is set and no payment info is requested.
		if (mApplication.hasAppStartedNormally()) {
			if (!isCustomerValid()) {
				finishWithSessionExpiredNotice();
			} else {
				// The layout has to be in place before payment info arrives, because
				// initializeOffersList looks up the list view in it.
				setContentView(R.layout.offers);
				kickOffGetPaymentInfo(null, true);
			}

		}
	}

	private void initializeResources(View theOffersFooterView) {
		mContinueButton = (Button) theOffersFooterView.findViewById(R.id.continue_button);
		mBackButton = (Button) theOffersFooterView.findViewById(R.id.back_button);
		// Listeners are set only after both footer buttons are found, since createListeners uses
		// them directly.
		createListeners();
	}

	@Override
	public void onBackPressed() {
		// The system back key reports cancellation, the same as the footer's back button.
		setResult(DLConstants.RESULT_BILLING_CANCELLED);
		this.finish();
	}

	private void createListeners() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(DLConstants.RESULT_BILLING_CANCELLED);
				finish();

			}
		});

		mContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent next = offersAdapter.getNextActivity();
				startActivityForResult(next, PAYMENT_METHODS);

			}
		});
	}

	

	@Override
	protected void onPaymentInfoAvailable(CachingProfileLoader.CustomerProfile theCustomerProfile) {
		// The adapter is created before the list is built, because the Continue listener wired
		// there asks it for the next activity.
		offersAdapter = new OffersAdapter(this, theCustomerProfile);
		ListView view = initializeOffersList();
		view.setAdapter(offersAdapter);
		view.setTextFilterEnabled(false);
		Log.d(TAG, "log message");
	}

	private ListView initializeOffersList() {
		LayoutInflater aLayoutInflator = getLayoutInflater();
		View anOffersFooterView = aLayoutInflator.inflate(R.layout.carrier_billing_footer, null);
		View offersHeader =aLayoutInflator.inflate(R.layout.carrier_billing_header,null);
		ListView aListView = (ListView) findViewById(R.id.offers_list_view);
		aListView.addFooterView(anOffersFooterView);
		aListView.addHeaderView(offersHeader);
		// The list view, now holding the footer, is the root used to find the footer's buttons.
		initializeResources(aListView);
		return aListView;
	}

	private String getOfferId() {
		Offer anOffer = subscription.getOfferDetails();
		return anOffer.getOfferId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_BACK from the next screen keeps this list open so another offer can be picked.
		// Every other result code is forwarded and this screen closes.
		if(resultCode!=DLConstants.RESULT_BACK)
		{
		setResult(resultCode);
		finish(); 
		}
		
				

	}

}
