package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.eds.digitallocker.bsca.model.ShareHistory;

import java.util.List;

/**
 * Shows share-history entries as rows built by the layout given to the constructor. Each row's
 * base view comes from the array adapter, and its icon, time, description, recipients, method icon
 * and overlay are then filled in through DigitalLockerFormatter. byMe is kept from construction
 * and passed to the recipient formatting.
 */
public class RecentShareHistoryAdapter extends ArrayAdapter<ShareHistory> {
	private Context mContext;
	private boolean mByMe;

	public RecentShareHistoryAdapter(Context context, int layoutResourceId, int textViewResourceId, List<ShareHistory> items, boolean byMe) {
		super(context, layoutResourceId, textViewResourceId, items);
		mContext = context;
		mByMe = byMe;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareHistory shareHistory = getItem(position);
		View row;
		// The base adapter inflates or recycles the row and sets the text-view resource to the
		// item's string. The fields below then overwrite the row's views.
		row = super.getView(position, convertView, parent);
		row = getShareHistoryItemView(shareHistory, row, mByMe);
		
		return row;
	}
	
	private View getShareHistoryItemView(ShareHistory shareHistory, View view, boolean byMe) {
		Resources res = mContext.getResources();
		
		// set the event icon
		ImageView ivIcon = (ImageView) view.findViewById(R.id.sharedEventIcon);
		// The application context is cast to DigitalLockerApplication, so the adapter must run
		// inside that application.
		DigitalLockerFormatter.setMostRecentItemThumbnail(res, ivIcon, shareHistory, (DigitalLockerApplication) mContext.getApplicationContext());
		
		// format the timestamp
		TextView tvTimestamp = (TextView) view.findViewById(R.id.timestamp);
		String timestamp = DigitalLockerFormatter.formatTime(mContext.getResources(), shareHistory.getShareTime());
		tvTimestamp.setText(timestamp);
		
		// set the description for this item - what was pushed, updated, etc.
		TextView tvDescription = (TextView) view.findViewById(R.id.sharedEventContents);
		String descr = DigitalLockerFormatter.formatRecentShareHistory(res, shareHistory);
		tvDescription.setText(descr);
		
		// set the "sent to" contact info - name, phone, email
		TextView tvRecipients = (TextView) view.findViewById(R.id.recipients);
		// byMe is passed through so the formatter can tell shares sent by the user from shares
		// received.
		String recipients = DigitalLockerFormatter.formatContacts(res, shareHistory, byMe);
		tvRecipients.setText(recipients);
		
		// set the icon for the recp type - email/mms/push
		ImageView ivMethodIcon = (ImageView) view.findViewById(R.id.sharedByMethodIcon);
		ivMethodIcon.setImageResource(DigitalLockerFormatter.getRecipientTypeIcon(shareHistory.getRecipientType()));
		
		// set the overlay for the item - audio, video will have play overlays, etc.
		ImageView ivOverlay = (ImageView) view.findViewById(R.id.imageOverlay);
		DigitalLockerFormatter.setShareHistoryOverlay(res, ivOverlay, shareHistory);
		
		return view;
	}
}
