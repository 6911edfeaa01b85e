/*
 * Lists billing instruments as selectable payment rows, one of which is marked as currently
 * billed. The constructor copies the given list and calls adjustList. That method picks a default
 * selection when nothing is billed yet: the primary wireless number first, then the device number.
 * It also pads the list with a placeholder wireless row at the top and a placeholder card row at
 * the end when either kind is absent. getView binds each row from its instrument and reports the
 * billed row to the listener, and a row click moves the billed flag and redraws all rows.
 * isLaunchWebApp exposes a flag that card rows and the checkbox set, for the caller to read.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.utils.TelephoneUtil;
import com.att.eds.digitallocker.bsca.model.BillingInstrument;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private List<BillingInstrument>  mBillingInstrumentsList ;
	private Context mContext;
	/**
	 * Loaded from the payment_method_notes array resource; the constants below are the indexes
	 * this adapter reads from it.
	 */
	private String[] mPpaymentMethodsNotes;

	/**
	 * Shared by all rows, so it holds whatever the last bound card row or the last checkbox click
	 * wrote.
	 */
	private boolean isLaunchWebApp = false;
	/**
	 * Set by adjustList from the caller's instruments before padding, so a placeholder wireless
	 * row does not count.
	 */
	private boolean isCTNExist = false;
	private static final int FIRST_ROW = 0;
	
	// indexes into the payment method notes array
	private static final int PAYMENT_METHOD_DEFAULT_CTN_NOTE 				= 1;
	private static final int PAYMENT_METHOD_CURRENT_DEVICE_NOTE 			= 2;
	private static final int PAYMENT_METHOD_PROFILE_NUMBER_NOTE 			= 3;
	private static final int PAYMENT_METHOD_DEFAULT_CREDIT_CARD_NOTE 		= 4;
	private static final int PAYMENT_METHOD_CREDIT_CARD_NOTE 				= 5;
	private static final int PAYMENT_METHOD_CTN_SNIFFING_FAILED_NOTE 		= 6;

	private OnPaymentSelectionListner mOnPaymentSelectionListner = null;
	/**
	 * Stays -1 until the first row click.
	 */
	private int mLastSelectPos = -1;
	
	/**
	 * position is rewritten on every bind, so a recycled row's click listener reads the position
	 * the row shows now.
	 */
	public static class ViewHolder {
		int position;
		TextView currentBillingMethodDetailTextView;
		TextView currentBillingMethodNoteTextView;
		CheckBox useAnotherCreditCardCheckBox;
		TextView useAnotherCreditCardTextView;
		RadioButton currentBillingMethodRadioButton;
		ImageView billingNotificationIcon;
		String instrumentType;
	}

	/**
	 * Called with the billed row's position both while rows are bound and on a click, so one
	 * redraw can call it more than once.
	 */
	public interface OnPaymentSelectionListner {

		public void updateSelection(int pos);
	}

	public PaymentMethodAdapter(Context aContext, List<BillingInstrument> billingInstrument, OnPaymentSelectionListner aOnPaymentSelectionListner) {

		// The list is copied so padding does not change the caller's list; the instrument objects
		// are shared, so billed-flag changes reach the caller's objects.
		this.mBillingInstrumentsList =  new ArrayList<BillingInstrument>(billingInstrument);
		
		// Runs before the inflater and notes are set; adjustList reads only the list.
		adjustList();
		
		mInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = aContext;
		mOnPaymentSelectionListner = aOnPaymentSelectionListner;
		mPpaymentMethodsNotes = aContext.getResources().getStringArray(R.array.payment_method_notes);
	}

	
	
	/**
	 * Returns the padded list, including any placeholder rows.
	 */
	public List<BillingInstrument> getBillingInstrumentsList() {
		return mBillingInstrumentsList;
	}



	@Override
	public int getCount() {
		return mBillingInstrumentsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the instrument.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates a row only when there is none to recycle; otherwise it reuses the holder stored
		// in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.payment_method_list_item, parent, false);
			holder = new ViewHolder();
			holder.currentBillingMethodDetailTextView = (TextView) convertView.findViewById(R.id.billing_method_detail);
			holder.useAnotherCreditCardCheckBox = (CheckBox) convertView.findViewById(R.id.use_another_credit_card_check);
			holder.useAnotherCreditCardTextView = (TextView) convertView.findViewById(R.id.use_another_credit_card);
			holder.currentBillingMethodNoteTextView = (TextView) convertView.findViewById(R.id.billing_method_note);
			holder.currentBillingMethodRadioButton = (RadioButton) convertView.findViewById(R.id.Current_biling_method);
			holder.billingNotificationIcon = (ImageView) convertView.findViewById(R.id.billing_notification_icon);
			
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.position = position;
		}

		final BillingInstrument billingInstrument = mBillingInstrumentsList.get(position);
		
		// Reset on each bind because a recycled view may still show the icon from an earlier row.
		holder.billingNotificationIcon.setVisibility(View.GONE);
		if (billingInstrument.getPaymentMethod() != null && billingInstrument.getPaymentMethod().equals("ctn")) {

			
			if (billingInstrument.getCtn() != null) {
				
				holder.currentBillingMethodDetailTextView.setText("Wireless Bill (" + TelephoneUtil.formatTelephoneNumber(billingInstrument.getCtn()) + ")");
	
		        Spannable spans = (Spannable) holder.currentBillingMethodDetailTextView.getText();
		        // Index 13 is the end of "Wireless Bill", so only " (number)" is colored; for
		        // example, with "Wireless Bill (555)" the span covers " (555)".
		        spans.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.drawable.att_blue)), 13, holder.currentBillingMethodDetailTextView.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	
			} else {
				holder.currentBillingMethodDetailTextView.setText("Wireless Bill");
			}
			
			// The instrument type picks the note; an unknown or null type falls to the last
			// branch, which disables the row.
			if (billingInstrument.getInstrumentType() != null && billingInstrument.getInstrumentType().equals("CURRENT-BILLED")) {
				holder.currentBillingMethodNoteTextView.setText(mPpaymentMethodsNotes[PAYMENT_METHOD_DEFAULT_CTN_NOTE]);
			} else if (billingInstrument.getInstrumentType() != null && billingInstrument.getInstrumentType().equals("NEW-WIRELESSNUMBER")) {
				holder.currentBillingMethodNoteTextView.setText(mPpaymentMethodsNotes[PAYMENT_METHOD_CURRENT_DEVICE_NOTE]);
			} else if (billingInstrument.getInstrumentType() != null && billingInstrument.getInstrumentType().equals("PRIMARY-MAINCTN")) {
				holder.currentBillingMethodNoteTextView.setText(mPpaymentMethodsNotes[PAYMENT_METHOD_PROFILE_NUMBER_NOTE]);
			} else {
				holder.currentBillingMethodNoteTextView.setText(mPpaymentMethodsNotes[PAYMENT_METHOD_CTN_SNIFFING_FAILED_NOTE]);
				holder.billingNotificationIcon.setVisibility(View.VISIBLE);
				holder.currentBillingMethodRadioButton.setEnabled(false);
				convertView.setEnabled(false);
			}

			holder.instrumentType = "ctn";
			holder.useAnotherCreditCardCheckBox.setVisibility(View.GONE);
			holder.useAnotherCreditCardTextView.setVisibility(View.GONE);

		} else if (billingInstrument.getPaymentMethod().equals("card")) {

			if (billingInstrument.getProfileName() != null) {
				holder.currentBillingMethodDetailTextView.setText("Credit Card (" + billingInstrument.getProfileName() + ")");
				holder.useAnotherCreditCardCheckBox.setVisibility(View.VISIBLE);
				holder.useAnotherCreditCardTextView.setVisibility(View.VISIBLE);
				holder.useAnotherCreditCardCheckBox.setChecked(false);
				// A card row with a profile name clears the shared launch flag each time it is
				// bound.
				isLaunchWebApp = false;
				holder.currentBillingMethodNoteTextView.setText(mPpaymentMethodsNotes[PAYMENT_METHOD_CREDIT_CARD_NOTE]);
				
				// The "use another card" checkbox is enabled only on the card row that is
				// currently billed.
				if(!billingInstrument.isCurrentlyBilled()){
					holder.useAnotherCreditCardCheckBox.setEnabled(false);
				} else {
					holder.useAnotherCreditCardCheckBox.setEnabled(true);
				}

		        Spannable spans = (Spannable) holder.currentBillingMethodDetailTextView.getText();
		        // Index 11 is the end of "Credit Card", so the span colors " (profile name)".
		        spans.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.drawable.att_blue)), 11, holder.currentBillingMethodDetailTextView.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				holder.currentBillingMethodDetailTextView.setText("Credit Card");
				holder.currentBillingMethodNoteTextView.setText(mPpaymentMethodsNotes[PAYMENT_METHOD_DEFAULT_CREDIT_CARD_NOTE]);

				holder.useAnotherCreditCardCheckBox.setVisibility(View.GONE);
				holder.useAnotherCreditCardTextView.setVisibility(View.GONE);

				// A card row without a profile name sets the launch flag. If the caller's list had
				// no wireless row, this row also becomes billed, so the block below highlights it.
				isLaunchWebApp = true;
				if(!isCTNExist){
					billingInstrument.setCurrentlyBilled(true);
				}

			}
			holder.instrumentType = "card";
		}
		
		// The billed row is highlighted, checked and reported to the listener.
		if(billingInstrument.isCurrentlyBilled()) {
			convertView.findViewById(R.id.payment_container).setBackgroundResource(R.drawable.transparent_blue);
			if (mOnPaymentSelectionListner != null) {
				mOnPaymentSelectionListner.updateSelection(holder.position);
			}
			holder.currentBillingMethodRadioButton.setChecked(true);
		}else {
			// The placeholder wireless row, the one with a null number, gets a gray background
			// instead of white.
			if (billingInstrument.getPaymentMethod().equals("ctn") && billingInstrument.getCtn() == null) {
				convertView.findViewById(R.id.payment_container).setBackgroundResource(R.drawable.gray_divider);
			}else {
				convertView.findViewById(R.id.payment_container).setBackgroundResource(R.drawable.white_middle_list_cell);
			}
			holder.currentBillingMethodRadioButton.setChecked(false);
		}
		

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the position from the tag because this view may have been recycled for
				// another position since the listener was attached.
				ViewHolder holder = (ViewHolder) v.getTag();
				int curPos = holder.position;

				// All flags are cleared first, so exactly one instrument is billed after the
				// click.
				for (int i = 0;i < mBillingInstrumentsList.size();i++) {
					mBillingInstrumentsList.get(i).setCurrentlyBilled(false);
				}
							
				mBillingInstrumentsList.get(curPos).setCurrentlyBilled(true);
				
				if (mOnPaymentSelectionListner != null) {
					mOnPaymentSelectionListner.updateSelection(curPos);
				}
                // Rebinding every row refreshes the highlights, and getView reports the billed row
                // to the listener again.
                notifyDataSetChanged();
				mLastSelectPos = curPos;
			}
		});
		
		// The shared launch flag follows the checkbox state on each click.
		holder.useAnotherCreditCardCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					isLaunchWebApp = true;
				} else {
					isLaunchWebApp = false;
				}
			}
		});

		return convertView;
	}

	public boolean isLaunchWebApp() {
		return isLaunchWebApp;
	}

	public void setLaunchWebApp(boolean isLaunchWebApp) {
		this.isLaunchWebApp = isLaunchWebApp;
	}
	
	/**
	 * Calling it again adds no second placeholder, because the padded rows already count as
	 * present.
	 */
	public void adjustList() {
		
		boolean isCreditCardExist = false;
		isCTNExist = false;
		
		for (BillingInstrument billingInstrument : mBillingInstrumentsList) {
			if (billingInstrument.getPaymentMethod().equals("ctn")) {
				isCTNExist = true;
			}
			if (billingInstrument.getPaymentMethod().equals("card")) {
				isCreditCardExist = true;
			}
		}

		// For example, with no billed instrument and a "NEW-WIRELESSNUMBER" wireless row but no
		// "PRIMARY-MAINCTN" row, the device number becomes billed.
		if(!isCurrentlyBilled() ){
			if(!selectPrimaryCTN()){
				selectDeviceCTN();
			}
		}
		// The placeholder has a null number, which getView shows as plain "Wireless Bill" on a
		// gray background.
		if (!isCTNExist) {
			BillingInstrument billingInstrument = new BillingInstrument();
			billingInstrument.setPaymentMethod("ctn");
			billingInstrument.setCtn(null);
			mBillingInstrumentsList.add(FIRST_ROW, billingInstrument);
		}

		if (!isCreditCardExist) {
			BillingInstrument billingInstrument = new BillingInstrument();
			billingInstrument.setPaymentMethod("card");
			billingInstrument.setProfileName(null);
			mBillingInstrumentsList.add(mBillingInstrumentsList.size(), billingInstrument);
		}
	}
	
	/**
	 * Returns true as soon as one instrument is billed, and false for an empty list or when none
	 * is billed.
	 */
	private boolean isCurrentlyBilled() {
		boolean result = true;
		for(BillingInstrument billingInstrument : mBillingInstrumentsList){
			if(billingInstrument.isCurrentlyBilled()){
				return result; 
			}
		}
		
		return !result;
	}
	
	/**
	 * Marks the first primary wireless instrument as billed and returns true; returns false when
	 * there is none.
	 */
	private boolean selectPrimaryCTN(){
		boolean result = true;
		for(BillingInstrument billingInstrument : mBillingInstrumentsList){
			if(billingInstrument.getPaymentMethod().equals("ctn")
				&& "PRIMARY-MAINCTN".equals(billingInstrument.getInstrumentType())){
				billingInstrument.setCurrentlyBilled(true);
				return result;
			}
		}
		return !result;
	}
	
	/**
	 * Only the first device-number wireless instrument is marked.
	 */
	private void selectDeviceCTN(){
		for(BillingInstrument billingInstrument : mBillingInstrumentsList){
			if(billingInstrument.getPaymentMethod().equals("ctn")
				&& "NEW-WIRELESSNUMBER".equals(billingInstrument.getInstrumentType())){
				billingInstrument.setCurrentlyBilled(true);
				break;
			}
		}
	}


}
