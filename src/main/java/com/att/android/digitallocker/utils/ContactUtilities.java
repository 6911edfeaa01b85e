package com.att.android.digitallocker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.att.android.digitallocker.model.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Contacts / address book related utilities
 */
public final class ContactUtilities {

	/** For Debugging */
	private static final String TAG = "ContactUtilities";

	/**
	 * Retrieves the contact information based on e-mail address.
	 * 
	 * @param context
	 * @param emailAddress
	 * @return
	 */
	public static Contact createContact(Context context, String emailAddress) {

		String displayName = null;
		Bitmap photo = null;

		// initialize
		ContentResolver resolver = context.getContentResolver();
		// With no matching contact, the name falls back to the e-mail address and the photo stays
		// null.
		String contactId = lookupContactId(resolver, emailAddress);
		if (contactId != null) {
			displayName = fetchContactName(resolver, contactId);
			photo = fetchContactPhoto(resolver, contactId);
		}

		return new Contact(emailAddress, ((displayName != null) ? displayName
				: emailAddress), photo);
	}

	/**
	 * Loops through all available contacts and returns the list.
	 * 
	 * @param resolver
	 * @return
	 */
	public static List<Contact> fetchAllContacts(ContentResolver resolver) {

		// display debug info
		Log.d(TAG, "fetching all contacts");

		// iterate through all contacts
		List<Contact> contacts = new ArrayList<Contact>();
		Uri uri = Email.CONTENT_URI;

		// get the columns in question
		String[] projection = new String[] { Email.DATA1, // email
				Email.DATA4 // display name
		};
		// The cursor is closed in finally, including when the provider returns no rows.
		Cursor c = resolver.query(uri, projection, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						String emailAddress = c.getString(0);
						// if we can query the device to find the email address,
						// then proceed
						if (emailAddress != null && emailAddress.length() > 0) {
							Contact contact = new Contact(emailAddress, c
									.getString(1));
							contacts.add(contact);
						}
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		}

		// display tag.
		Log.d(TAG, "found " + contacts.size() + " contact(s)");

		return contacts;
	}

	/**
	 * Looks up the contact id associated with the e-mail address.
	 * 
	 * @param resolver
	 * @param email
	 * @return
	 */
	public static String lookupContactId(ContentResolver resolver, String email) {

		String contactId = null;

		// display vebose.
		Log.d(TAG, "looking up contact id for " + email);

		// let the lookup begin
		Uri uri = Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri
				.encode(email));

		// get the columns in question
		String[] projection = new String[] { Email.CONTACT_ID };
		Cursor c = resolver.query(uri, projection, null, null, null);
		if (c != null) {
			try {
				// Returns the first non-empty id. The early return still closes the cursor through
				// finally, and null means no match.
				if (c.moveToFirst()) {
					do {
						String string = c.getString(0);
						// contact id exists
						if (string != null && string.length() > 0) {
							return string;
						}
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		}

		return contactId;
	}

	/**
	 * Looks for the contact name that is associated to the contact Id.
	 * 
	 * @param resolver
	 * @param contactId
	 * @return
	 */
	public static String fetchContactName(ContentResolver resolver,
			String contactId) {
		String name = null;

		// display verbose.
		Log.d(TAG, "looking up name for contact " + contactId);

		Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, Uri
				.encode(contactId));
		String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME };
		Cursor c = resolver.query(uri, projection, null, null, null);
		if (c != null) {
			try {
				// Returns the first non-empty display name, or null if the contact has none.
				if (c.moveToFirst()) {
					do {
						String string = c.getString(0);
						// name exists in file?
						if (string != null && string.length() > 0) {
							return string;
						}
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		}

		return name;
	}

	/**
	 * Retrieves the photo associated with the contact in a device (if available
	 * )
	 * 
	 * @param resolver
	 * @param contactId
	 *            the contact id
	 * @return a bitmap that represents the contact
	 */
	public static Bitmap fetchContactPhoto(ContentResolver resolver,
			String contactId) {

		// display verbose
		Log.d(TAG, "fetching photo for contactId " + contactId);

		Bitmap photo = null;
		InputStream input = null;
		Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, Uri
				.encode(contactId));
		// Returns null when the contact has no photo. decodeStream can also return null, so
		// callers must allow a null bitmap.
		input = Contacts.openContactPhotoInputStream(resolver, uri);
		if (input != null) {
			try {
				Log.d(TAG, "found photo for contact");
				photo = BitmapFactory.decodeStream(input, null, BitmapOptimizer
						.getDLBitmapOptions());
			} finally {
				// A failure to close is ignored, so a decoded bitmap is still returned.
				try {

					// prevent memory leaks
					input.close();
				} catch (IOException e) {
					// intentionally left blank.
				}

			}
		}

		return photo;
	}

}
