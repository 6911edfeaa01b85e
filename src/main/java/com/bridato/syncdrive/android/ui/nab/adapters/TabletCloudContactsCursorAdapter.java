/*
 * Tablet row binding for CloudContactsCursorAdapter: positions of view type 1 go to getHeaderView,
 * and every other position is mapped to a cursor row past the section headers and bound with name,
 * phone, email and favourite columns. swapCursor first rebuilds the string of first letters and
 * the section indexer, then passes the cursor to the superclass. Any exception while binding
 * triggers a single reload: the cursor is swapped to null, the listener restarts the loader and
 * shows loading, and catchError blocks repeats until a non-null cursor arrives.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


public class TabletCloudContactsCursorAdapter extends CloudContactsCursorAdapter {

	public TabletCloudContactsCursorAdapter(Context context, Cursor c, CloudContactsCursorAdapter$CloudContactsFragmentInterfaceListener listener, String ssoid) {
		super(context, c, listener, ssoid);
	}

	public TabletCloudContactsCursorAdapter(Context context, Cursor c, CloudContactsCursorAdapter$CloudContactsFragmentInterfaceListener listener) {
		super(context, c, listener);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		try {

			if (getItemViewType(position) == 1) {
				return getHeaderView(position, convertView, parent);
			}

			if(convertView == null) {
				view = mInflater.inflate(R.layout.ap, parent, false);
			} else {
				view = convertView;
			}

			// Subtracts the section's offset and one more for its header; with offset 5, position
			// 8 reads cursor row 2.
			int positionAdjusted = position - mSectionToOffset.get(getSectionForPosition(position)) - 1;
			// With no cursor the row is returned inflated but unbound.
			if (getCursor() == null) {
				return view;
			}
			getCursor().moveToPosition(positionAdjusted);
			TextView friendName;

			friendName = (TextView) view.findViewById(R.id.iO);

			friendName.setText(getCursor().getString(2));

			// Both helpers read from the cursor row that moveToPosition just selected, so they
			// must run after it.
			setPhoneView(view);
			setEmailView(view);

			ImageView favoriteIcon = (ImageView) view.findViewById(R.id.fi);

			favoriteIcon.setImageResource(R.drawable.C);
			// Column 4 non-zero means favourite; INVISIBLE keeps the icon's space so rows stay
			// aligned.
			if(getCursor().getInt(4) != 0) {
				favoriteIcon.setVisibility(View.VISIBLE);
			} else {
				favoriteIcon.setVisibility(View.INVISIBLE);
			}

			displayImage(view, friendName);

			setBackgroundColor(position, view);
			return view;
		} catch (Exception e){
			// Only the first failure resets the cursor and reloads; later failures just return the
			// view until swapCursor clears the flag.
			if (!catchError) {
				swapCursor(null);
				mListener.restartLoader();
				mListener.onShowLoading();
				catchError = true;
			}
		}
		return view;
	}

	private void setEmailView(View view) {

		String value = getCursor().getString(6);

		TextView emailLabelTextView = (TextView) view
				.findViewById(R.id.eF);
		View emailLabelLayoutView = view.findViewById(R.id.ez);
		// An empty email hides the whole label layout and clears the text left by a recycled row.
		if (value != null && value.length() > 0) {
			emailLabelTextView.setText(value);
			emailLabelLayoutView.setVisibility(View.VISIBLE);
		} else {
			emailLabelTextView.setText(null);
			emailLabelLayoutView.setVisibility(View.GONE);
		}

	}

	private void setPhoneView(View view) {

		String value = getCursor().getString(7);

		TextView phoneLabelTextView = (TextView) view
				.findViewById(R.id.kk);
		View phoneLabelLayoutView = view.findViewById(R.id.ke);
		// Same rule as the email row, with column 7 and the phone views.
		if (value != null && value.length() > 0) {
			phoneLabelTextView.setText(value);
			phoneLabelLayoutView.setVisibility(View.VISIBLE);
		} else {
			phoneLabelTextView.setText(null);
			phoneLabelLayoutView.setVisibility(View.GONE);
		}
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		if (cursor != null) {

			// The Picasso engine is created lazily, on the first non-null cursor.
			if(picasso == null) {
				initPicassoEngine();
			}

			mListener.onHideLoading();
			// Cleared so a later binding failure can trigger another reload.
			catchError = false;
			// to update indexes. we need to reset the string and the
			// list of characters already added
			sb.setLength(0);
			letters.clear();
			// Rewinding to -1 makes the loop begin at the first row whatever position the cursor
			// was left at.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				String fullString = cursor.getString(2);

				String firstLetter = " ";
				if (!TextUtils.isEmpty(fullString)) {
					// Names "anna", "Bob" and "alex" give sb "AB"; an empty name adds " ".
					firstLetter = String.valueOf(fullString.charAt(0)).toUpperCase();
				}
				// if the letter has not been added previously just add
				// it to our global arraylist
				if (!letters.contains(firstLetter)) {
					sb.append(firstLetter);
					letters.add(firstLetter);
				}
			}
			// The cursor is moved to its first row before computeIndexer reads it.
			cursor.moveToFirst();
			computeIndexer(cursor);
		}
		// A null cursor skips the rebuild, so sb and letters keep the old cursor's values.
		return super.swapCursor(cursor);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
