/*
 * Lets the user pick a billing instrument and moves on to order confirmation. onCreate sets the
 * layout, creates the billing manager and the phone-number validator, and requests billing
 * instruments and the subscription. onPaymentInfoAvailable builds the adapter and list, wires the
 * buttons and records which method is currently billed. The adapter reports each selection into
 * mSelectedItemPos, which the Continue button and the validator callbacks both read. A new
 * wireless number is validated before confirmation, a card opens express pay when the adapter says
 * to launch the web app, and anything else goes straight to confirmation.
 */
package com.att.android.digitallocker.activities.billing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.adapters.PaymentMethodAdapter;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.billing.BillingManager;
import com.att.android.digitallocker.model.CachingProfileLoader;
import com.att.android.digitallocker.utils.CTNValidator;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.DialogBuilder;
import com.att.eds.digitallocker.bsca.model.BillingInstrument;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

public class PaymentMethodsActivity extends BaseBillingActivity {

	private static final String TAG = "DigitalLocker.PaymentMethodsActivity";

	private PaymentMethodAdapter mPaymentMethodAdapter;

	private ListView mPaymentMethodsListView;

	private Button mContinueButton;

	private Button mBackButton;

	private static final int BILLING_CONFIRMATION = 0;

	/**
	 * Index into the adapter's billing instrument list; it stays 0 until the adapter reports a
	 * selection.
	 */
	private int mSelectedItemPos;
	private List<BillingInstrument> mBillingInstrumentsList;
	private BillingManager mBillingmngr;

	private CTNValidator mCareerBillingValidator;

	/**
	 * Holds "CURRENT-BILLED", "PRIMARY-MAINCTN" or "card" as found by
	 * getCurrentEnabledPaymentMethod, or null when no instrument qualifies.
	 */
	private String mCurrentBillingTypeEnabled = null;

	/**
	 * Cleared on every Continue and set only by a successful validation, so confirmation receives
	 * a code only for a number validated in this attempt.
	 */
	private String mValidationCode = null;
	
	private CTNValidator.OnTNValidationListner mTNValidationListner = new CTNValidator.OnTNValidationListner() {
		
		@Override
		public void validationSuccesful(String validationCode) {
			mValidationCode = validationCode;
			BillingInstrument selectedPaymentMethod = mPaymentMethodAdapter.getBillingInstrumentsList()
					.get(mSelectedItemPos);
			startBillingConfirmationActivity(selectedPaymentMethod);
			
		}

		@Override
		public void validationFailedTooManyRequest() {
			
			// After too many validation requests, the selected instrument is dropped from the
			// adapter's list. setLastBillingMethod then marks the entries matching the remembered
			// billing type as currently billed again, before the list is redrawn.
			mPaymentMethodAdapter.getBillingInstrumentsList()
			.remove(mSelectedItemPos);
            mPaymentMethodAdapter.adjustList();
			mPaymentMethodAdapter.notifyDataSetChanged();
			
			setLastBillingMethod();
			
			mPaymentMethodAdapter.notifyDataSetChanged();
		}

	};
	
	private PaymentMethodAdapter.OnPaymentSelectionListner mOnPaymentSelectionListner = new PaymentMethodAdapter.OnPaymentSelectionListner() {
		
		@Override
		public void updateSelection(int pos) {
			mSelectedItemPos = pos;

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		if (mApplication.hasAppStartedNormally()) {
			if (!isCustomerValid()) {
				finishWithSessionExpiredNotice();
			} else {
				setContentView(R.layout.payment_method);
				mBillingmngr = new BillingManager(this);
				mCareerBillingValidator = new CTNValidator(this,
						null, mTNValidationListner);
				// Both billing instruments and the subscription are requested;
				// onPaymentInfoAvailable reads the instruments from the returned profile.
				kickOffGetPaymentInfo(Arrays.asList(CachingProfileLoader.ProfileType.BILLING_INSTRUMENTS,CachingProfileLoader.ProfileType.SUBSCRIPTION), true);
			}

		}
	}

	private void startBillingConfirmationActivity(
			BillingInstrument selectedPaymentMethod) {

		String selectedPaymentMethodType = selectedPaymentMethod
				.getInstrumentType();
		Intent orderConformationIntent = new Intent(
				PaymentMethodsActivity.this,
				BillingConfirmationActivity.class);
		// The incoming extras, such as selectedOfferId, are carried forward alongside the chosen
		// method type and the validation code.
		orderConformationIntent.putExtras(getIntent());
		orderConformationIntent.putExtra("selectedPaymentMethodType",
				selectedPaymentMethodType);
		orderConformationIntent.putExtra("ctnValidationCode",
				mValidationCode);
		startActivityForResult(orderConformationIntent,
				BILLING_CONFIRMATION);
	}
	
	@Override
	public void onBackPressed() {
		setResult(DLConstants.RESULT_BACK);
		this.finish();
	}

	private void createListeners() {
		mContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mValidationCode = null;

				BillingInstrument selectedPaymentMethod = mPaymentMethodAdapter.getBillingInstrumentsList()
						.get(mSelectedItemPos);

				// The checks run in order, so the null instrument and null instrument type are
				// tested before equals is called on them.
				if (selectedPaymentMethod != null
						&& selectedPaymentMethod.getPaymentMethod().equals("ctn")
						&& selectedPaymentMethod.getInstrumentType() != null
						&& selectedPaymentMethod.getInstrumentType().equals(
								"NEW-WIRELESSNUMBER")) {

					// A new wireless number has to be validated first
					Log.i(TAG, "CTN IS :" + selectedPaymentMethod.getCtn());
					mCareerBillingValidator.setmPhoneNumber(selectedPaymentMethod.getCtn());
					mCareerBillingValidator.execute();

						} else if (mPaymentMethodAdapter.isLaunchWebApp() && selectedPaymentMethod.getPaymentMethod().equals("card")) {
					// Express pay is opened for the offer id this screen received in its intent.
					mBillingmngr.viewExpressPay(getIntent().getStringExtra("selectedOfferId"));
				} else {
					startBillingConfirmationActivity(selectedPaymentMethod);
				}

			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(DLConstants.RESULT_BACK);
				finish();

			}
		});

		// HTTP_OK closes the screen with result 10. Any other code is passed to showDialog as the
		// dialog id, and onCreateDialog maps the request-exceeded string id to the
		// verification-failed dialog and every other id to the retry dialog.
		listenForResults(new DigitalLockerApplication.ActionResultListener() {
					@Override
					public void onResult(int theHttpErrorCode) {
						if (theHttpErrorCode == HttpURLConnection.HTTP_OK) {
							setResult(10);
							finish();
						} else {
							showDialog(theHttpErrorCode);
						}
					}
				});
	}

	@Override
	protected void onPaymentInfoAvailable(CachingProfileLoader.CustomerProfile theCustomerProfile) {
		mBillingInstrumentsList = theCustomerProfile.getBillingInstruments();
		mPaymentMethodAdapter = new PaymentMethodAdapter(this,
				mBillingInstrumentsList, mOnPaymentSelectionListner);

		mPaymentMethodsListView = initializePaymentList();
		mPaymentMethodsListView.setAdapter(mPaymentMethodAdapter);
		mCurrentBillingTypeEnabled = getCurrentEnabledPaymentMethod();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		case R.string.ctn_validation_request_exceeded:
			dialog = mApplication.createVerificationFailedDialog(this,
					R.string.ctn_validation_request_exceeded);
			break;
		default:
			dialog = createCTNValidationRetryDialog();
		}
		return dialog;

	}
  
	private void initializeResources(View thePaymentFooterView) {
		mContinueButton = (Button) thePaymentFooterView
				.findViewById(R.id.continue_button);
		mContinueButton.setEnabled(true);
		mBackButton = (Button) thePaymentFooterView
				.findViewById(R.id.back_button);

		// The header reuses the offers header layout, so its title is replaced and its note is
		// hidden here.
		TextView textView = (TextView) findViewById(R.id.offers_list_header);
		textView.setText(R.string.select_payment_method_header_text);

		textView = (TextView) findViewById(R.id.note_text);
		textView.setVisibility(View.GONE);

		createListeners();
	}

	private ListView initializePaymentList() {
		LayoutInflater aLayoutInflator = getLayoutInflater();
		View paymentMethodFooterView = aLayoutInflator.inflate(
				R.layout.carrier_billing_footer, null);
		View header =aLayoutInflator.inflate( R.layout.carrier_billing_header,null);

		ListView aListView = (ListView) findViewById(R.id.payment_method_list);
		aListView.addFooterView(paymentMethodFooterView);
		aListView.addHeaderView(header);
		initializeResources(aListView);
		return aListView;
	}

	private void setLastBillingMethod() {
		for (BillingInstrument bi : mBillingInstrumentsList) {
			// For "ctn" entries the remembered value is compared with the instrument type,
			// otherwise with the payment method. For example, "card" marks every card instrument
			// and "PRIMARY-MAINCTN" marks the matching ctn entry.
			if (bi.getPaymentMethod().equals("ctn") && bi.getInstrumentType().equals(mCurrentBillingTypeEnabled)) {
				bi.setCurrentlyBilled(true);
			} else if (bi.getPaymentMethod() != null && bi.getPaymentMethod().equals(mCurrentBillingTypeEnabled)) {
				bi.setCurrentlyBilled(true);
			}
		}
	}

	public CTNValidator.OnTNValidationListner getTNValidationListner() {
		return mTNValidationListner;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back or a billing account error from confirmation keeps this screen open for another
		// choice. Any other result is forwarded and this screen closes.
		if((resultCode == DLConstants.RESULT_BACK || resultCode==DLConstants.RESULT_BILLING_ACCOUNT_ERROR)){
		}
		else {
			setResult(resultCode);
		finish();
		}
	}

	private String getCurrentEnabledPaymentMethod() {
		String currentBillingEnabled = null;

		// The first currently billed entry that qualifies wins. A ctn entry with any other
		// instrument type is skipped, and the loop goes on to the next entry.
		for (BillingInstrument billingInstrument : mBillingInstrumentsList) {
			if (billingInstrument.isCurrentlyBilled()) {
				if (billingInstrument.getPaymentMethod().equals("ctn")) {
					if (billingInstrument.getInstrumentType().equals(
							"CURRENT-BILLED")) {
						currentBillingEnabled = "CURRENT-BILLED";
						return currentBillingEnabled;
					} else if (billingInstrument.getInstrumentType().equals(
							"PRIMARY-MAINCTN")) {
						currentBillingEnabled = "PRIMARY-MAINCTN";
						return currentBillingEnabled;
					}
				} else if (billingInstrument.getPaymentMethod().equals("card")) {
					currentBillingEnabled = "card";
					return currentBillingEnabled;
				}
			}
		}
		return currentBillingEnabled;
	}

	private Dialog createCTNValidationRetryDialog() {

		DialogBuilder aDialogBuilder = new DialogBuilder(this);

		aDialogBuilder.setCancelable(false).setType(DialogBuilder.Type.CONFIRMATION_MODAL)
				.setTitle(R.string.phone_number_verification_failed_title)
				.setMessage(R.string.ctn_verification_failed)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				})
				.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Retry runs the validator again with the phone number last set by the
						// Continue button.
						mCareerBillingValidator.execute();
					}
				});

		return aDialogBuilder.create();
	}

}
