/*
 * Lists the groups or share resources picked for editing, showing a name and a count per row, with
 * the same position-keyed selection and highlight as the contact adapter. The constructor in use
 * decides the backing list: one sets groupsToEdit, the other mShareResource, and every method
 * checks groupsToEdit first. Items and count come from that list, not from ArrayAdapter's own
 * storage. Selection calls update a SparseBooleanArray and refresh the list.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minonia.cloudshare.containers.GroupsDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionItem;

import java.util.List;

public class ShareEditGroupFragmentAdapter extends ArrayAdapter<DescriptionItem> {

	private final LayoutInflater mInflater;
	/**
	 * Holds only true entries, so size() is the number of selected rows.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	private List<GroupsDescriptionItem> groupsToEdit;
	private List<ShareResourceDescriptionItem> mShareResource;

	public ShareEditGroupFragmentAdapter(Context context, int textViewResourceId, List<GroupsDescriptionItem> groupsToEdit) {
		super(context, textViewResourceId);
		this.groupsToEdit = groupsToEdit;
		this.mInflater = LayoutInflater.from(context);

		mSelectedItemsIds = new SparseBooleanArray();
	}
	/**
	 * Leaves groupsToEdit null, so getView, getCount and remove all use mShareResource.
	 */
	public ShareEditGroupFragmentAdapter(Context context, int textViewResourceId, List<ShareResourceDescriptionItem> shareResource,String mLink) {
		super(context, textViewResourceId);
		this.mShareResource = shareResource;
		this.mInflater = LayoutInflater.from(context);

		mSelectedItemsIds = new SparseBooleanArray();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		TextView friendName;
		TextView contactCount;
		if(convertView == null) {
			view = mInflater.inflate(R.layout.bm, parent, false);	
		} else {
			view = convertView;
		}
		friendName = (TextView) view.findViewById(R.id.fX);
		contactCount = (TextView) view.findViewById(R.id.dN);
		// Group rows also set the label to "contacts"; resource rows leave that view untouched.
		if(groupsToEdit != null){
			GroupsDescriptionItem selectedItem = groupsToEdit.get(position);		
			friendName.setText(selectedItem.getGroupName());
			contactCount.setText(selectedItem.getGroupCount());		
			TextView groupName = (TextView) view.findViewById(R.id.dg);
			groupName.setText("contacts");
		}else if(mShareResource != null){
			ShareResourceDescriptionItem selectedResourceItem = mShareResource.get(position);

			friendName.setText(selectedResourceItem.getName());
			// Converted with String.valueOf because setText(int) would treat the number as a
			// string resource id.
			contactCount.setText(String.valueOf(selectedResourceItem.getCount()));
		}


		// Unselected rows are reset to this color, so a recycled view loses an earlier highlight.
		final int currentColor = view.getDrawingCacheBackgroundColor();
		if(mSelectedItemsIds.get(position)) {
			view.setBackgroundColor(view.getContext().getResources().getColor(R.color.A));
		} else {	   
			view.setBackgroundColor(currentColor);
		}

		return view;
	}

	@Override
	public int getCount() {
		// Returns 0 when both lists are null or empty, so an empty adapter binds no rows.
		if(groupsToEdit != null && groupsToEdit.size()>0){
			return groupsToEdit.size();
		}else if(mShareResource != null && mShareResource.size()>0){
			return mShareResource.size();
		}else{
			return 0;
		}
	}

	public void removeSelection() {
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/*
	 * Remove specific item by position
	 */
	public void remove(int position) {
		if (groupsToEdit != null) {
			// Selection keys are not shifted, so a selected position above the removed one now
			// points at the next entry.
			groupsToEdit.remove(position);
		}else if(mShareResource != null){
			mShareResource.remove(position);
		}
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		// An absent position reads false, so the first toggle selects it.
		selectView(position, !mSelectedItemsIds.get(position));
	} 

	public void selectView(int position, boolean value) {
		if(value) {
			mSelectedItemsIds.put(position, value);
		} else {
			mSelectedItemsIds.delete(position);
		}
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedIds() {
		// Returns the live array until removeSelection replaces it.
		return mSelectedItemsIds;
	}

}
