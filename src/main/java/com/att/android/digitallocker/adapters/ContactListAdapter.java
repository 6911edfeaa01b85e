/*
 * Shows contacts with a photo and a display name and supports fast-scroll by letter through
 * SectionIndexer. The sections are the 26 uppercase letters. getPositionForSection and
 * getSectionForPosition map between letters and list positions using the first character of each
 * display name, matching either case. Contacts without a photo share one default bitmap that is
 * decoded lazily on first use. A null Contact in the list is drawn as a "no contacts found"
 * placeholder.
 */
package com.att.android.digitallocker.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.model.Contact;
import com.att.android.digitallocker.utils.BitmapOptimizer;

import java.util.List;

public class ContactListAdapter extends ArrayAdapter<Contact> implements SectionIndexer
{
	/**
	 * ALPHABET and ALPHABET_LOWER are indexed together, so index i is the same letter in both
	 * cases.
	 */
	private static final CharSequence ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final CharSequence ALPHABET_LOWER = "abcdefghijklmnopqrstuvwxyz";

	private final String[] mSections;
	private final LayoutInflater mInflater;
	private Bitmap mDefaultBitmap;
	private final Resources mResources;

	public ContactListAdapter(Context context, List<Contact> contacts)
	{
		// Passes resource id 0 because getView inflates contact_list_item itself.
		super(context, 0, 0, contacts);
		mResources = context.getResources();
		mInflater = LayoutInflater.from(context);

		// One section per letter of the alphabet
		int sectionsCount = ALPHABET.length();
		mSections = new String[sectionsCount];
		for (int i = 0; i < sectionsCount; i++) { mSections[i] = String.valueOf(ALPHABET.charAt(i)); }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.contact_list_item, parent, false);
			holder = new ViewHolder();
			holder.mPhotoView = (ImageView) convertView.findViewById(R.id.contact_photo);
			holder.mNameView = (TextView) convertView.findViewById(R.id.contact_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder
		Contact contact = getItem(position);

		if (contact == null)
		{
			// A null entry stands for an empty result, so the photo slot is hidden but keeps its
			// space.
			holder.mPhotoView.setVisibility(View.INVISIBLE);
			holder.mNameView.setText("no contacts found");
		}
		else
		{
			holder.mPhotoView.setVisibility(View.VISIBLE);
			holder.mNameView.setText(contact.getDisplayName());

			if (contact.hasPhoto())
				holder.mPhotoView.setImageBitmap(contact.getPhoto());
			else
				holder.mPhotoView.setImageBitmap(getDefaultBitmap());
		}

		return convertView;
	}

	/**
	 * Decoded once and then reused for every contact without a photo, so it is not decoded again
	 * for each row.
	 */
	private Bitmap getDefaultBitmap()
	{
		if (mDefaultBitmap == null)
		{
			mDefaultBitmap = BitmapFactory.decodeResource(mResources, R.drawable.account, BitmapOptimizer.getDLBitmapOptions());
		}
		return mDefaultBitmap;
	}

	@Override
	public int getPositionForSection(int section)
	{
		// section must be from 0 to 25, since charAt is called on both 26-letter strings.
		final char sectionLetterUpper = ALPHABET.charAt(section);
		final char sectionLetterLower = ALPHABET_LOWER.charAt(section);
		final int count = getCount();

		for (int index = 0; index < count; index++)
		{
			Contact contact = getItem(index);

			if (contact == null) continue;

			// Return the first Contact whose display name starts with the
			// section's letter or a later one, in either case.
			final char displayNameFirstLetter = contact.getDisplayName().charAt(0);
			// Characters that are not ASCII letters never match. For example, with "Alice", "bob"
			// and "Carl" and section 2 ('C'), "Alice" fails because 'A' is less than 'C', and
			// "bob" fails because 'b' is less than 'c'. "Carl" returns index 2.
			if ((displayNameFirstLetter >= 'A') && (displayNameFirstLetter <= 'Z') && (displayNameFirstLetter >= sectionLetterUpper)) return index;
			else if ((displayNameFirstLetter >= 'a') && (displayNameFirstLetter <= 'z')
					&& (displayNameFirstLetter >= sectionLetterLower)) return index;
		}

		// Falls back to the top of the list when no contact reaches the section's letter.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		Contact contact = getItem(position);

		if (contact == null) { return 0; }

		// A display name that starts with a non-letter ends the loop with no match, and that name
		// is grouped under section 0 ('A').
		final char currentLetter = contact.getDisplayName().charAt(0);

		// Case-insensitive section search
		final int length = ALPHABET.length();
		for (int i = 0; i < length; i++)
		{
			if ((currentLetter == ALPHABET.charAt(i)) || (currentLetter == ALPHABET_LOWER.charAt(i))) return i;
		}

		return 0;
	}

	@Override
	public Object[] getSections()
	{
		return mSections;
	}

	/**
	 * Custom ViewHolder for the contact adapter view.
	 * Stores references to subviews in the Contact list cell for easy access.
	 */
	static class ViewHolder
	{
		ImageView mPhotoView;
		TextView mNameView;
	}
}
