/*
 * Lists the FAQ questions from a string-array resource, one row per question. Each row is drawn as
 * a rounded top, middle or bottom cell according to its position. Recycled rows keep a
 * HelpItemViewHolder in their tag, so the question view is looked up only when a row is first
 * inflated.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.att.android.digitallocker.R;

public class HelpAdapter extends BaseAdapter
{
	private static final String TAG = "DigitalLocker.HelpAdapter";
	private int mBottomRowIndex;

	private HelpItem[] mHelpItems;
	private final LayoutInflater mInflater;

	private class HelpItem
	{
		protected String questionText;
	}

	public HelpAdapter(Context context) 
	{
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String[] helpTextArrayQuestions = context.getResources().getStringArray(R.array.FAQListArray);
		// Holds the number of questions. The last row is at mBottomRowIndex - 1.
		mBottomRowIndex = helpTextArrayQuestions.length;
		mHelpItems = new HelpItem[mBottomRowIndex];

		for (int i = 0; i < mBottomRowIndex; i++)
		{
			HelpItem item = new HelpItem();
			item.questionText = helpTextArrayQuestions[i];

			mHelpItems[i] = item;
		}
	}

	@Override
	public int getCount()
	{
		return mHelpItems.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position rather than the question, so click handlers work only from the
		// index.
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
		HelpItemViewHolder holder;
		HelpItem helpItem = mHelpItems[position];

		if (convertView != null)
		{
			myView = convertView;
			holder = (HelpItemViewHolder) myView.getTag();
		}
		else
		{
			myView = mInflater.inflate(R.layout.help_list_item, parent, false);
			holder = new HelpItemViewHolder();
			holder.questionTextView = (TextView) myView.findViewById(R.id.question);
		}

		// The top check comes first, so a list with a single question shows it with the top
		// background.
		if (position == 0)
		{
			myView.findViewById(R.id.container).setBackgroundDrawable(myView.getResources().getDrawable(R.drawable.white_top_list_cell));
		}
		else if (position == mBottomRowIndex - 1)
		{
			// Show the bottom of the list
			myView.findViewById(R.id.container).setBackgroundDrawable(myView.getResources().getDrawable(R.drawable.white_bottom_list_cell));
		}
		else
		{
			// Show a segment of the list
			myView.findViewById(R.id.container).setBackgroundDrawable(myView.getResources().getDrawable(R.drawable.white_middle_list_cell));
		}

		holder.helpItem = helpItem;

		holder.questionTextView.setText(helpItem.questionText);

		// Sets the holder on new rows, so recycled rows can get it back through getTag.
		myView.setTag(holder);

		return myView;
	}

	private class HelpItemViewHolder
	{
		protected HelpItem helpItem;
		protected TextView questionTextView;
	}
}
