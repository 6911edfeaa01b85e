/*
 * Builds the account menu list: a sign-out row at the top, one row per pair of entries from two
 * string-array resources, and a final bottom row. getCount and getView share the same layout,
 * where position 0 is the top row, positions 1 to mMenuItems.length map to mMenuItems[position -
 * 1], and mBottomRowIndex is the last position. Recycled row views are told apart by their tag:
 * the bottom row carries the BOTTOM_ROW string, while every other row carries an
 * AccountMenuItemViewHolder.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.Usage;

public class AccountMenuAdapter extends BaseAdapter
{
	private static final String TAG = "DigitalLocker.AccountMenuAdapter";
	private static final String FIRST_ROW = "FirstRow";
	private static final String BOTTOM_ROW = "BottomRow";

	/**
	 * List position of the first menu item, which is mMenuItems[0]. getView shows the exclamation
	 * icon on this row when usage is high.
	 */
	private static final int BILLING_ROW = 1;
	
	private AccountMenuItem[] mMenuItems;
	/**
	 * Always mMenuItems.length + 1, the last position reported by getCount. For example, with 4
	 * menu items the bottom row is position 5.
	 */
	private int mBottomRowIndex;
	private final LayoutInflater mInflater;
	protected DigitalLockerApplication mApplication;
	/**
	 * May be null. getView then never shows the billing warning.
	 */
	private Usage usage;

	private class AccountMenuItem
	{
		protected String text1;
		protected String text2;
	}
	
	public AccountMenuAdapter(Context context, Usage usage) 
	{
		// Kept so getView can test usage each time the billing row is drawn.
		this.usage = usage;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mApplication = (DigitalLockerApplication) context.getApplicationContext();
		String[] menuItemListText1 = context.getResources().getStringArray(R.array.accountMenuText1Array);
		String[] menuItemListText2 = context.getResources().getStringArray(R.array.accountMenuText2Array);
		
		int numItems = 0;
		
		// Uses the shorter of the two arrays, so extra entries in the longer array are ignored and
		// every item gets both a first and a second line.
		if (menuItemListText1.length > menuItemListText2.length) numItems = menuItemListText2.length;
		else numItems = menuItemListText1.length;
		
		mBottomRowIndex = numItems + 1;
		mMenuItems = new AccountMenuItem[numItems];
		
		for (int i = 0; i < mMenuItems.length; i++)
		{
			AccountMenuItem item = new AccountMenuItem();
			
			item.text1 = menuItemListText1[i];
			item.text2 = menuItemListText2[i];
			
			mMenuItems[i] = item;
		}
	}

	@Override
	public int getCount()
	{
		// The count is the number of menu items plus top and bottom rows
		return mMenuItems.length + 2;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than a menu item, so callers can identify a row only
		// by its index.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View myView;
		AccountMenuItemViewHolder holder;
		
		if (position == 0)
		{
	        // A recycled bottom row has a different layout and no holder, so a fresh top-row view
	        // is inflated for it.
	        if (convertView == null || convertView.getTag().equals(BOTTOM_ROW))
	        {
	           myView = mInflater.inflate(R.layout.account_top_item, parent, false);
	
	           holder = new AccountMenuItemViewHolder();
	           holder.textView1 = (TextView) myView.findViewById(R.id.firstLine);
	           holder.textView2 = (TextView) myView.findViewById(R.id.secondLine);
	        } 
	        else
	        {
	            myView = convertView;
	            holder = (AccountMenuItemViewHolder) myView.getTag();
	        }		
	        
	        myView.findViewById(R.id.container).setBackgroundDrawable(myView.getResources().getDrawable(R.drawable.white_top_list_cell));
	        
			holder.textView1.setText("Sign Out");
			// The second line of the top row shows the signed-in user ID from the application
			// object, not a value from the resource arrays.
			holder.textView2.setText(mApplication.getUserID());
			holder.textView2.setVisibility(View.VISIBLE);
		
	        myView.setTag(holder);
		}
		else if (position == mBottomRowIndex)
		{
			if (convertView != null && convertView.getTag().equals(BOTTOM_ROW))
			{
				myView = convertView;
			}
			else
			{
				myView = mInflater.inflate(R.layout.account_tab_bottom_list_item, parent, false);
			}

			// This string tag marks the view as a bottom row so the other branches will not treat
			// it as holding a view holder.
			myView.setTag(BOTTOM_ROW);
		}
		else
		{
			// Shifted by one because position 0 is the top row. For example, position 3 shows
			// mMenuItems[2].
			AccountMenuItem menuItem = mMenuItems[position - 1];
			
	        if (convertView != null && !convertView.getTag().equals(BOTTOM_ROW))
	        {
	            myView = convertView;
	            holder = (AccountMenuItemViewHolder) myView.getTag();
	        } 
	        else
	        {
	           myView = mInflater.inflate(R.layout.account_tab_list_item, parent, false);

	           holder = new AccountMenuItemViewHolder();
	           holder.textView1 = (TextView) myView.findViewById(R.id.firstLine);
	           holder.textView2 = (TextView) myView.findViewById(R.id.secondLine);
	        }

	        myView.findViewById(R.id.container).setBackgroundDrawable(myView.getResources().getDrawable(R.drawable.white_middle_list_cell));

			holder.menuItem = menuItem;

			holder.textView1.setText(menuItem.text1);
			holder.textView2.setText(menuItem.text2);
			
			// Hides the second line when its text is blank or only whitespace, so a single-line
			// item takes no space for it.
			if (menuItem.text2.trim().length() == 0)
			{
				holder.textView2.setVisibility(View.GONE);
			}
			else
			{
				holder.textView2.setVisibility(View.VISIBLE);
			}
	
			ImageView exclamationPoint = (ImageView) myView.findViewById(R.id.exclamationPoint);
			
			// Only layouts that contain this icon are affected.
			if (exclamationPoint != null)
			{
				// The icon appears only on the first menu row, only when usage is present, and
				// only when usagePercentageExceeded reports that 80 was passed.
				if (position == BILLING_ROW && usage != null && (usage.usagePercentageExceeded(80)))
				{
					exclamationPoint.setVisibility(View.VISIBLE);
				}
				else
				{
					exclamationPoint.setVisibility(View.GONE);
				}
			}
	
	        myView.setTag(holder);
		}
		
		return myView;
	}

	private class AccountMenuItemViewHolder 
	{
		protected AccountMenuItem menuItem;
		protected TextView textView1;
		protected TextView textView2;
	}
}
