/*
 * Supplies a ListView with a sectioned list of social-network rows built from two lists: accounts
 * already connected and applications that can still be connected. getCount and getItemViewType
 * together set the row layout according to which of the two lists are non-null. getItem, isEnabled
 * and getView all route through getItemViewType, so the position arithmetic in these methods must
 * stay in step. Account rows put their SNSAccount in the sign-out button's tag and use the
 * listener passed in; header, help and footer rows are plain TextViews built fresh on each call.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.eds.digitallocker.bsca.model.Recipient;
import com.att.eds.digitallocker.bsca.model.SNSAccount;
import com.att.eds.digitallocker.bsca.model.SNSApplication;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ManageSocialNetworksAdapter extends BaseAdapter 
{
    /**
     * Ordinals double as the view-type ids returned by getItemViewType, so the constants' order
     * and count must match what getViewTypeCount reports.
     */
    static public enum ItemType
    {
        ITEM_TYPE_NONE,											// 0
        ITEM_TYPE_SECTION_HEADER,								// 1
        ITEM_TYPE_HELP_TEXT,									// 2
        ITEM_TYPE_SNS_ACCOUNT,									// 3
        ITEM_TYPE_SNS_APPLICATION,								// 4
        ITEM_TYPE_FOOTER										// 5
    }
    
	/**
	 * Either list may be null, and which ones are null selects the row layout in getCount and
	 * getItemViewType.
	 */
	private List<SNSAccount> mSnsAccounts = null;
	private List<SNSApplication> mSnsApplications = null;
    private Context mContext;								// Context
    /**
     * Attached to each account row's sign-out button, whose tag holds the SNSAccount of that row.
     */
    private android.view.View.OnClickListener mOnSignOutClickListener = null;

    public ManageSocialNetworksAdapter(Context context, List<SNSAccount> snsAccounts, List<SNSApplication> snsApplications,
            final android.view.View.OnClickListener onSignOutClickListener) {
        mContext = context;
        mSnsAccounts = snsAccounts;
        mSnsApplications = snsApplications;
        mOnSignOutClickListener = onSignOutClickListener;
    }
	
	@Override
	public int getViewTypeCount() 
	{
		// Six types, one per ItemType constant, so every ordinal returned by getItemViewType stays
		// below this count as the view recycler requires.
		return ItemType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) 
	{
        // Stays NONE only when both lists are null, which is also when getCount returns zero.
        int type = ItemType.ITEM_TYPE_NONE.ordinal();
        
        // With both lists the order is header, A accounts, header, S applications, then a footer;
        // for example A=2, S=3 gives header 0, accounts 1-2, header 3, applications 4-6 and footer
        // 7.
        if ((mSnsAccounts != null) && (mSnsApplications != null))
        {
	        if (position == 0)														// Section header for connected accounts
	        {
	            type = ItemType.ITEM_TYPE_SECTION_HEADER.ordinal();
	        }
	        else if ((position >= 1) && (position <= mSnsAccounts.size()))			// Connected social accounts
	        {
	            type = ItemType.ITEM_TYPE_SNS_ACCOUNT.ordinal();
	        }
	        else if (position == mSnsAccounts.size() + 1)							// Section header for applications
	        {
	            type = ItemType.ITEM_TYPE_SECTION_HEADER.ordinal();
	        }
	        else if (((position > mSnsAccounts.size() + 1)) &&						// Connect social applications
	        		(position <= mSnsAccounts.size() + mSnsApplications.size() + 1))
	        {
	            type = ItemType.ITEM_TYPE_SNS_APPLICATION.ordinal();
	        }
	        else																	// Section footer
	        {
	        	type = ItemType.ITEM_TYPE_FOOTER.ordinal();
	        }
        }
        else if (mSnsApplications != null)
        {
        	// Applications only: help text at row 0, header at row 1, applications from row 2 on.
        	if (position == 0)
        	{
        		type = ItemType.ITEM_TYPE_HELP_TEXT.ordinal();
        	}
        	else if (position == 1)
        	{
        		type = ItemType.ITEM_TYPE_SECTION_HEADER.ordinal();
        	}
        	else
        	{
        		type = ItemType.ITEM_TYPE_SNS_APPLICATION.ordinal();
        	}
        }
        else if (mSnsAccounts != null)
        {
        	// Accounts only: header at row 0 and accounts at rows 1 to A, within getCount's A+1
        	// rows.
        	if ((position == 0) || (position == mSnsAccounts.size() + 1))
        	{
        		type = ItemType.ITEM_TYPE_SECTION_HEADER.ordinal();
        	}
        	else
        	{
        		type = ItemType.ITEM_TYPE_SNS_ACCOUNT.ordinal();
        	}
        }
        
        return type;
	}

	private boolean hasMoreSelections()
	{
		boolean moreSelections = false;
		
		// EnumSet.copyOf on a plain collection throws IllegalArgumentException when it is empty,
		// so SUPPORTED_SNS_TYPES must hold at least one type unless it is itself an EnumSet.
		Set<Recipient.Type> supportedTypes = EnumSet.copyOf(DigitalLockerApplication.SUPPORTED_SNS_TYPES);
		// More networks remain to add when no accounts are known or the connected count differs
		// from the supported count; for example 2 accounts against 3 supported types gives true.
		if ((mSnsAccounts == null) || (supportedTypes == null) || 
				(mSnsAccounts.size() != supportedTypes.size()))
		{
			moreSelections = true;
		}
		
		return moreSelections;
	}
	
	@Override
	public int getCount() 
	{
        int count = 0;
        
        if ((mSnsAccounts != null) && (mSnsApplications != null))
        {
        	// The extra row when applications exist is the footer: A=2, S=3 gives 2+1+3+2 = 8
        	// rows, while S=0 gives A+2 rows (header, accounts, second header) and no footer.
        	if (mSnsApplications.size() > 0)
			{
				count = mSnsAccounts.size() + 1 + mSnsApplications.size() + 2;
			}
        	else
        	{
        		count = mSnsAccounts.size() + 1 + mSnsApplications.size() + 1;
        	}
        }
        else if (mSnsApplications != null)
        {
        	count = mSnsApplications.size() + 2;				// Help text and header
        }
        else if (mSnsAccounts != null)
        {
        	count = mSnsAccounts.size() + 1;					// Header
        }

        return count;
	}

	@Override
	public Object getItem(int position) 
	{
		Object result = null;
		
		int type = getItemViewType(position);
		if ((type == ItemType.ITEM_TYPE_SECTION_HEADER.ordinal()) ||
				(type == ItemType.ITEM_TYPE_HELP_TEXT.ordinal()))
		{
			// Headers and help text have no item
		}
		else if (type == ItemType.ITEM_TYPE_SNS_ACCOUNT.ordinal())
		{
			// Accounts start at row 1 in both layouts that contain them, so row 2 maps to index 1.
			int index = position - 1;								// For section header
			result = mSnsAccounts.get(index);
		}
		else if (type == ItemType.ITEM_TYPE_SNS_APPLICATION.ordinal())
		{
			// In the applications-only layout the help text and header come first, so row 2 is
			// index 0.
			int index = position - 2;								// For the two leading rows

			if (mSnsAccounts != null)
				index = position - mSnsAccounts.size() - 2;
			result = mSnsApplications.get(index);
		}
		
		return result;
	}

	@Override
	public boolean isEnabled(int position) 
	{
		boolean enabled = false;
		
		int type = getItemViewType(position);
		// Headers, help text and the footer cannot be clicked.
		if ((type == ItemType.ITEM_TYPE_SNS_ACCOUNT.ordinal()) ||
				(type == ItemType.ITEM_TYPE_SNS_APPLICATION.ordinal()))
		{
			enabled = true;
		}
		
		return enabled;
	}
	
	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        View view = convertView;
        
		int type = getItemViewType(position);
		if (type == ItemType.ITEM_TYPE_SECTION_HEADER.ordinal())
		{
			// The header, help and footer builders ignore convertView and create a new TextView
			// each time.
			view = getSimpleHeaderView(position, convertView, parent);
		}
		else if (type == ItemType.ITEM_TYPE_HELP_TEXT.ordinal())
		{
			view = getRichHeaderView(position, convertView, parent);
		}
		else if (type == ItemType.ITEM_TYPE_SNS_ACCOUNT.ordinal())
		{
			// ListView recycles views per view type, so a convertView passed here came from
			// another account row and holds the sns_account_row layout.
			SNSAccount snsAccount = (SNSAccount)getItem(position);
			view = getView(snsAccount, position, convertView, parent);
		}
		else if (type == ItemType.ITEM_TYPE_SNS_APPLICATION.ordinal())
		{
			SNSApplication snsApp = (SNSApplication)getItem(position);
			view = getView(snsApp, position, convertView, parent);
		}
		else if (type == ItemType.ITEM_TYPE_FOOTER.ordinal())
		{
			view = getFooterView(position, convertView, parent);
		}

        return view;
	}

	private View getSimpleHeaderView(int position, View convertView, ViewGroup parent)
	{
		View view = new TextView(mContext);
		
		// Row 0 is the first header in the both-lists and accounts-only layouts; row 1 is the
		// header in the applications-only layout, or in the both-lists layout when there are no
		// accounts.
		if (position == 0)
		{
			((TextView)view).setText(R.string.connected_social_networks);
		}
		else if (position == 1)
		{
			((TextView)view).setText(R.string.connect_social_networks);
		}
		else if (hasMoreSelections())
		{
			((TextView)view).setText(R.string.add_another_social_network);
		}
		else
		{
			((TextView)view).setText("");
		}

		return view;
	}
	
	private View getRichHeaderView(int position, View convertView, ViewGroup parent)
	{
		View view = new TextView(mContext);
		
		((TextView)view).setText(R.string.no_connected_social_networks);

		return view;
	}

	private View getFooterView(int position, View convertView, ViewGroup parent)
	{
		View view = new TextView(mContext);
		
		((TextView)view).setText("");

		return view;
	}
	
    private View getView(SNSAccount snsAccount, int position, View convertView, ViewGroup parent) 
	{
        View row = convertView;
        
        String snsAppId = snsAccount.getSnsAppId();
        
        // Inflated only when no recycled row is supplied; each field below is reset so that a
        // reused row shows nothing from its previous account.
        if(row == null) 
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.sns_account_row, null);
        }
        
        // The app id maps to a Recipient.Type, from which DigitalLockerFormatter gives the title
        // string and icon resource ids.
        Recipient.Type recipientType = Recipient.Type.fromString(snsAccount.getSnsAppId());
        int descrId = DigitalLockerFormatter.getRecipientTypeString(recipientType);
        int drawable = DigitalLockerFormatter.getRecipientTypeIcon(recipientType);
        
        TextView shareMethodTitle = (TextView) row.findViewById(R.id.shareMethodTextView);
        shareMethodTitle.setText(descrId);
        
        // For the FB app id the user id is blanked and hidden, while other networks show it;
        // visibility is set in both branches because rows are reused.
        if (snsAccount.getSnsAppId().equalsIgnoreCase("FB")) {
	    	 TextView snsUserId = (TextView) row.findViewById(R.id.snsUserId);
	         snsUserId.setText("");
	         snsUserId.setVisibility(View.GONE);
        } else {
	        TextView snsUserId = (TextView) row.findViewById(R.id.snsUserId);
	        snsUserId.setText(snsAccount.getSnsUserId());
	        snsUserId.setVisibility(View.VISIBLE);
        }
        
        ImageView shareMethodIcon = (ImageView) row.findViewById(R.id.thumbnail);
        shareMethodIcon.setImageResource(drawable);
        
        Button signOutButton = (Button) row.findViewById(R.id.signOutButton);
        // The tag is rebound on every call so the shared listener can tell from the clicked button
        // which account to sign out.
        signOutButton.setTag(snsAccount);
        signOutButton.setOnClickListener(mOnSignOutClickListener);

        return row;
    }
    
    private View getView(SNSApplication snsApp, int position, View convertView, ViewGroup parent) 
	{
        View row = convertView;
        
        // Same recycling as the account row but with share_method_row; these rows have no user id
        // and no sign-out button.
        if(row == null) 
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.share_method_row, null);
        }

        Recipient.Type recipientType = Recipient.Type.fromString(snsApp.getId());
        int descrId = DigitalLockerFormatter.getRecipientTypeString(recipientType);
        int drawable = DigitalLockerFormatter.getRecipientTypeIcon(recipientType);
        
        TextView shareMethodTitle = (TextView) row.findViewById(R.id.shareMethodTextView);
        shareMethodTitle.setText(descrId);
        
        ImageView shareMethodIcon = (ImageView) row.findViewById(R.id.thumbnail);
        shareMethodIcon.setImageResource(drawable);

        return row;
    }
	
}
