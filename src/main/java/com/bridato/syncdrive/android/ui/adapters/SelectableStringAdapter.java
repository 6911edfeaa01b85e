/*
 * Lists plain strings, each in a CheckedTextView row with an optional check mark and an optional
 * radio button. A null item array becomes an empty list. An optional index map turns list
 * positions into other indexes, and mapPosition exposes it. The check mark is set when
 * checkedPosition equals the mapped index, while the radio compares checkedPosition with the raw
 * position. setShowRadio and setCheckedPosition affect only later getView calls.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioButton;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

public class SelectableStringAdapter extends AbstractBaseAdapter
{
	
	protected String[] items;
	
	protected final boolean showCheckMark;

	/**
	 * Stays null in the first constructor unless items is null, in which case it is empty.
	 */
	private int[] indexMap = null;
	
	protected LayoutInflater inflater = null;
	
	@Override
	public Object getItem(int position) 
	{
		return items[position];
	}

	/**
	 * Without an index map, mapPosition returns positions unchanged and getView leaves check
	 * states alone.
	 */
	public SelectableStringAdapter(final Context context, final Log log, final ApiConfigManager configManager, final String[] items, final boolean showCheckMark) 
	{
		super(context, log, configManager);
		this.items = items;
		if (this.items == null)
		{
			this.items = new String[0];
			indexMap = new int[0];
		}
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showCheckMark = showCheckMark;
	}

	/**
	 * A null items array replaces indexes with an empty map.
	 */
	public SelectableStringAdapter(final Context context, final Log log, final ApiConfigManager configManager, final String[] items, final int[] indexes, final boolean showCheckMark) 
	{
		super(context, log, configManager);
		this.indexMap = indexes;
		this.items = items;
		if (this.items == null)
		{
			this.items = new String[0];
			indexMap = new int[0];
		}
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showCheckMark = showCheckMark;
	}
	
	@Override
	public int getCount()
	{
		return items.length;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * Falls back to the position itself when there is no map or the map is too short. With
	 * indexMap {4, 7}, position 1 gives 7 and position 2 gives 2.
	 */
	public final int mapPosition(final int position)
	{
		int result = position;
		if (indexMap != null && indexMap.length > position)
		{
			result = indexMap[position];
		}
		return result;
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
    	// A recycled view without a holder tag is kept and given a new holder; a view is inflated
    	// only when none is passed in.
    	if (convertView == null || convertView.getTag() == null)
    	{
    		if (convertView == null)
    		{
    			convertView = inflater.inflate(R.layout.selectable_string_item, null);
    		}
			ViewHolder viewHolder = new ViewHolder();
			final CheckedTextView checkboxView = (CheckedTextView) convertView.findViewById(R.id.item_text);
			if (!showCheckMark)
			{
				// Removing the drawable hides the mark only; the checked state is still set below.
				checkboxView.setCheckMarkDrawable(null);
			}
			viewHolder.setCheckboxView(checkboxView);
			convertView.setTag(viewHolder);
		}
    	ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		final View checkboxView;
		if (viewHolder != null) 
		{
			if (viewHolder.getCheckboxView() == null || !(viewHolder.getCheckboxView() instanceof CheckedTextView)) 
			{
				checkboxView = null;
			} 
			else 
			{
				checkboxView = viewHolder.getCheckboxView();
				((CheckedTextView)checkboxView).setText(items[position]);
			}
		    if(indexMap!=null){
		    	// Compares with the mapped index, so with a map, checkedPosition holds a mapped
		    	// index rather than a list position.
		    	if (checkedPosition == indexMap[position]) 
				{
					((CheckedTextView)checkboxView).setChecked(true);
				}
				else
				{
					((CheckedTextView)checkboxView).setChecked(false);
				}
		    	
		    }
		}
		if (showRadio) {
			// The radio only displays state and is made non-clickable, so taps reach the row. When
			// showRadio is false its visibility is not touched here.
			convertView.findViewById(R.id.item_radio).setVisibility(View.VISIBLE);
			((RadioButton)convertView.findViewById(R.id.item_radio)).setClickable(false);
			if (checkedPosition == position) 
			{
				((RadioButton)convertView.findViewById(R.id.item_radio)).setChecked(true);
			}
			else
			{
				((RadioButton)convertView.findViewById(R.id.item_radio)).setChecked(false);
			}
		}
		 
		return convertView;
    }

    /** indicates if radiobutton should be shown in list view item */
    private boolean showRadio = false;
    
    /** stores current checked position */
    private int checkedPosition = -1;

    public final void setShowRadio(boolean showRadio) {
		this.showRadio = showRadio;
	}

	/**
	 * With the default of -1, no radio is checked.
	 */
	public final void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}
    
    
}
