/*
 * Shows the signed-in user's storage plan, payment method and storage usage, and sends them to
 * upgrade, change plan, change payment, billing history or cancellation. Loading runs in a chain:
 * onPaymentInfoAvailable fills the plan and payment views from the subscription and offers, then
 * getAccountUsage asks the server for usage, and handleResponse draws the capacity bar and its
 * colour key. Each billing button first stores its choice in BILLING_SELECTED_OPTION and then
 * checks the restricted profile. Only when the preferred email is validated, now or after
 * VerifyEmailActivity returns, does showBillingOption open the chosen screen. Billing screens that
 * finish with RESULT_BILLING_FINISHED mark payment info stale and reload it.
 */
package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.billing.BaseBillingActivity;
import com.att.android.digitallocker.activities.billing.OffersActivity;
import com.att.android.digitallocker.activities.billing.PaymentMethodsActivity;
import com.att.android.digitallocker.activities.billing.PromotionalOfferActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.billing.BillingManager;
import com.att.android.digitallocker.model.CachingProfileLoader;
import com.att.android.digitallocker.model.Usage;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.utils.ConfigurationManager;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.StorageUnit;
import com.att.android.digitallocker.utils.TelephoneUtil;
import com.att.android.digitallocker.views.CapacityBar;
import com.att.android.digitallocker.views.CapacityItem;
import com.att.android.digitallocker.views.SimpleCapacityItem;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.GetAccountUsage;
import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.model.Offer;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.Subscription;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class UsageDetailsActivity extends BaseBillingActivity {

	private static String TAG = "DigitalLocker.UsageDetailsActivity";
	/**
	 * Default ceiling for a free plan and the starting value of MAX_FREE_SIZE.
	 */
	private static final long BASIC_STORAGE_SIZE = 5368709120L;
	private static final int DIALOG_ERROR_ID = 0;
	/**
	 * These subscription fields are null until onPaymentInfoAvailable runs, so the cancel screen
	 * started before then receives null extras.
	 */
	private String offerID = null;
	private String offerPrice = null;
	/**
	 * Holds the card profile name for card payments and the ctn for any other payment type.
	 */
	private String mPaymentProfileNumber = null;
	private String mErrorMessage;
	private String paymentType = null;
	private String mSupportNumber;
	private String mSupportPinCode;
	private TextView mStorageCapacity;
	private TextView mStoragePlan;
	private TextView mPaymentMethodProfileInfo;
	private TextView mPaymentMethodType;
	private TextView mPaymentMethodTitle;
	private TextView mTollFreeHelp;

	private Button mUpgradePlan;
	private Button mChangePlan;
	private Button mChangePaymentMethod;
	private Button mViewBillingHistory;
	private Button mCancelService;
	private LinearLayout mBillingPlanLayout;
	private LinearLayout mCredicCardDetailLayout;
	private LinearLayout mHelpSectionLayout;

	/**
	 * Offer prices are compared to this exact string, so a price written as "0" or "0.00" counts
	 * as paid.
	 */
	private static final String FREE_PRICE = "0.0";

	private static final int PAYMENT_REQUEST_CODE = 2;
	/**
	 * Shared by OffersActivity and PromotionalOfferActivity, so onActivityResult handles both the
	 * same way.
	 */
	private static final int OFFER_REQUEST_CODE = 1;
	public static final int VERIFY_EMAIL_ADDRESS_USAGE_DETAILS = 10;
	/**
	 * Starts true and is only ever cleared, by setPromotionalOfferFlowFlag, when some offer has a
	 * non-free price.
	 */
	private boolean mPromotionalOfferFlow = true;
	/**
	 * Raised by setMaxFreePlanSize to the largest free offer quota; it never goes below
	 * BASIC_STORAGE_SIZE.
	 */
	private long MAX_FREE_SIZE = BASIC_STORAGE_SIZE;
	/**
	 * Written by each billing button before the email check and read later by showBillingOption,
	 * which may run after VerifyEmailActivity returns.
	 */
	private int BILLING_SELECTED_OPTION = 1;
	private final static int SHOW_UPGRADE_OPTION = 1;
	private final static int SHOW_CHANGE_OPTION = 2;
	private final static int SHOW_PAYMENT_OPTION = 3;
	private final static int SHOW_BILLING_URL = 4;
	private BillingManager mBillingmngr;

	@Override
	protected void onPaymentInfoAvailable(CachingProfileLoader.CustomerProfile profileInfo) {
		// The plan is paid only when the price is not FREE_PRICE and a billing instrument gave a
		// payment type; "card" (any case) shows the card profile name, and any other type shows
		// the ctn formatted as a phone number.
		Subscription subs = profileInfo.getSubscription();
		offerID = subs.getOfferDetails().getOfferId();
		offerPrice = subs.getOfferDetails().getPrice();
		if (subs.getBillingInstrument() != null)
			paymentType = subs.getBillingInstrument().getPaymentMethod();
		// The offer quota must be a decimal byte count, or Long.parseLong throws.
		long dataStoragePlan = Long.parseLong(subs.getOfferDetails().getQuota());
		List<Offer> offers = profileInfo.getOffers();
		// The flag must be set before the branch below, and the max free size before showFreePlan
		// compares the plan with it.
		setPromotionalOfferFlowFlag(offers);
		setMaxFreePlanSize(offers);
		if (mPromotionalOfferFlow) {
			mStorageCapacity.setText(formatFileSize(dataStoragePlan)
					+ getResources().getString(R.string.storage_capacity_text));
			mStoragePlan.setText("Free");
			showFreePlan(dataStoragePlan);
		} else {
			if (!FREE_PRICE.equals(offerPrice) && paymentType != null) {
				if ("card".equalsIgnoreCase(paymentType)) {
					mPaymentProfileNumber = subs.getBillingInstrument().getProfileName();
					mPaymentMethodType.setText(R.string.credit_card);
					mPaymentMethodProfileInfo.setText(mPaymentProfileNumber);
					mStorageCapacity.setText(formatFileSize(dataStoragePlan)
							+ getResources().getString(R.string.storage_capacity_text));
					mStoragePlan.setText(getResources().getString(R.string.currency_text) + offerPrice
							+ getResources().getString(R.string.duration_text));
					showPaidPlan();
				} else {
					mPaymentProfileNumber = subs.getBillingInstrument().getCtn();
					mPaymentMethodType.setText(R.string.wireless_bill);
					mPaymentMethodProfileInfo.setText(TelephoneUtil.formatTelephoneNumber(mPaymentProfileNumber));
					mStorageCapacity.setText(formatFileSize(dataStoragePlan)
							+ getResources().getString(R.string.storage_capacity_text));
					mStoragePlan.setText(getResources().getString(R.string.currency_text) + offerPrice
							+ getResources().getString(R.string.duration_text));
					showPaidPlan();
				}
			} else {
				mStorageCapacity.setText(formatFileSize(dataStoragePlan)
						+ getResources().getString(R.string.storage_capacity_text));
				mStoragePlan.setText("Free");
				showFreePlan(dataStoragePlan);
			}
		}
		// Usage is only requested once the plan views are filled; the billing plan layout stays
		// hidden until that request succeeds.
		getAccountUsage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usage_details);
		mBillingmngr = new BillingManager(this);
		mSupportNumber = ConfigurationManager.getSupportCallNumber();
		mSupportPinCode = ConfigurationManager.getPinCode();
		// Payment info is marked stale before the request so this screen asks again rather than
		// reuse what was loaded before.
		CachingProfileLoader.ProfileType.setPaymentInfoStale();
		// Views are looked up before listeners are attached and before payment info is requested,
		// because both write to these fields.
		referenceControls();
		createListeners();
		kickOffGetPaymentInfo(null, true);
	}

	private void getAccountUsage() {
		BSCAAdapter adapter = new BSCAAdapter(UsageDetailsActivity.this);
		adapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {
				// A failed usage request changes nothing, leaving the billing plan layout and
				// capacity view in their layout states.
				if (action instanceof GetAccountUsage && action.isSuccessful()) {
					handleResponse((GetAccountUsage.Response)action.getResponse());
					mBillingPlanLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		adapter.getAccountUsage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Email verification results go to handleEmailVerificationResponse; for the two billing
		// request codes, any result other than RESULT_BILLING_FINISHED is ignored.
		if (requestCode == VERIFY_EMAIL_ADDRESS_USAGE_DETAILS) {
			handleEmailVerificationResponse(resultCode);
		}
		else if ((requestCode == OFFER_REQUEST_CODE || requestCode == PAYMENT_REQUEST_CODE)
				&& resultCode == DLConstants.RESULT_BILLING_FINISHED) {
			Log.d("Tin", "Refreshing the page");
			CachingProfileLoader.ProfileType.setPaymentInfoStale();
			kickOffGetPaymentInfo(null, true);
		}
	}

	private void referenceControls() {
		mStorageCapacity = (TextView) findViewById(R.id.storage_capcity);
		mStoragePlan = (TextView) findViewById(R.id.storage_plan);
		mPaymentMethodProfileInfo = (TextView) findViewById(R.id.payment_method_number);
		mPaymentMethodType = (TextView) findViewById(R.id.payment_method_type);
		mPaymentMethodTitle = (TextView) findViewById(R.id.payment_method_header);
		mTollFreeHelp = (TextView) findViewById(R.id.tollfree);
		mUpgradePlan = (Button) findViewById(R.id.upgrade_billing_plan);
		mChangePlan = (Button) findViewById(R.id.change_billing_plan);
		mChangePaymentMethod = (Button) findViewById(R.id.change_payment_method);
		mViewBillingHistory = (Button) findViewById(R.id.view_billing_history);
		mCancelService = (Button) findViewById(R.id.cancel_service);
		mBillingPlanLayout = (LinearLayout) findViewById(R.id.billing_plan_layout);
		mCredicCardDetailLayout = (LinearLayout) findViewById(R.id.credit_card_details_layout);
		mHelpSectionLayout = (LinearLayout) findViewById(R.id.help_section);
		// The toll-free text is built by putting the support number and pin code into the string
		// resource's format.
		SpannableString ss = new SpannableString(String.format(getString(R.string.toll_free_number),
				mSupportNumber, mSupportPinCode));
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				callSupport();
			}

		};
		// The clickable range is fixed at characters 11 to 22 of the formatted text, so changing
		// the resource text or the number's length moves which characters open the dialer.
		ss.setSpan(clickableSpan, 11, 23, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mTollFreeHelp.setText(ss);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		mTollFreeHelp.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void createListeners() {
		mUpgradePlan.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// In the promotional flow, upgrade skips the email check and opens
				// PromotionalOfferActivity at once.
				BILLING_SELECTED_OPTION = SHOW_UPGRADE_OPTION;
				if (mPromotionalOfferFlow) {
					startPromotionalOffersActivity();
				} else {
					kickOffGetRestrictedUserProfile();
				}
			}
		});

		mChangePlan.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				BILLING_SELECTED_OPTION = SHOW_CHANGE_OPTION;
				kickOffGetRestrictedUserProfile();
			}
		});

		mChangePaymentMethod.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				BILLING_SELECTED_OPTION = SHOW_PAYMENT_OPTION;
				kickOffGetRestrictedUserProfile();
			}
		});

		mViewBillingHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				BILLING_SELECTED_OPTION = SHOW_BILLING_URL;
				kickOffGetRestrictedUserProfile();
			}
		});

		mCancelService.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				startCancelServiceActivy();
			}
		});

		// A 403 result runs the restricted profile and email check again, a 200 result closes this
		// screen, and any other status shows the payment URL failure dialog.
		listenForResults(new DigitalLockerApplication.ActionResultListener() {
			public void onResult(int status) {
				if (status == HttpURLConnection.HTTP_FORBIDDEN) {
					kickOffGetRestrictedUserProfile();
				} else if (status == HttpURLConnection.HTTP_OK) {
					finish();
				} else {
					// The string resource id doubles as the dialog id, and onCreateDialog switches
					// on it.
					showDialog(R.string.get_payment_url_failure);
				}
			}
		});
	}

	private void startCancelServiceActivy() {
		Intent cancelServiceIntent = new Intent(UsageDetailsActivity.this, CancelServiceActivity.class);
		cancelServiceIntent.putExtra("selectedPaymentMethodId", mPaymentProfileNumber);
		cancelServiceIntent.putExtra("selectedOfferId", offerID);
		cancelServiceIntent.putExtra("selectedPaymentMethodType", paymentType);
		startActivity(cancelServiceIntent);
	}

	private void startOffersActivity() {
		Intent offersIntent = new Intent(UsageDetailsActivity.this, OffersActivity.class);
		startActivityForResult(offersIntent, OFFER_REQUEST_CODE);
	}

	private void startPaymentMethodsActivity() {
		Intent offersIntent = new Intent(UsageDetailsActivity.this, PaymentMethodsActivity.class);
		startActivityForResult(offersIntent, PAYMENT_REQUEST_CODE);
	}

	private void startBillingHistroyUrl() {
		mBillingmngr.viewBillingHistory();
	}

	private void startPromotionalOffersActivity() {
		Intent offersIntent = new Intent(UsageDetailsActivity.this, PromotionalOfferActivity.class);
		startActivityForResult(offersIntent, OFFER_REQUEST_CODE);
	}

	/**
	 * Needs a validated preferred email before any billing screen opens; if it is not validated,
	 * VerifyEmailActivity opens and its result comes back through onActivityResult. If the profile
	 * or its preferred email is null, nothing more happens.
	 */
	private void kickOffGetRestrictedUserProfile() {
		BSCAAdapter bscaAdapter = new BSCAAdapter(this);
		bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {

				if (action.isSuccessful()) {
					GetUserProfile getTempProfileCompletedAction = (GetUserProfile)action;
					Profile profile = getTempProfileCompletedAction.getResponse().getProfile();
					if (profile != null && profile.getPreferredEmailAddress() != null
							&& profile.getPreferredEmailAddress().getIsValidated()) {
						Log.i(TAG, "show Billing option");
						showBillingOption();

					} else if (profile != null && profile.getPreferredEmailAddress() != null
							&& !profile.getPreferredEmailAddress().getIsValidated()) {
						Log.i(TAG, "email not validated.."
								+ profile.getPreferredEmailAddress().getEmailAddress());
						verifyEmail(profile.getPreferredEmailAddress().getEmailAddress());
					}
				} else {
					// mErrorMessage is stored before showDialog because onCreateDialog reads it
					// when it builds the error dialog.
					mErrorMessage = "Error: " + action.getError();
					showDialog(DIALOG_ERROR_ID);
				}
			}
		});
		bscaAdapter.getRestrictedUserProfile();

	}

	private void verifyEmail(String emailAddress) {
		Intent verifyEmailIntent = new Intent(this, VerifyEmailActivity.class);
		verifyEmailIntent.putExtra("EMAIL_ADDRESS", emailAddress);
		// Marks the verification as started from this screen so the result comes back with
		// VERIFY_EMAIL_ADDRESS_USAGE_DETAILS.
		verifyEmailIntent.putExtra("EMAIL_VERIFY", DLConstants.EMAIL_CALLED_FROM_USAGE_DETAILS);
		startActivityForResult(verifyEmailIntent, VERIFY_EMAIL_ADDRESS_USAGE_DETAILS);
	}

	private void handleResponse(GetAccountUsage.Response response) {
		long quota = response.getQuota();
		long usage = response.getUsage();
		// For example, a quota of 10000 and usage of 2500 leave 7500 available, formatted by
		// StorageUnit.formatString.
		long available = quota - usage;
		String availableString = StorageUnit.formatString(available);

		Log.i(TAG, "Usage info: Quota=" + quota + "; Usage=" + usage + "; Available="
				+ available);

		View capacityView = findViewById(R.id.capacity);

		TextView availableView =
				(TextView)capacityView.findViewById(R.id.capacity_available);
		availableView.setText(getString(R.string.usage_available_description, availableString));

		// The warning icon uses the usage cached on the application's customer, not the response
		// just received; above 80 percent it becomes visible, and it is never hidden again here.
		Usage accountUsage = ((DigitalLockerApplication)getApplication()).getCustomer().getUsage();
		if (accountUsage.usagePercentageExceeded(80)) {
			((ImageView) capacityView.findViewById(R.id.usage_exclamation)).setVisibility(View.VISIBLE);
		}

		CapacityBar capacityBar = (CapacityBar)capacityView.findViewById(R.id.capacity_bar);
		// The bar's full width is the quota, so each item takes its share of the quota.
		capacityBar.setMaxCapacity(quota);

		// Colors are ARGB values
		List<CapacityItem> items = new ArrayList<CapacityItem>();
		// Images and movies are added into one media entry.
		items.add(new UsageItem(-4194304, getString(R.string.media),
				response.getImages() + response.getMovies()));
		items.add(new UsageItem(-16728064, getString(R.string.music),
				response.getMusic()));
		items.add(new UsageItem(-4145152, getString(R.string.files),
				response.getFiles()));
		for (CapacityItem item : items) {
			capacityBar.addItem(item.getLabel(), item.getColor(), item.getSize());
		}
		// Available space is added after the loop, so it appears in the colour key but not as a
		// segment of the bar.
		items.add(new UsageItem(-10855078, getString(R.string.available), available));

		GridView capacityKey = (GridView)capacityView.findViewById(R.id.capacity_key);
		capacityKey.setAdapter(new CapacityKeyAdapter(this, items));

		capacityView.setVisibility(View.VISIBLE);
	}

	/**
	 * Capacity item whose size label is its byte size formatted by StorageUnit.formatString.
	 */
	private static class UsageItem extends SimpleCapacityItem {

		UsageItem(int color, String label, long size) {
			super(color, label, size, StorageUnit.formatString(size));
		}
	}

	/**
	 * Fills the capacity key grid: each cell shows a rounded colour swatch, the item label and its
	 * size label.
	 */
	private static class CapacityKeyAdapter extends ArrayAdapter<CapacityItem> {

		private static final float CORNER_RADIUS = 4.0f;

		private final LayoutInflater mInflater;

		public CapacityKeyAdapter(Context context, List<CapacityItem> items) {
			// Resource ids are 0 because getView inflates capacity_key_item itself and never uses
			// the base adapter's layout.
			super(context, 0, 0, items);

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse the ViewHolder stored in their tag, so the child views are
			// found only once per inflated cell.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.capacity_key_item, parent, false);
				holder = new ViewHolder();
				holder.mImageView = (ImageView)convertView.findViewById(R.id.capacity_key_image);
				holder.mNameView = (TextView)convertView.findViewById(R.id.capacity_key_label);
				holder.mSizeView = (TextView)convertView.findViewById(R.id.capacity_key_size);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			CapacityItem item = getItem(position);
			if (item != null) {
				// A new GradientDrawable per cell gives each swatch its own colour instead of a
				// shared drawable changed by every cell.
				GradientDrawable gradient = new GradientDrawable();
				gradient.setColor(item.getColor());
				gradient.setCornerRadius(CORNER_RADIUS);
				holder.mImageView.setImageDrawable(gradient);
				holder.mNameView.setText(item.getLabel());
				holder.mSizeView.setText(item.getSizeLabel());
			}

			return convertView;
		}

		/**
		 * Caches one key cell's child views so recycling skips findViewById.
		 */
		private static class ViewHolder {
			ImageView mImageView;
			TextView mNameView;
			TextView mSizeView;
		}
	}

	/**
	 * In the promotional flow, upgrade is hidden only when the plan equals MAX_FREE_SIZE, since no
	 * larger free offer exists; outside that flow, upgrade is always shown for a free plan.
	 */
	private void showFreePlan(long dataStoragePlan) {
		mPaymentMethodTitle.setVisibility(View.GONE);
		if (mPromotionalOfferFlow) {
			mUpgradePlan.setVisibility(dataStoragePlan == MAX_FREE_SIZE ? View.GONE : View.VISIBLE);
		} else {
			mUpgradePlan.setVisibility(View.VISIBLE);
		}
		// When upgrade is hidden, the cancel button gets a top margin of 20 pixels, using a copy
		// of its current layout params.
		if (mUpgradePlan.getVisibility() != View.VISIBLE) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mCancelService.getLayoutParams());
			lp.topMargin = 20;
			mCancelService.setLayoutParams(lp);
		}
		mCredicCardDetailLayout.setVisibility(View.GONE);
		mChangePlan.setVisibility(View.GONE);
		mChangePaymentMethod.setVisibility(View.GONE);
		mViewBillingHistory.setVisibility(View.GONE);
		mHelpSectionLayout.setVisibility(View.GONE);
	}

	/**
	 * Paid plans hide upgrade and show the change-plan, payment, billing history and help
	 * controls.
	 */
	private void showPaidPlan() {
		mPaymentMethodTitle.setVisibility(View.VISIBLE);
		mCredicCardDetailLayout.setVisibility(View.VISIBLE);
		mUpgradePlan.setVisibility(View.GONE);
		mChangePlan.setVisibility(View.VISIBLE);
		mChangePaymentMethod.setVisibility(View.VISIBLE);
		mViewBillingHistory.setVisibility(View.VISIBLE);
		mHelpSectionLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids not handled here go to the base class, so billing dialogs it defines still work.
		Dialog dialog = null;

		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();

		switch (id) {
			case DIALOG_ERROR_ID:
				dialog = app.createInformationDialog(this, mErrorMessage);
				break;
			case R.string.get_payment_url_failure:
				dialog = app.createInformationDialog(this, R.string.get_payment_url_failure);
				break;
			case R.string.get_subscription_failed_text:
				dialog = app.createInformationDialog(this, R.string.get_subscription_failed_text);
				break;
			case R.string.ctn_verification_failed:
				dialog = app.createVerificationFailedDialog(this, R.string.ctn_verification_failed);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;

		}

		return dialog;
	}

	private void handleEmailVerificationResponse(int resultCode) {
		switch (resultCode) {
			// Cancelling verification closes this screen; once the email is verified, the stored
			// billing choice goes ahead; any other result code does nothing.
			case DLConstants.CHOOSE_EMAIL_VERIFY_CANCEL:
				finish();
				break;
			case DLConstants.CHOOSE_EMAIL_VERIFIED:
				showBillingOption();
				break;
		}
	}

	private void callSupport() {
		// ACTION_CALL dials at once rather than opening the dialer; hyphens are removed from the
		// support number before it and the pin code go into the URI format.
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse(String.format(getString(R.string.supportTelephoneURI),
						mSupportNumber.replace("-", ""), mSupportPinCode)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private String formatFileSize(long size) {
		// Whole gibibytes with integer division, so 3221225472 gives "3 GB", 1610612736 gives "1
		// GB", and anything under 1073741824 gives "0 GB".
		return String.valueOf((size >= (1024 * 1024 * 1024))
				? size / (1024 * 1024 * 1024) : 0) + " GB";
	}

	private void showBillingOption() {
		// Upgrade and change plan both open OffersActivity; an unknown option does nothing.
		switch (BILLING_SELECTED_OPTION) {
			case SHOW_UPGRADE_OPTION:
				startOffersActivity();
				break;
			case SHOW_CHANGE_OPTION:
				startOffersActivity();
				break;
			case SHOW_PAYMENT_OPTION:
				startPaymentMethodsActivity();
				break;
			case SHOW_BILLING_URL:
				startBillingHistroyUrl();
				break;
		}
	}

	private void setPromotionalOfferFlowFlag(List<Offer> list) {
		// The loop stops at the first non-free offer; an empty list, or one where every price is
		// FREE_PRICE, leaves the flag unchanged.
		for (Offer offer : list) {
			if (!offer.getPrice().equals(FREE_PRICE)) {
				mPromotionalOfferFlow = false;
				break;
			}
		}
	}

	/**
	 * Takes the largest quota among free offers; for example, free quotas below BASIC_STORAGE_SIZE
	 * leave it at BASIC_STORAGE_SIZE, and any larger one replaces it.
	 */
	private void setMaxFreePlanSize(List<Offer> offers) {
		try {
			for (Offer offer : offers) {
				if (offer.getPrice().equals(FREE_PRICE)) {
					if (MAX_FREE_SIZE < Long.valueOf(offer.getQuota()))
						MAX_FREE_SIZE = Long.valueOf(offer.getQuota());
				}
			}
		} catch (NumberFormatException e) {
			Log.w(TAG, "Number format exception");
		}
	}
}
