/*
 * Supplies gallery cells for the uploader's pending items, reading the list from the Uploader on
 * every call instead of keeping a copy. Each shown cell displays the item's thumbnail and a delete
 * button tagged with that item, so the one shared touch listener can tell which item to remove.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.utils.Uploader;

public class UploadItemsImageAdapter extends BaseAdapter
{
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	
	private Uploader mUploader = null;
	private View.OnTouchListener mRemoveButtonListener = null;
	
	public UploadItemsImageAdapter(Context context, LayoutInflater layoutInflater, Uploader uploader, View.OnTouchListener removeButtonListener)
	{
		mContext = context;
		mLayoutInflater = layoutInflater;
		
		mUploader = uploader;
		mRemoveButtonListener = removeButtonListener;
	}

	/**
	 * With no pending items the count is reported as 1, so one cell is still laid out; getView
	 * then finds no item at position 0 and hides that cell.
	 */
	public int getCount()
	{
		int size = mUploader.getPendingUploadItems().size();
		if(0 == size)
		{
			size = 1;
		}
		
		return size;
	}
	
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A position outside the current pending list, such as position 0 of an empty list,
		// throws, the exception is swallowed, and uploadItem stays null.
		UploadItem uploadItem = null;
		try{
			uploadItem = mUploader.getPendingUploadItems().get(position);
		}catch(Exception ex){}
		
		View cellView = null; 
		if(convertView != null)
		{
			cellView = convertView;
		}
		else
		{  
			cellView = mLayoutInflater.inflate(R.layout.upload_gallery_item, null);
		}

		if(null == uploadItem)
		{
			// INVISIBLE rather than GONE keeps the placeholder cell's space in the layout.
			cellView.setVisibility(View.INVISIBLE);
		}
		else
		{
			cellView.setVisibility(View.VISIBLE);
			MediaItem mediaItem = uploadItem.getMediaItem();
			
			ImageView imageView = (ImageView) cellView.findViewById(R.id.image);
			
			imageView.setImageBitmap(mediaItem.getThumbnail());
			
			ImageView deleteView = (ImageView) cellView.findViewById(R.id.deleteButton);
			deleteView.setTag(uploadItem);
			deleteView.setOnTouchListener(mRemoveButtonListener);	
			
			cellView.setTag(uploadItem);	
		}

		return cellView;
	}
}
