package com.att.android.digitallocker.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.billing.BillingConfirmationActivity;
import com.att.android.digitallocker.activities.billing.PaymentMethodsActivity;
import com.att.android.digitallocker.model.CachingProfileLoader;
import com.att.eds.digitallocker.bsca.model.Offer;
import com.att.eds.digitallocker.bsca.model.Subscription;

import java.util.ArrayList;
import java.util.List;

public class OffersAdapter extends BaseAdapter {
	
	private static final String TAG = "DigitalLocker.OffersAdapter";
	private static final int OFFERS_FIRST_ROW = 0;
	private static final String PAID_PLAN_COST = "$<b>%1$s</b>\n monthly";
	private static final String FREE_PLAN_COST = "<b>Free</b>";
	private static final CharSequence FREE_PLAN = "Free"; 
	/**
	 * 1024 * 1024 * 1024 = 1073741824 bytes.
	 */
	private static final long BYTES_IN_GIGABYTE = 1024L * 1024L * 1024L;
	private static final String FIVE_GB_ROW_ID = "DLBASE";
	private static interface OffersItem {
		View populateViewInfo(ViewGroup parent);
	}
	
	private List<OffersItem> menuItems = new ArrayList<OffersItem>();
	private LayoutInflater mInflater;
	private Resources res;
	private Context activityContext;
	private Intent nextActivity;
	private View selectedRow;
	private String currentStorage;
	private String currentQuota;
	
	public OffersAdapter(Context context, CachingProfileLoader.CustomerProfile customerProfile) {
		mInflater = (LayoutInflater) context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		res = context.getResources();
		activityContext = context;
		Subscription subscription = customerProfile.getSubscription();
		// A missing storage value counts as "0", so no offer is filtered out and the notice row
		// would show 0.0.
		currentStorage = subscription.getCurrentStorage()!=null?subscription.getCurrentStorage():"0";
		currentQuota = getCurrentQuota(subscription);
		List<Offer> offers = customerProfile.getOffers();
		populateAvailableOffers(offers);
		
		int offersSize = getCount();
		// If any offer was dropped by the storage filter, a notice row is inserted at index 0.
		// Every offer row then sits one position lower than its index in the offers list.
		if(offersSize != offers.size()) {
			//at least one offer wasn't eligible
			menuItems.add(OFFERS_FIRST_ROW, new UnavailableOffersItem());
		}
		
		Log.d(TAG, "log message");
		
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position itself, not the row's item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		OffersItem oItem = menuItems.get(position);		
		return oItem.populateViewInfo(parent);
	}
	
	private void populateAvailableOffers(List<Offer> offers) {
		for(Offer offer : offers) {
			double offerSize = Double.parseDouble(offer.getQuota());
			double storage = Double.parseDouble(currentStorage);
			// An offer is kept only when its quota in bytes is at least the storage already in
			// use; an equal quota is kept. A quota or storage that is not numeric makes
			// parseDouble throw, which aborts the whole constructor.
			if(storage <= offerSize) {
				menuItems.add(new AvailableOffersItem(offer));
			}
		}
	}
	
	private String getCurrentQuota(Subscription subscription) {
		Offer offer = subscription.getOfferDetails();
		// A missing offer or quota gives "0". Then no row is marked as the current plan unless
		// some offer's quota string is exactly "0".
		return offer!=null? (offer.getQuota()!=null? offer.getQuota() : "0") : "0";
	}
	
	/*
	 * Method called when the cost is clicked or radio button checked
	 * 
	 */
	private void setSelectedRow(View v){
		
		//Check if we already have a visible selected item
		OffersMenuItemViewHolder vh = (OffersMenuItemViewHolder)v.getTag();
		
		//if we haven't selected something yet, or we have a different row selected
		if(vh != null && selectedRow != null) {
			OffersMenuItemViewHolder selectedHolder = (OffersMenuItemViewHolder)selectedRow.getTag();
			if(selectedHolder.offer.getOfferId() != vh.offer.getOfferId()) {
				//First de-select the previous selection
				selectedRow.findViewById(R.id.offers_container).setBackgroundResource(R.drawable.white_middle_list_cell);
				selectedRow.findViewById(R.id.offers_container_1).setBackgroundResource(R.drawable.white_middle_list_cell);
				((RadioButton)selectedRow.findViewById(R.id.offers_cost)).setChecked(false);
				//then set the new selection
				selectedRow = v;
			}
		} else {
			selectedRow = v;
		}
		
		//now highlight the current selection
		v.findViewById(R.id.offers_container).setBackgroundResource(R.drawable.transparent_blue);
		v.findViewById(R.id.offers_container_1).setBackgroundResource(R.drawable.transparent_blue);
		((RadioButton)v.findViewById(R.id.offers_cost)).setChecked(true);
		
		//Need to check if continue button can be enabled		
		enableDisableContinueButton(v);
		
	}
	
	private void enableDisableContinueButton(View currentRow) {
		TextView costTextView = (TextView)currentRow.findViewById(R.id.offers_cost);
		CharSequence selectedCost = costTextView.getText();
		
		//Need to determine if this routine was started from a View or Activity(onCreate)
		Button continueButton = null;
		ViewParent parent = currentRow.getParent();
		if(parent != null && parent instanceof ListView) {
			continueButton = (Button)((View)parent).findViewById(R.id.continue_button);
			
			//if they are on the default 5 GB row and it is their existing plan
			if(currentRow.findViewById(R.id.offers_current_plan).getVisibility() == View.VISIBLE &&
					FIVE_GB_ROW_ID.equals(((OffersMenuItemViewHolder)currentRow.getTag()).offer.getOfferId())) {
				continueButton.setEnabled(false);
			} else {
				continueButton.setEnabled(true);
				setNextActivity(selectedCost);
			}
			
		}
		
	}
	
	private void setNextActivity(CharSequence selectedCost) {
		String selectedPrice = "";
		if(selectedCost != null) {
			selectedPrice = selectedCost.toString();
		}

		// toString() drops the bold span that Html.fromHtml added, so the free row's text compares
		// equal to "Free". Every other price goes to payment methods.
		if(FREE_PLAN.equals(selectedPrice)) {

			nextActivity = new Intent(activityContext.getApplicationContext(),BillingConfirmationActivity.class);
		} else {
			nextActivity = new Intent(activityContext.getApplicationContext(), PaymentMethodsActivity.class);
		}
		// activityContext must be an Activity, or this cast throws. selectedRow has already been
		// set by setSelectedRow before this runs.
		nextActivity.putExtras(((Activity) activityContext).getIntent());
		OffersMenuItemViewHolder viewHolder = (OffersMenuItemViewHolder) selectedRow.getTag();
		nextActivity.putExtra("selectedOfferId",viewHolder.offer.getOfferId());
	}
	
	public Intent getNextActivity(){
		return nextActivity;
	}
		
	/*
	 * ViewHolder to keep track of items in a row
	 */
	private static class OffersMenuItemViewHolder {
		private TextView sizeView;
		private TextView gbView;
		private TextView approximationView;
		private RadioButton costView;
		private Offer offer;
	}
	
	/*
	 *  OffersItem used when some offers are not available for the current storage. 
	 *  Displayed on first row.
	 */
	private class UnavailableOffersItem implements OffersItem {

		
		@Override
		public View populateViewInfo(ViewGroup parent) {
			View view = mInflater.inflate(R.layout.offers_unavail_row, parent, false);
			
			//set the text to the message passed
			String storage = Double.toString((Double.parseDouble(currentStorage) / BYTES_IN_GIGABYTE));
			String quota = Double.toString((Double.parseDouble(currentQuota) / BYTES_IN_GIGABYTE));
			
			TextView unavailView = (TextView)view.findViewById(R.id.offer_unavail_view);
			unavailView.setText(String.format(res.getString(R.string.offer_unavailable),storage,quota + " GB"));
			
			return view;
		}

	}

	private class AvailableOffersItem implements OffersItem {

		private CharSequence storageCost;
		private Offer offer;
		
		public AvailableOffersItem(Offer offer) {
			this.offer = offer;
			// Only the literal price "0.0" counts as free. "0" or "0.00" would be formatted as a
			// monthly paid plan.
			this.storageCost = offer.getPrice().equals("0.0") ? FREE_PLAN_COST : String.format(PAID_PLAN_COST,offer.getPrice());
		}
		
		public View populateViewInfo(ViewGroup parent) {
			View view = mInflater.inflate(R.layout.offers_row, parent, false);
			//Create listeners on the view
			createListeners(view);
			
			// Create ViewHolders to cache the basic view items
			createViewHolder(view);
			
			//If this row is the customers existing plan, show the icon and make this row the currently selected row
			if(offer.getQuota().equals(currentQuota)) {
				TextView currentPlan = (TextView)view.findViewById(R.id.offers_current_plan);
				currentPlan.setVisibility(View.VISIBLE);
				// This runs while the row is being inflated, before the ListView attaches it, so
				// getParent() is null. The continue button and nextActivity are left alone here.
				// createViewHolder must run first, because setSelectedRow reads the holder from
				// the tag.
				setSelectedRow(view);
			}
			
			return view;
		}
		
		private void createListeners(View view) {
			//Set a listener on the main view incase the cost isn't directly selected
			view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setSelectedRow(v);
                }
            });
			
			//Set a listener on the cost radio button for selection
			RadioButton rb = (RadioButton)view.findViewById(R.id.offers_cost);
			rb.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					//The row view is three levels above the radio button
					View currRow = (View) view.getParent().getParent().getParent();
					setSelectedRow(currRow);
				}
			});
			
		}
		
		/*
		 * Created a viewholder object to cache view elements for performance
		 */
		private void createViewHolder(View view) {
			OffersMenuItemViewHolder viewHolder = new OffersMenuItemViewHolder();

			//Get the data values setup
			long storageSize = Math.round(Double.parseDouble(offer.getQuota()) / BYTES_IN_GIGABYTE);
			
			viewHolder.sizeView = (TextView)view.findViewById(R.id.offers_size);
			viewHolder.sizeView.setText(Long.toString(storageSize));
			
			viewHolder.gbView = (TextView)view.findViewById(R.id.offers_gb_label);
			viewHolder.gbView.setText("GB");
			
			viewHolder.approximationView = (TextView)view.findViewById(R.id.offers_approximation);
			viewHolder.approximationView.setText(offer.getOfferDescription());
			
			viewHolder.costView = (RadioButton)view.findViewById(R.id.offers_cost);
			// This cast holds because the constructor always assigns a String.
			viewHolder.costView.setText(Html.fromHtml((String)this.storageCost));
			
			//Store the offer so I can get the offer ID if row chosen
			viewHolder.offer = this.offer;
			//Set the viewholder on the row view
			view.setTag(viewHolder);
		}
	}
}
