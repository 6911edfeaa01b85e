/*
 * Supplies e-mail suggestions from the device contacts for an autocompleting text field. The
 * framework's filter calls runQueryOnBackgroundThread with the typed text, and that method queries
 * the contacts e-mail filter URI. bindView then shows the name and address of each row, and
 * convertToString makes the chosen suggestion insert the e-mail address. The adapter starts with
 * no cursor until the first query runs.
 */
package com.att.android.digitallocker.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.att.android.digitallocker.R;

public class ContactAdapter extends ResourceCursorAdapter
{
	/**
	 * These three indexes must match the column order in PROJECTION.
	 */
	public static final int ID_INDEX = 0;
	public static final int NAME_INDEX = 1;
	public static final int EMAIL_INDEX = 2;
	private static final String[] PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, CommonDataKinds.Email.DATA, };
	/**
	 * Lists the most frequently contacted addresses first, with ties broken by display name.
	 */
	private static final String SORT_ORDER = CommonDataKinds.Email.TIMES_CONTACTED + " DESC, " + CommonDataKinds.Email.DISPLAY_NAME;
	private final ContentResolver mContentResolver;

	public ContactAdapter(Context context)
	{
		super(context, R.layout.contact_dropdown_item, null);

		mContentResolver = context.getContentResolver();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView t = (TextView) view.findViewById(R.id.contactName);
		t.setText(cursor.getString(NAME_INDEX));
		t = (TextView) view.findViewById(R.id.contactEmail);
		t.setText(cursor.getString(EMAIL_INDEX));
	}

	public CharSequence convertToString(Cursor cursor)
	{
		// Selecting a suggestion puts only the e-mail address into the text field, not the name.
		return cursor.getString(EMAIL_INDEX);
	}

	public Cursor runQueryOnBackgroundThread(CharSequence constraint)
	{
		// A null constraint becomes an empty filter string, which is encoded and appended to the
		// filter URI.
		String constr = constraint == null ? "" : constraint.toString();

		final Uri uri = Uri.withAppendedPath(CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(constr));

		final Cursor cursor = mContentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);

		if (cursor != null)
		{
			// Makes the query run here on the background thread
			cursor.getCount();
		}
		// May be null if the resolver returns no cursor.
		return cursor;
	}
}
