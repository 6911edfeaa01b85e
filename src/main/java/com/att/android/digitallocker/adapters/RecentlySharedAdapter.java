/*
 * Feeds a list with one flat sequence of rows: the recent uploads gallery view, then a header, the
 * shares received, and a footer, then a header, the shares sent, and a footer. getItemViewType
 * works out which of the seven row kinds a flat position is from the sizes of the two lists, and
 * getItem, getItemGroupPosition and getView all branch on that kind. The two setters copy the
 * caller's lists into lists the adapter owns and call notifyDataSetChanged, so the list re-reads
 * the count and the layout of positions. Share rows for both groups are filled by one shared
 * method that differs only in how contacts are formatted.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.eds.digitallocker.bsca.model.ShareHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recent uploads gallery followed by the shares to and from the device owner,
 * each group with its own header and footer.
 */
public class RecentlySharedAdapter extends BaseAdapter {
	/**
	 * Row kinds returned by getItemViewType; they run from 0 to 6 so each fits within the seven
	 * types reported by getViewTypeCount, as the list view's view recycling requires.
	 */
	public static final int RECENT_UPLOADS = 0;
	public static final int TO_ME_HEADER = 1;
	public static final int TO_ME_ITEM = 2;
	public static final int TO_ME_FOOTER = 3;
	public static final int FROM_ME_HEADER = 4;
	public static final int FROM_ME_ITEM = 5;
	public static final int FROM_ME_FOOTER = 6;
	
	private Context mContext;
	/**
	 * Supplied by the caller and returned as-is for position 0, so the same view instance is shown
	 * rather than a new one being inflated.
	 */
	private View mRecentUploadsGallery;
	
	/**
	 * Owned by the adapter and refilled in place by the setters; the caller's lists are only
	 * copied from.
	 */
	private List<ShareHistory> mSharedToMe;
	private List<ShareHistory> mSharedFromMe;
	
	public RecentlySharedAdapter(Context context, View recentUploadsGallery) {
		this.mContext = context;
		this.mRecentUploadsGallery = recentUploadsGallery;
		mSharedToMe = new ArrayList<ShareHistory>();
		mSharedFromMe = new ArrayList<ShareHistory>();
	}
	
	/**
	 * Sets the shares that have been shared to the device owner.
	 * 
	 * @param sharedToMe The shares.
	 */
	public void setSharedToMe(List<ShareHistory> sharedToMe) {
		// A null argument leaves the group empty, and the group still shows its header and footer.
		mSharedToMe.clear();
		if (sharedToMe != null) {
			mSharedToMe.addAll(sharedToMe);
		}
		
		// Without this the list would keep the old count and could ask for positions past the end
		// of the new list.
		this.notifyDataSetChanged();
	}
	
	/**
	 * Sets the shares that have been shared by the device owner.
	 * 
	 * @param sharedByMe The shares.
	 */
	public void setSharedByMe(List<ShareHistory> sharedByMe) {
		mSharedFromMe.clear();
		if (sharedByMe != null) {
			mSharedFromMe.addAll(sharedByMe);
		}
		
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// Five fixed rows: the gallery plus a header and footer for each group. For example, 2
		// shares to me and 3 from me give 10 rows.
		return mSharedToMe.size() + mSharedFromMe.size() + 5;
	}
	
	public int getViewTypeCount() {
		return 7;
	}
	
	/**
	 * Positions follow the order gallery, to-me header, to-me items, footer, from-me header,
	 * from-me items, footer. With 2 to-me and 3 from-me shares: 0 is the gallery, 1 a header, 2-3
	 * items, 4 a footer, 5 a header, 6-8 items and 9 a footer; any position outside that yields
	 * -1.
	 */
	public int getItemViewType(int position) {
		int viewType = -1;
		if (position == 0) {
			viewType = RECENT_UPLOADS;
		} else if (position == 1) {
			viewType = TO_ME_HEADER;
		} else if (position <= 1 + mSharedToMe.size()) {
			viewType = TO_ME_ITEM;
		} else if (position == 2 + mSharedToMe.size()) {
			viewType = TO_ME_FOOTER;
		} else if(position == 3 + mSharedToMe.size()) {
			viewType = FROM_ME_HEADER;
		} else if (position < 4 + mSharedToMe.size() + mSharedFromMe.size()) {
			viewType = FROM_ME_ITEM;
		} else if (position == 4 + mSharedToMe.size() + mSharedFromMe.size()) {
			viewType = FROM_ME_FOOTER;
		}
		
		return viewType;
	}

	public Object getItem(int position) {
		// Headers, footers and the gallery have no backing data, so they return null.
		Object item = null;
		
		switch(getItemViewType(position)) {
		case TO_ME_ITEM:
			item = mSharedToMe.get(getItemGroupPosition(position));
			break;
		case FROM_ME_ITEM:
			item = mSharedFromMe.get(getItemGroupPosition(position));
			break;
		}
		
		return item;
	}
	
	/**
	 * Turns a flat position into an index within its group by subtracting the rows before the
	 * group. With 2 to-me shares, position 3 maps to 1 (3 minus the gallery and header), and
	 * position 6 maps to from-me index 0 (6 minus 2 shares and four fixed rows).
	 */
	private int getItemGroupPosition(int position) {
		int groupPosition = -1;
		
		switch(getItemViewType(position)) {
		case TO_ME_ITEM:
			groupPosition = position - 2;
			break;
		case FROM_ME_ITEM:
			groupPosition = position - mSharedToMe.size() - 4;
			break;
		}
		
		return groupPosition;
	}

	/**
	 * Ids are positions, so they shift whenever either list changes size.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		
		switch(getItemViewType(position)) {
		case RECENT_UPLOADS:
			rowView = getRecentUploadsView(convertView);
			break;
		case TO_ME_HEADER:
			rowView = getToMeHeaderView(convertView);
			break;
		case TO_ME_ITEM:
			// getItem returns a ShareHistory for both item kinds, so the cast holds here.
			rowView = getToMeItemView((ShareHistory)getItem(position), convertView);
			break;
		case TO_ME_FOOTER:
			rowView = getToMeFooterView(convertView);
			break;
		case FROM_ME_HEADER:
			rowView = getFromMeHeaderView(convertView);
			break;
		case FROM_ME_ITEM:
			rowView = getFromMeItemView((ShareHistory)getItem(position), convertView);
			break;
		case FROM_ME_FOOTER:
			rowView = getFromMeFooterView(convertView);
			break;
		}
		
		return rowView;
	}
	
	/**
	 * Gets a view for the recently uploaded gallery.
	 * 
	 * @param convertView Not used; the gallery view is always returned.
	 * @return The view.
	 */
	private View getRecentUploadsView(View convertView) {
		return mRecentUploadsGallery;
	}
	
	/**
	 * Reusing convertView works because getItemViewType gives each row kind its own type, so the
	 * list only hands back a view of the same kind.
	 */
	private View getToMeHeaderView(View convertView) {
		View currentRowView = convertView;
		if (currentRowView == null) {
			currentRowView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recent_shared_to_me_header, null);
		}
		
		return currentRowView;
	}

	private View getToMeItemView(ShareHistory shareHistory, View convertView) {
		return getShareHistoryItemView(shareHistory, convertView, false);
	}
	
	private View getToMeFooterView(View convertView) {
		View currentRowView = convertView;
		if (currentRowView == null) {
			currentRowView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recent_shared_to_me_footer, null);
		}
		
		return currentRowView;
	}

	private View getFromMeHeaderView(View convertView) {
		View currentRowView = convertView;
		if (currentRowView == null) {
			currentRowView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recent_shared_from_me_header, null);
		}
		
		return currentRowView;
	}

	private View getFromMeItemView(ShareHistory shareHistory, View convertView) {
		return getShareHistoryItemView(shareHistory, convertView, true);
	}
	
	/**
	 * Both groups inflate the same row layout, and byMe only changes how the contacts line is
	 * formatted. Every field is set on each call, so a recycled row shows no stale text or icons.
	 */
	private View getShareHistoryItemView(ShareHistory shareHistory, View convertView, boolean byMe) {
		View currentRowView = convertView;
		if (currentRowView == null) {
			currentRowView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recent_shared_from_me, null);
		}
		
		Resources res = mContext.getResources();
		
		ImageView ivIcon = (ImageView)currentRowView.findViewById(R.id.sharedEventIcon);
		// The application context must be a DigitalLockerApplication, or this cast throws a
		// ClassCastException.
		DigitalLockerFormatter.setMostRecentItemThumbnail(res, ivIcon, shareHistory, (DigitalLockerApplication)mContext.getApplicationContext());
		
		TextView tvTimestamp = (TextView)currentRowView.findViewById(R.id.timestamp);
		String timestamp = DigitalLockerFormatter.formatTime(mContext.getResources(), shareHistory.getShareTime());
		tvTimestamp.setText(timestamp);
		
		TextView tvDescription = (TextView)currentRowView.findViewById(R.id.sharedEventContents);
		String descr = DigitalLockerFormatter.formatRecentShareHistory(res, shareHistory);
		tvDescription.setText(descr);
		
		TextView tvRecipients = (TextView)currentRowView.findViewById(R.id.recipients);
		String recipients = DigitalLockerFormatter.formatContacts(res, shareHistory, byMe);
		tvRecipients.setText(recipients);
		
		ImageView ivMethodIcon = (ImageView)currentRowView.findViewById(R.id.sharedByMethodIcon);
		ivMethodIcon.setImageResource(DigitalLockerFormatter.getRecipientTypeIcon(shareHistory.getRecipientType()));
		
		ImageView ivOverlay = (ImageView)currentRowView.findViewById(R.id.imageOverlay);
		DigitalLockerFormatter.setShareHistoryOverlay(res, ivOverlay, shareHistory);
		
		return currentRowView;
	}
	
	private View getFromMeFooterView(View convertView) {
		View currentRowView = convertView;
		if (currentRowView == null) {
			currentRowView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recent_shared_from_me_footer, null);
		}
		return currentRowView;
	}
}
