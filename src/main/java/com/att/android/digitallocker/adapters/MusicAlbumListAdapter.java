/*
 * Shows the song titles of a list of MusicItem as rows whose rounded list-cell background depends
 * on their position. The song list is set through setSongsArrayList, and getCount reads its size
 * directly, so it must be set to a non-null list before the adapter is attached or notified. Rows
 * reuse recycled views through a SongViewHolder kept in each view's tag.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.items.MusicItem;

import java.util.ArrayList;

public class MusicAlbumListAdapter extends BaseAdapter 
{
	private static final String TAG = "DigitalLocker.MusicAlbumListAdapter";
	
	private Customer mCustomer;
	private ArrayList<MusicItem> mSongsArrayList;

    private final LayoutInflater mInflater;

    /**
     * Stored in the row's tag so a recycled row finds its title view without another findViewById.
     */
    private class SongViewHolder 
    {	
        protected TextView songTitleTextView;
    }

	public MusicAlbumListAdapter(Context context, Customer customer) 
	{
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setCustomer(customer);
	}

	@Override
	public int getCount() 
	{
		return mSongsArrayList.size();
	}

	@Override
	public Object getItem(int position) 
	{	
		MusicItem theSong = null;
		
		try
		{
			// An out-of-range position, or a missing list, falls into the catch and yields null,
			// which the row shows as an empty title.
			theSong = mSongsArrayList.get(position);
		}
		catch (Exception e)
		{
			// No song at this position
		}
		
		return theSong;
	}

	@Override
	public long getItemId(int position) 
	{
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		return getMusicItemRow(position, convertView, parent);
	}
	
	private View getMusicItemRow(int position, View convertView, ViewGroup parent)
	{
		View view;
		SongViewHolder viewHolder;
		
        if (convertView == null)
        {
            view = mInflater.inflate(R.layout.song_row, null);

            // Creates a ViewHolder and stores references to the children views
            viewHolder = new SongViewHolder();
            viewHolder.songTitleTextView =
                    (TextView) view.findViewById(R.id.songTitleTextView);
           
            view.setTag(viewHolder);
        }
        else 
        {
           // Get the ViewHolder back to get fast access to the TextViews
            view = convertView;
            // Recycled views were inflated in the branch above, so their tag holds the holder.
            viewHolder = (SongViewHolder) view.getTag();
		}
        
    	
    	MusicItem theSong = (MusicItem)getItem(position);
		String tempValue;
		
		if ( theSong != null )
		{
			tempValue  = theSong.getSongTitle();
			viewHolder.songTitleTextView.setText(tempValue);
		}
		else
		{
			viewHolder.songTitleTextView.setText("");
		}
		
		// Set row for list BG
		if ( mSongsArrayList.size() == 1 )					// only 1 item in list
			view.setBackgroundResource(R.drawable.white_only_list_cell);
		else if ( position == 0 )							// Top Item
			view.setBackgroundResource(R.drawable.white_top_list_cell);
		else if ( position >= mSongsArrayList.size() - 1 )	// Bottom item
			view.setBackgroundResource(R.drawable.white_bottom_list_cell);
		else												// Middle item
			view.setBackgroundResource(R.drawable.white_middle_list_cell);
		
		return view;
	}

	public Customer getCustomer() {
		return mCustomer;
	}

	public void setCustomer(Customer customer) {
		mCustomer = customer;
	}

	public ArrayList<MusicItem> getSongsArrayList() {
		return mSongsArrayList;
	}

	public void setSongsArrayList(ArrayList<MusicItem> songsArrayList) {
		mSongsArrayList = songsArrayList;
	}

}
