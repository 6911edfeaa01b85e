/*
 * Displays a list of blocked contacts, where each row shows an e-mail address and an unblock
 * button. Rows come from ArrayAdapter's own inflation of the given resource, and a ViewHolder
 * cached in the row's tag holds the address view and the button. A single click listener, supplied
 * through setUnblockButtonOnClickListener, is shared by all buttons; it finds the right Contact
 * through the button's tag.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.model.Contact;

import java.util.List;

public class BlockedSendersListAdapter extends ArrayAdapter<Contact>
{
	private static final String TAG = "DigitalLocker.BlockedSendersListAdapter";
	
	private View.OnClickListener mUnblockButtonListener;
	
	public BlockedSendersListAdapter(Context context, int resource, int textViewResourceId, List<Contact> objects) 
	{
		super(context, resource, textViewResourceId, objects);
	}
	
	/**
	 * Construct and return the specified view.
	 * Note the use of the ViewHolder design pattern
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base class inflates or reuses the row and fills the view with textViewResourceId.
		// The code below then adjusts the result.
		View currentRowView = super.getView(position, convertView, parent);

		// The first row gets the rounded top background, the last row gets the bottom background,
		// and all others get the middle one. With one contact, position 0 takes the top branch.
		if (position == 0)
		{
			currentRowView.setBackgroundDrawable(currentRowView.getResources().getDrawable(R.drawable.white_top_list_cell));
		}
		else if (position == getCount() - 1)
		{
			currentRowView.setBackgroundDrawable(currentRowView.getResources().getDrawable(R.drawable.white_bottom_list_cell));
		}
		else
		{
			currentRowView.setBackgroundDrawable(currentRowView.getResources().getDrawable(R.drawable.white_middle_list_cell));
		}

		ViewHolder holder = (ViewHolder)currentRowView.getTag();
		
		// Rows that were just inflated have no holder yet, so the child lookups are done only once
		// per row view.
		if (holder == null)
		{
			holder = new ViewHolder(currentRowView);
			currentRowView.setTag(holder);
		}
		
		Contact currentContact = getItem(position);

		holder.emailAddress.setText(currentContact.getEmailAddress());
		// The button's tag points to this row's Contact, so the shared listener can tell which
		// sender to unblock.
		holder.unblockButton.setTag(currentContact);
		// Rows drawn before a listener is set get a null listener until they are drawn again.
		holder.unblockButton.setOnClickListener(mUnblockButtonListener);
		
		return currentRowView;
	}

	public void setUnblockButtonOnClickListener(View.OnClickListener unblockButtonListener) 
	{
		// Affects only rows bound after this call.
		mUnblockButtonListener = unblockButtonListener;
	}

	/**
	 * View Holder for low-level View recycling
	 */
	class ViewHolder
	{
		/** The blocked sender's e-mail address */
		TextView emailAddress = null;
		
		/**
		 * Its tag is replaced with the current Contact every time the row is bound.
		 */
		Button unblockButton = null;

		ViewHolder(View row)
		{
			this.emailAddress = (TextView) row.findViewById(R.id.blockedSenderItem);
			this.unblockButton = (Button) row.findViewById(R.id.unblockButton);
		}
	}
}
