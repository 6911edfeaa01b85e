/*
 * Drives phone-number validation by PIN: execute asks the server to text a PIN to mPhoneNumber,
 * then waits for that text on two paths at once, an SMS broadcast receiver and a Timer that polls
 * the SMS inbox every five seconds. Whichever path first finds a code after
 * MESSAGE_VALIDATION_CONTENTS wins stopPollingIfActive and sends the code to ValidateTN; success
 * reaches OnTNValidationListner, while server errors and timeouts reach the application's result
 * listener as string resource ids. The shared SMSListenerTimer's one-minute expiry, a failed PIN
 * request, or cancelling the progress dialog tears down the receiver, the poller and the timer.
 */
package com.att.android.digitallocker.utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.billing.BillingDialogActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.account.SendTNValidationPin;
import com.att.eds.digitallocker.bsca.actions.account.ValidateTN;
import com.att.eds.digitallocker.bsca.model.BscaError;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A class to handle the CTN validation process
 */
public class CTNValidator {

	private static String TAG = "DigitalLocker.CTNValidator";

	private Context mContext;
	/**
	 * Sent with both the PIN request and the ValidateTN request, so a change through
	 * setmPhoneNumber affects any later request.
	 */
	private String mPhoneNumber;

	/**
	 * Both the receiver and the inbox poller require this phrase, and getValidationCode starts its
	 * search at it.
	 */
	private static String MESSAGE_VALIDATION_CONTENTS = "complete your mobile validation:";
	/**
	 * The first poll runs five seconds after execute, then every five seconds until the timer is
	 * cancelled.
	 */
	private static int DATABASE_POLLING_INTERVAL = 5*1000; //5 SECOND
	private static int DATABASE_POLLING_DELAY = 5*1000; //5 SECOND

	/**
	 * Passed to SMSListenerTimer; if it runs out before a PIN is found, smsDurationListener tears
	 * everything down and reports ctn_verification_failed.
	 */
	private final long SMS_TIMER_DURATION = 60 * 1000;				// 1 minute

	/**
	 * The context's application context must be a DigitalLockerApplication, or the cast throws;
	 * smsDurationListener is built here so it exists before execute hands it to SMSListenerTimer.
	 */
	public CTNValidator(Context context, String phoneNumber, OnTNValidationListner listner) {
		mContext = context;
		mPhoneNumber = phoneNumber;
		mTNValidationListner = listner;
		app = (DigitalLockerApplication) mContext.getApplicationContext() ;
		intialiseListener();
	}

	/**
	 * mCtnValidationTime is taken first because readSMSdatabse only accepts inbox messages dated
	 * at or after it, so older validation texts are ignored.
	 */
	public void execute() {
		// get and save the current time... this will be use to validate against
		// the SMS
		mCtnValidationTime = Calendar.getInstance().getTimeInMillis();
		Log.w(TAG, "mCtnValidationTime = "+mCtnValidationTime);

		// 1. registerSMSReceiver before getting the Pin number
		registerSMSReceiver();

		// 2. SMS timer to handle the reception of the SMS in target device
		SMSListenerTimer.getInstance().setOnSMSDurationExpired(
				smsDurationListener);

		// 3. Step 1: Request for CTN validation
		getTNValidationPin();

		// 4. start the SMS listener timer to monitor the SMS reception...
		SMSListenerTimer.getInstance().startSmsListenerTracker(
				SMS_TIMER_DURATION);

		// 5. start the polling timer and start polling the database in 5 sec
		// intervals
		scheduleDataBasePollerTimer();
		
		// display the dialog
		progressDialog = new Dialog(mContext,
				R.style.CarrierBillingProgressDialog);
		progressDialog.setContentView(R.layout.carrier_billing_progress_overlay);
		progressDialog.setCancelable(true);

		// Cancelling stops all three waits but reports nothing to either listener.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				unregisterSMSReceiver();
				cancelDataBasePollerTimer();
				SMSListenerTimer.getInstance().stopSMSListenerTracker();
				Log
						.w(TAG,
								"cancelled the CTN validation process");
			}
		});

		progressDialog.show();

	}

	private Dialog progressDialog;
	/**
	 * Both fields are null when no poller exists; scheduleDataBasePollerTimer checks both and
	 * cancelDataBasePollerTimer clears both.
	 */
	Timer mDatabasePollerTimer = null;
	TimerTask mDatabasePollerTimerTask = null;
	private BroadcastReceiver smsReceiver = null;
	private OnTNValidationListner mTNValidationListner = null;
	private SMSListenerTimer.OnSMSDurationExpired smsDurationListener = null;
	/**
	 * Epoch milliseconds, the same unit as the SMS provider's date column it is compared against.
	 */
	private long mCtnValidationTime = 0;
	DigitalLockerApplication app;
	
	public interface OnTNValidationListner {
		public void validationSuccesful(String pin);
		public void validationFailedTooManyRequest();
	}

	/**
	 * Runs on the Timer's own background thread, so the inbox query does not block the thread that
	 * called execute.
	 */
	public class mDatabasePollerTimerTask extends TimerTask {
		@Override
		public void run() {
			readSMSdatabse();
		}
	}

	private void scheduleDataBasePollerTimer() {

		Log.w(TAG, "schedule datadase polling");
		//	if no timer is scheduled yet, start the timer
		if (mDatabasePollerTimer == null && mDatabasePollerTimerTask == null) {
			mDatabasePollerTimer = new Timer();
			mDatabasePollerTimerTask = new mDatabasePollerTimerTask();
			mDatabasePollerTimer.schedule(mDatabasePollerTimerTask,
					DATABASE_POLLING_DELAY, DATABASE_POLLING_INTERVAL);
		}
	}

	/**
	 * The receiver and the poller may both find the PIN at once; being synchronized with the
	 * cancel, only the first caller sees a live timer and gets true, so validatePin runs once per
	 * polling session.
	 */
	private synchronized boolean stopPollingIfActive() {
		if (mDatabasePollerTimer == null) {
			return false;
		}
		cancelDataBasePollerTimer();
		return true;
	}

	private synchronized void cancelDataBasePollerTimer() {

		if (mDatabasePollerTimer != null) {
			Log.w(TAG, "cancel Database Timer...");
			// Cancel stops future runs, and purge removes the cancelled task from the timer's
			// queue.
			mDatabasePollerTimer.cancel();
			mDatabasePollerTimer.purge();
			mDatabasePollerTimer = null;
			mDatabasePollerTimerTask = null;
		}
	}

	private void intialiseListener() {

		// This Handler is tied to the looper of the thread that built the CTNValidator, so the
		// failure result is delivered there rather than on the SMSListenerTimer callback's thread.
		final Handler dialogHandler = new Handler() {
			public void handleMessage(Message msgs) {
				app.getResultListener().onResult(R.string.ctn_verification_failed);
			};
		};
		smsDurationListener = new SMSListenerTimer.OnSMSDurationExpired() {
			
			@Override
			public void onSMSDurationExpired() {
				Log.w(TAG,"SMS timer expired.....");
				unregisterSMSReceiver();
				cancelDataBasePollerTimer();
				progressDialog.dismiss();
				dialogHandler.sendEmptyMessage(0);

			}
		};
	}

	/**
	 * Success only logs, since the code then arrives through the receiver or poller; failure tears
	 * down every wait, and a failure with a null error dismisses the dialog without notifying the
	 * result listener.
	 */
	private void getTNValidationPin() {

		// call the getTNValidationPin...
		BSCAAdapter bscaAdapter = new BSCAAdapter(mContext,false);
		final SendTNValidationPin.Request request = new SendTNValidationPin.Request();
		request.setMobileNumber(mPhoneNumber);

		// Set the class that will listen to the result of the action.
		bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {
				// Check we are handling the result of the appropriate action.
				if (action instanceof SendTNValidationPin) {
					if (action.isSuccessful()) {
						Log.i(TAG, "getTNValidationPin...success");
					} else {
						unregisterSMSReceiver();
						cancelDataBasePollerTimer();
						progressDialog.dismiss();
						SMSListenerTimer.getInstance().stopSMSListenerTracker();
						int errorMsg;
						BscaError error = action.getError();
						if (error != null) {

							errorMsg = BillingDialogActivity.getBillingErrorMessage(
							    error.getErrorCode(), 1);

							Log.i(TAG, "errorMessage = " + errorMsg);
							app.getResultListener().onResult(errorMsg);
						}
					}
				}
			}
		});

		// Execute the action asynchronously.
		bscaAdapter.sendTNValidationPin(request);
	
	}

	/**
	 * Whatever the outcome, the receiver is unregistered and the dialog dismissed; the caller has
	 * already stopped polling and the SMS timer.
	 */
	private void validatePin(final String pin) {
		BSCAAdapter bscaAdapter = new BSCAAdapter(mContext,false);
		final ValidateTN.Request request = new ValidateTN.Request();
		request.setPin(pin);
		request.setMobileNumber(mPhoneNumber);
		// Set the class that will listen to the result of the action.
		bscaAdapter.setOnActionListener(new BSCAAdapter.OnActionListener() {
			@Override
			public void onActionComplete(Action action) {
				// Check we are handling the result of the appropriate action.
				if (action instanceof ValidateTN) {
					if (action.isSuccessful()) {
						if (mTNValidationListner != null) {
							mTNValidationListner.validationSuccesful(pin);
						}
					} else {
						int billingError = 0;
						BscaError error = action.getError();
						if (error != null) {
							billingError = BillingDialogActivity.getBillingErrorMessage(error.getErrorCode(), 1);
							
							 app.getResultListener().onResult(billingError);
						}

					}
					unregisterSMSReceiver();
					progressDialog.dismiss();
				}
			}
		});

		// Execute the request asynchronously.
		bscaAdapter.validateTN(request);
	}

	/**
	 * Priority 999 puts this receiver ahead of lower-priority receivers of the ordered
	 * SMS_RECEIVED broadcast, which is what lets abortBroadcast in parseSMSMessage withhold the
	 * message from them.
	 */
	public void registerSMSReceiver() {
		Log.i(TAG, "registerSMSReceiver...");
		smsReceiver = new SMSReceiver();

		IntentFilter smsIntentFiler = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");

		smsIntentFiler.setPriority(999);
		mContext.registerReceiver(smsReceiver, smsIntentFiler);
	}

	public void unregisterSMSReceiver() {

		// The null check lets the several teardown paths call this more than once without
		// unregistering twice.
		if (smsReceiver != null) {
			mContext.unregisterReceiver(smsReceiver);
			smsReceiver = null;
			Log.i(TAG,"unregister SMSReceiver");
		}
	}

	public class SMSReceiver extends BroadcastReceiver {
		
	
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "SMS received...");
			//---get the SMS message passed in---
			Bundle bundle = intent.getExtras();

			String mPinNumber = null;
			SmsMessage[] msgs = null;

			if (bundle != null)
			{
				//---retrieve the SMS message received---
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus == null || pdus.length == 0) {
					return;
				}
				msgs = new SmsMessage[pdus.length];
				for (int i=0; i<msgs.length; i++){
					msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
				}
				// Only the first message part is parsed, so the phrase and the code must both lie
				// in it.
				mPinNumber = parseSMSMessage(msgs[0]);

				if (mPinNumber != null) {

					Log.i(TAG, "stopping the database polling on SMS received..");
					// False means the poller, the expiry or a cancel has already stopped polling,
					// so this message is ignored to avoid a second validation.
					if (!stopPollingIfActive()) {
						return;
					}
					SMSListenerTimer.getInstance().stopSMSListenerTracker();
					validatePin(mPinNumber);

				}

			}
		}

		/**
		 * Returns null for any SMS lacking the phrase, and such messages are not aborted, so other
		 * receivers still get them.
		 */
		private String parseSMSMessage(SmsMessage msg) {
			Log.w(TAG,"msg="+msg);
			String mPinNumber=null;
			String sms = msg.getMessageBody().toString();

			if(sms.contains(MESSAGE_VALIDATION_CONTENTS)){

				// keep the validation SMS away from other receivers
				abortBroadcast();
				mPinNumber = getValidationCode(sms);           
			}

			return mPinNumber;
		}
	} //end SMSReceiver

	private static final String SORT_ORDER = "date DESC";
	private static final String SMS_BODY_COLUMN = "body";
	private static final String SMS_DATE_COLUMN = "date";

	private void readSMSdatabse(){

		Log.w(TAG, "Read SMS database..");
		
		String[] projection = {SMS_BODY_COLUMN};
		// Holds mCtnValidationTime, the moment execute started, as the lower bound on message
		// date.
		long lastWeek = mCtnValidationTime;

		ContentResolver smsContentResolver = mContext.getContentResolver();

		// create a Uri to access the whole/entire inbox
		Uri uri = Uri.parse("content://sms/inbox");

		// construct a Cursor to run the query
		Cursor cursor;

		// With SORT_ORDER newest first, the most recent validation message is tried before older
		// ones.
		String selection = SMS_DATE_COLUMN + " >= ? ";
		String[] selectionArgs = { Long.toString(lastWeek) };
		cursor = smsContentResolver.query(uri, projection, selection,
				selectionArgs, SORT_ORDER);

		// A null or empty cursor skips the loop; the close below still runs for an empty one.
		if((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();

			do
			{
				String messageBody = cursor.getString(cursor
						.getColumnIndexOrThrow(SMS_BODY_COLUMN));
				Log.w(TAG,"checking message body");

				if(messageBody != null && messageBody.contains(MESSAGE_VALIDATION_CONTENTS)) {
					String pinNumber = getValidationCode(messageBody);
					if(pinNumber != null){
						// False means the receiver already took the PIN, so the scan stops without
						// validating again.
						if (!stopPollingIfActive()) {
							break;
						}
						unregisterSMSReceiver();
						SMSListenerTimer.getInstance().stopSMSListenerTracker();
						validatePin(pinNumber);
						Log.w(TAG,"pin received from SMS database");
						break;
					}
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}


	public String getmPhoneNumber() {
		return mPhoneNumber;
	}

	public void setmPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	// Extracts the code between the colon of the validation text and the next period.
	private static String getValidationCode(String sms) {

		String numberString = null;
		int startIndex = 0;
		int endIndex = 0;
		String messageSubString = null;

		// Callers check contains first, so startIndex is never negative here; for "complete your
		// mobile validation: 123456. Thanks" the colon is at 31 and the first period at 39, giving
		// " 123456", trimmed to "123456".
		startIndex = sms.indexOf(MESSAGE_VALIDATION_CONTENTS);
		messageSubString = sms.substring(startIndex);

		startIndex = messageSubString.indexOf(":");
		endIndex = messageSubString.indexOf(".");

		// The phrase holds no period, so the first period always comes after the colon; endIndex
		// is only at or below startIndex when no period exists, which yields null.
		if (startIndex < 0 || endIndex <= startIndex) {
			return null;
		}

		numberString = messageSubString.substring(startIndex+1, endIndex);

		numberString = numberString.trim();
		Log.w(TAG,"validation code extracted");
		return numberString;
	}
}
