/*
 * Lists content groups, each a ContentSelectData with a type, a name and a list of MctSelection
 * entries, and answers queries across the selections of all groups. Rows show only the group's
 * type icon, type title and name. Selection state lives in the MctSelection objects, and
 * getSelections, countAllSelections and findSelection walk every group and every selection to
 * gather, count or find them.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.mct.ui.adapters.MctSelection;

import java.util.ArrayList;
import java.util.List;

public class NewContentSelectAdapter extends BaseAdapter {

	private final Context context;

	private final LayoutInflater layoutInflater;

	private List<ContentSelectData> contentSelectDataList;

	public NewContentSelectAdapter(Context context, List<ContentSelectData> dataList) {
		this.context = context;
		// The incoming list is copied, so later adding or removing groups in the caller's list
		// does not affect this adapter. The ContentSelectData objects themselves are shared.
		this.contentSelectDataList = new ArrayList<ContentSelectData>(dataList);
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps group order, then selection order within each group, and returns an empty array when
	 * nothing is selected.
	 */
	public final MctSelection[] getSelections() {
		List<MctSelection> selections = new ArrayList<MctSelection>();
		for (ContentSelectData contentSelectData : contentSelectDataList) {
			for (MctSelection selection : contentSelectData.getSelections()) {
				if (selection.isSelected()) {
					selections.add(selection);
				}
			}
		}
		MctSelection[] ret = new MctSelection[selections.size()];
		selections.toArray(ret);
		return ret;
	}

	/**
	 * Returns the first selection with this id in group order, whether or not it is selected, or
	 * null if none matches.
	 */
	public final MctSelection findSelection(String id) {
		MctSelection ret = null;
		for (ContentSelectData contentSelectData : contentSelectDataList) {
			for (MctSelection selection : contentSelectData.getSelections()) {
				if (selection.getId().equals(id)) {
					return selection;
				}
			}
		}
		return ret;
	}

	public final int countAllSelections() {
		int ret = 0;
		for (ContentSelectData contentSelectData : contentSelectDataList) {
			for (MctSelection selection : contentSelectData.getSelections()) {
				if (selection.isSelected()) {
					ret++;
				}
			}
		}
		return ret;
	}

	@Override
	public int getCount() {
		return contentSelectDataList.size();
	}

	public final ContentSelectData getContentSelectData(int i) {
		return contentSelectDataList.get(i);
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it alter what the
	 * adapter shows.
	 */
	public final List<ContentSelectData> getContentSelectDataList() {
		return contentSelectDataList;
	}

	@Override
	public Object getItem(int i) {
		return getContentSelectData(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewContentSelectAdapter$ViewHolder viewHolder = null;
		View view = convertView;

		if (view == null) {
			viewHolder = new NewContentSelectAdapter$ViewHolder(this);
			view = layoutInflater.inflate(R.layout.cx, null);
			viewHolder.iconView = (ImageView) view.findViewById(R.id.ib);
			viewHolder.secondaryIconView = (ImageView) view.findViewById(R.id.hZ);
			viewHolder.titleView = (TextView) view.findViewById(R.id.ic);
			viewHolder.subtitleView = (TextView) view.findViewById(R.id.ia);
			view.setTag(viewHolder);
		} else {
			viewHolder = (NewContentSelectAdapter$ViewHolder) view.getTag();
		}

		ContentSelectData contentSelectData = contentSelectDataList.get(position);
		// Only types 1, 2 and 3 set the icon and title. Any other type sets neither, so the row
		// shows whatever the inflated or recycled view already held.
		if (contentSelectData.getType() == 1) {
			viewHolder.iconView.setImageResource(R.drawable.aH);
			viewHolder.titleView.setText(context.getString(R.string.uL));
		} else if (contentSelectData.getType() == 2) {
			viewHolder.iconView.setImageResource(R.drawable.aI);
			viewHolder.titleView.setText(context.getString(R.string.uM));
		} else if (contentSelectData.getType() == 3) {
			viewHolder.iconView.setImageResource(R.drawable.ci);
			viewHolder.titleView.setText(context.getString(R.string.uN));
		}

		viewHolder.subtitleView.setText(contentSelectData.getName());
		
		return view;
	}

    /**
     * Groups the selections of one content type under a display name. The type is fixed at
     * construction, while the name and the selections can change.
     */
    public static class ContentSelectData {
    	private final int type;
	
    	private List<MctSelection> selections = new ArrayList<MctSelection>();

    	private String name;

    	public ContentSelectData(int type) {
    		this.type = type;
    	}

    	public final List<MctSelection> getSelections() {
    		return selections;
    	}

    	public final void addSelection(MctSelection selection) {
    		this.selections.add(selection);
    	}

    	public final void setSelections(List<MctSelection> selections) {
    		// Stores a copy, so later changes to the passed list are not seen here. getSelections,
    		// by contrast, returns the live list that addSelection appends to.
    		this.selections = new ArrayList<MctSelection>(selections);
    	}

    	/**
    	 * Sums the sizes of selected entries only. For example, selected sizes 100 and 250 plus an
    	 * unselected 400 give 350.
    	 */
    	public final long getSelectionTotal() {
    		long ret = 0;
    		for (MctSelection selection : selections) {
    			if (selection.isSelected()) {
    				ret += selection.getSize();
    			}
    		}
    		return ret;
    	}

    	public final void setName(String name) {
    		this.name = name;
    	}

    	public final int getType() {
    		return type;
    	}

    	public final String getName() {
    		return name;
    	}
    }
}
