package com.att.android.digitallocker.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.LazyProvisioningActivity;
import com.att.android.digitallocker.activities.UpdatedTermsAndConditionsActivity;
import com.att.android.digitallocker.activities.VerifyEmailActivity;
import com.att.android.digitallocker.activities.billing.OffersActivity;
import com.att.android.digitallocker.activities.billing.PaymentMethodsActivity;
import com.att.android.digitallocker.activities.billing.PromotionalOfferActivity;
import com.att.android.digitallocker.activities.session.AccountErrorActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.CachingProfileLoader;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.registration.GetUserProfile;
import com.att.eds.digitallocker.bsca.model.Offer;
import com.att.eds.digitallocker.bsca.model.Profile;
import com.att.eds.digitallocker.bsca.model.ProfileEmailAddress;
import com.att.eds.digitallocker.bsca.model.SessionError;
import com.att.eds.digitallocker.bsca.model.UserStatus;

import java.util.List;

/**
 * This handler is meant to handle all the scenarios that can encounter for any
 * session errored response in any of the Activities of the application.
 * 
 */
public class SessionErrorHandler {

	/**
	 * Must be an Activity, not a plain Context, because the handlers call startActivityForResult,
	 * finish and getApplication on it.
	 */
	private Activity context;
	
	/**
	 * Request code to be used for triggering {@link VerifyEmailActivity}.
	 */
	public static final int REQUEST_VERIFY_EMAIL_ADDRESS = 357246;
	
	/**
	 * Constructor.
	 * 
	 * @param aContext
	 *            : Context in which the errored action was fired.
	 */
	public SessionErrorHandler(Activity aContext) {
		context = aContext;
	}

	/**
	 * Implementation to handle the various errors that can be returned with any
	 * request's response.
	 * 
	 * @param aAction
	 *            :The errored request returned.
	 * @return:True,if the session error code was understood and action taken.
	 * False,if further handling can be done.
	 */
	public boolean handleSessionError(Action aAction) {
		boolean isHandled = false;
		SessionError sessionError = aAction.getResponse().getSessionError();
		String status = aAction.getResponse().getUserStatus();
		if (sessionError != null && sessionError.getType()!=null) {
			switch (sessionError.getType()) {
			case ACCOUNT_HARD_LOCKED:
				showHardLockDialog();
				isHandled = true;
				break;

			case ACCOUNT_SOFT_LOCKED:
				showSoftLockDialog();
				isHandled = true;
				break;

			case CONTACT_CUSTOMER_SERVICE:
				showCustomerServiceDialog();
				isHandled = true;
				break;

			case DIRTY_PASSWORD:
				showDirtyPasswordDialog();
				isHandled = true;
				break;

			case OVER_QUOTA:
				showOverQuotaDialog();
				isHandled = true;
				break;

			case CREDIT_CARD_ISSUE:
				showBillingErrorDialog();
				isHandled = true;
				break;
			case VALIDATE_EMAIL:
				startVerifyUserNameIntent();
				isHandled = true;
				break;
				
			case UPDATED_TC:
			     // The enum's string form is compared with the raw status. A null status never
			     // equals it, so the user profile is fetched instead.
			     if(UserStatus.CANCELLED.toString().equals(status))
			     {
			    	 startReactivateCancelledActivity();       
			     }
			     else
			     {
			         kickOffGetUserProfile();
			     }
			     
			     isHandled = true;
			     break;
			   
			default:
				break;
			}
		}
		return isHandled;
	}

	/**
	 * Handling the hard lock scenario..
	 */
	private void showHardLockDialog() {
		DialogBuilder dialog = new DialogBuilder(context);
		dialog.setType(DialogBuilder.Type.INFORMATION_MODAL)
		.setTitle(R.string.sign_in_page_hard_locked_title)
		.setMessage(R.string.sign_in_page_hard_locked_message);
		dialog.create().show();
	}

	/**
	 * Handling the soft lock scenario..
	 */
	private void showSoftLockDialog() {
		DialogBuilder dialog = new DialogBuilder(context);
		dialog.setType(DialogBuilder.Type.INFORMATION_MODAL)
				.setTitle(R.string.sign_in_page_soft_locked_title)
				.setMessage(R.string.sign_in_page_soft_locked_message);
		dialog.create().show();
	}

	/**
	 * Scenarios in which customer service needs to be contacted by the user.
	 */
	private void showCustomerServiceDialog() {
		DialogBuilder dialog = new DialogBuilder(context);
		dialog.setType(DialogBuilder.Type.INFORMATION_MODAL)
				.setTitle(R.string.sign_in_page_customer_service_title)
				.setMessage(R.string.sign_in_page_customer_service_message).create().show();
	}

	/**
	 * Handling scenario when user tries to sign into the app with a dirty
	 * password.
	 */
	private void showDirtyPasswordDialog() {
		DialogBuilder dialog = new DialogBuilder(context);
		dialog.setType(DialogBuilder.Type.INFORMATION_MODAL)
				.setTitle(R.string.sign_in_page_dirty_password_title)
				.setMessage(R.string.sign_in_page_dirty_password_message).create().show();
	}

	/**
	 * Handling over quota scenario.
	 */
	private void showOverQuotaDialog() {

		DialogBuilder dialogbuilder = new DialogBuilder(context);
		dialogbuilder
				.setMessage(
						String.format(context.getString(R.string.sign_in_page_over_quota_session_error)))
				.setTitle(R.string.sign_in_page_over_quota_error_title)
				.setCancelable(true)
				.setPositiveButton(R.string.sign_in_over_quota_yes_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Payment info is marked stale before the load starts.
								CachingProfileLoader.ProfileType.setPaymentInfoStale();
								CachingProfileLoader profileLoader = new CachingProfileLoader();
								CachingProfileLoader.LoadSuccessfulListener profileListener = new CachingProfileLoader.LoadSuccessfulListener() {

									@Override
									public void onLoadComplete(
											CachingProfileLoader.CustomerProfile aCustomerProfile) {

										List<Offer> offers = aCustomerProfile.getOffers(); 
										// Both branches start with request code 5 and the
										// "reactivate" extra; only the target Activity differs. An
										// empty offer list counts as only free offers and opens
										// PromotionalOfferActivity.
										if (hasOnlyFreeOffers(offers)) {
											Intent offersIntent = new Intent(
													context,
													PromotionalOfferActivity.class);
											offersIntent.putExtra("reactivate", true);
											context.startActivityForResult(offersIntent, DLConstants.REQUEST_BILLING_REACTIVATE);
										} else {
											Intent offersIntent = new Intent(
													context, OffersActivity.class);
											offersIntent.putExtra("reactivate", true);
											context.startActivityForResult(offersIntent, DLConstants.REQUEST_BILLING_REACTIVATE);
										}

									}

								};

								CachingProfileLoader.LoadFailedListener failureListener = new CachingProfileLoader.LoadFailedListener() {

									@Override
									public void onLoadFailed(Action aAction) {
										// A failed load is only logged. No further dialog is shown
										// after the one that triggered it has been cancelled.
										Log.d("LoadPaymentInfo",
												aAction.getError().toString());
									}
								};
								profileLoader.loadAllPaymentInfo(context, null, profileListener, failureListener, true);
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.sign_in_over_quota_no_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								((DigitalLockerApplication) context.getApplicationContext()).signOut(context);
							}
						});
		dialogbuilder.setType(DialogBuilder.Type.DECISION_POINT_MODAL);
		dialogbuilder.create().show();

	}

	/**
	 * Handling billing error scenario.
	 */
	private void showBillingErrorDialog() {

		DialogBuilder dialogbuilder = new DialogBuilder(context);
		dialogbuilder
				.setMessage(R.string.sign_in_billing_suspend_error)
				.setTitle(R.string.sign_in_account_error_title)
				.setCancelable(true)
				.setPositiveButton(R.string.sign_in_billing_suspend_yes_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								CachingProfileLoader.ProfileType.setPaymentInfoStale();
								Intent offersIntent = new Intent(context,
										PaymentMethodsActivity.class);
								offersIntent.putExtra("billingRestore", true);
								context.startActivityForResult(offersIntent, 5);
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.sign_in_page_log_out,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Unlike the over-quota "no" button, this one finishes the
								// Activity before signing out.
								context.finish();
								((DigitalLockerApplication) context.getApplicationContext()).signOut(context);
							}
						});
		dialogbuilder.setType(DialogBuilder.Type.DECISION_POINT_MODAL);
		dialogbuilder.create().show();

	}

	/**
	 * Method to start the {@link VerifyEmailActivity}
	 */
	private void startVerifyUserNameIntent() {
		Intent verifyUserNameIntent = new Intent(context,
				VerifyEmailActivity.class);
		// The customer's user id is sent as the address to verify.
		verifyUserNameIntent.putExtra("EMAIL_ADDRESS",
				((DigitalLockerApplication) context.getApplicationContext()).getCustomer()
						.getUserId());
		verifyUserNameIntent.putExtra("EMAIL_VERIFY", DLConstants.EMAIL_CALLED_FROM_SIGN_IN);
		context.startActivityForResult(verifyUserNameIntent,
				REQUEST_VERIFY_EMAIL_ADDRESS);

	}

	/**
	 * Method to start the {@link UpdatedTermsAndConditionsActivity}
	 */
	private void acceptUpdatedTC() {
		Intent TCAcceptedIntent = new Intent(context,
				UpdatedTermsAndConditionsActivity.class);
		context.startActivity(TCAcceptedIntent);
	}

	/**
	 * Method to start the {@link AccountErrorActivity} for reactivating the
	 * cancelled account.
	 */
	private void startReactivateCancelledActivity() {
		Intent reactivateCancelledActivity = new Intent(context,
				AccountErrorActivity.class);
		reactivateCancelledActivity.putExtra("activityMode",
				"mode_reactivation");
		context.startActivity(reactivateCancelledActivity);
		// Finishing here removes the errored Activity from the back stack, so back does not return
		// to it.
		context.finish();
	}

	/**
	 * Method to initialize the getUserProfile remote call.
	 */
	private void kickOffGetUserProfile() {

		// Only a successful GetUserProfile reaches loadProfile. A failed one opens the updated terms
		// directly; any other action type is ignored.
		BSCAAdapter.OnActionListener actionListener = new BSCAAdapter.OnActionListener() {

			@Override
			public void onActionComplete(Action aAction) {
				if (aAction instanceof GetUserProfile
						&& aAction.isSuccessful()) {
					Profile custProfile = ((GetUserProfile) aAction)
							.getResponse().getProfile();
					loadProfile(custProfile);

				} else if (aAction instanceof GetUserProfile) {
					acceptUpdatedTC();
				}

			}
		};

		BSCAAdapter adapter = new BSCAAdapter(context, false);
		adapter.setOnActionListener(actionListener);
		adapter.getRestrictedUserProfile();
	}

	/**
	 * Method to load the user profile. If the primary email address is not
	 * available the {@link LazyProvisioningActivity} is started, otherwise
	 * {@link UpdatedTermsAndConditionsActivity} is started.
	 * 
	 * @param aProfile
	 *            : User Profile instance.
	 */
	protected void loadProfile(Profile aProfile) {
		DigitalLockerApplication application = (DigitalLockerApplication) context
				.getApplication();
		// The profile is stored on the customer before the email check, so it is saved in both
		// outcomes below.
		application.getCustomer().setUserProfile(aProfile);
		String lEmailAddress = null;

		ProfileEmailAddress lProfileEmailAddress = getEmailAddress(aProfile);
		if (lProfileEmailAddress != null) {
			lEmailAddress = lProfileEmailAddress.getEmailAddress();

		}
		Log.i("LP_TEST", "EMAIL ADDRESS : " + lEmailAddress);
		// A missing, empty or whitespace-only address leads to lazy provisioning.
		if (lEmailAddress == null || lEmailAddress.trim().equals("")) {
			startLazyProvisioningActivity();
			Log.i("LP_TEST", "EMAIL REQD");
		} else {
			acceptUpdatedTC();
			Log.i("LP_TEST", "NONE REQD");
		}
	}

	/**
	 * Method to get the Profile's Email address.
	 * 
	 * @param userProfile
	 *            : The Profile instance.
	 * @return: The preferred email address instance, otherwise the first one.
	 */
	private ProfileEmailAddress getEmailAddress(Profile userProfile) {
		// Returns the first preferred entry, otherwise the first entry. For example, [a, b] with
		// only b preferred gives b, and with neither preferred gives a.
		if (userProfile == null || userProfile.getEmailAddresses() == null
				|| userProfile.getEmailAddresses().isEmpty()) {
			return null;
		} else {
			for (ProfileEmailAddress lEmailAddress : userProfile
					.getEmailAddresses()) {
				if (lEmailAddress.getIsPreferred())
					return lEmailAddress;
			}
			return userProfile.getEmailAddresses().get(0);
		}

	}

	/**
	 * Method to start the {@link LazyProvisioningActivity}
	 */
	private void startLazyProvisioningActivity() {
		Intent lazyProvisioningIntent = new Intent(context,
				LazyProvisioningActivity.class);
		context.startActivity(lazyProvisioningIntent);

	}
	
	/**
	 * Check the offer list if it has only free offers.
	 * 
	 * @param offerList
	 *            to be validated
	 * @return true if only free offer is present and false all other cases.
	 */
	private boolean hasOnlyFreeOffers(List<Offer> offerList) {
		boolean onlyFreeOffer = true;
		// Prices are matched by exact string, so "0" or "0.00" counts as paid. A null list or a
		// null price throws NullPointerException.
		for (Offer offer : offerList) {
			if (!offer.getPrice().equals("0.0")) {
				onlyFreeOffer = false;
				break;
			}
		}
		return onlyFreeOffer;

	}
}
