/*
 * Supplies contact suggestions for a filterable list. Unless a FilterQueryProvider is set, a
 * constraint of at least three characters runs a background search. It merges contacts matched by
 * display name, by email and, for all-digit input, by phone number into one MatrixCursor. bindView
 * turns each row into either a contact header or a follow-on address line, based on its
 * visible_title value. runQueryOnBackgroundThread writes the columns that bindView and
 * convertToString read back, so the MatrixCursor column names and those reads must stay in step.
 * Every contact lookup goes through the NativeContactsHelper built in the constructor.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.cloudshare.contacts.ContactsWrapper;
import com.minonia.cloudshare.contacts.NativeContactsHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NativeContactListAdapter extends CursorAdapter implements Filterable {

    protected Log log;
    ContactsWrapper contactsWrapper;
    NativeContactsHelper contactsHelper;
    LayoutInflater inflater;
    List<String> phoneNumbers;
    /**
     * Content resolver taken from the constructor's context and passed to every contactsHelper
     * query.
     */
    private final ContentResolver mContent;


    public NativeContactListAdapter(final Context context,
            final Cursor cursor, ArrayList<String> contacts) {
        // The adapter starts with no cursor, and rows appear once a cursor is supplied, such as a
        // filter result.
        super(context, null, 0);
        log = SyncDriveApplication.getInstance().getLog();
        contactsWrapper = new ContactsWrapper(log);
        contactsHelper = new NativeContactsHelper(log, contactsWrapper);
        phoneNumbers = contacts;
        mContent = context.getContentResolver();
        inflater = LayoutInflater.from(context);
    }


    /**
     * Accepts only digit strings that are 10 long, or 11 long with a leading 1. For example
     * "5551234567" and "15551234567" pass, while "25551234567" and "555-123-4567" fail. An empty
     * string matches the regex but fails the length test. The argument must not be null.
     */
    public static boolean isValidPhoneNumber(String number) {
        if (!number.matches("^[0-9]*$")) return false;
        if (!((number.length() == 11 &&
                                       number.startsWith("1")) ||
                                                                number.length() == 10)) return false;
        return true;
    }


    /*
     * Binds a contact row (name, value and photo) to the UI
     * 
     * @see
     * android.support.v4.widget.CursorAdapter#bindView(android.view.View
     * , android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(final View view, final Context cntxt, final Cursor cursor) {
        if (view != null) {
            int columnIndex;
            // Throws IllegalArgumentException if the cursor lacks the display-name column. The
            // data and visible_title columns use getColumnIndex instead, which yields -1 when a
            // column is absent.
            columnIndex = cursor.getColumnIndexOrThrow(contactsWrapper.getDisplayNameColumn());
            int phoneNumberIndex = cursor.getColumnIndex("data");
            int tagIndex = cursor.getColumnIndex("visible_title");
            TextView mPatientNameView = (TextView)view.findViewById(R.id.ln);
            TextView mMobileNumber = (TextView)view.findViewById(R.id.ll);
            TextView mEmailID = (TextView)view.findViewById(R.id.lo);
            ImageView contactsIcon = (ImageView)view.findViewById(R.id.lm);
            mPatientNameView.setText(cursor.getString(columnIndex));
            // A visible_title of 1 marks a header row with name, number and icon shown. Any other
            // value is a follow-on row that shows only the email text view. Its icon is made
            // INVISIBLE rather than GONE, so the row keeps the icon's width.
            if (cursor.getInt(tagIndex) != 1) {
                mPatientNameView.setVisibility(View.GONE);
                mMobileNumber.setVisibility(View.GONE);
                mEmailID.setVisibility(View.VISIBLE);
                contactsIcon.setVisibility(View.INVISIBLE);
            } else {
                mPatientNameView.setVisibility(View.VISIBLE);
                mMobileNumber.setVisibility(View.VISIBLE);
                mEmailID.setVisibility(View.GONE);
                contactsIcon.setVisibility(View.VISIBLE);
            }
            // The same data value goes into both text views, and only one is visible. A header
            // shows it on the number line and a follow-on row on the email line, whether it holds
            // a phone number or an email address.
            mEmailID.setText(cursor.getString(phoneNumberIndex));
            mMobileNumber.setText(cursor.getString(phoneNumberIndex));
            String photoUri = contactsHelper.readLabel(cursor);
            contactsIcon.setPadding(0, 0, 0, 0);
            // A null or empty value from readLabel falls back to the default drawable; otherwise
            // it is parsed as a URI for the icon.
            if (TextUtils.isEmpty(photoUri)) {
                contactsIcon.setImageResource(R.drawable.bK);
            } else {
                contactsIcon.setImageURI(Uri.parse(photoUri));
            }
        }
    }


    /*
     * Inflates the layout of a list row
     * 
     * @see
     * android.support.v4.widget.CursorAdapter#newView(android.content.Context
     * , android.database.Cursor, android.view.ViewGroup)
     */
       
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only inflates the row. bindView sets every text and all four visibilities on each bind,
        // so recycled rows carry nothing over.
        return inflater.inflate(R.layout.dv, parent, false);
    }

    /*
     * Searches contacts by name, data and phone number and merges the results
     * 
     * @see
     * android.support.v4.widget.CursorAdapter#runQueryOnBackgroundThread(java
     * .lang.CharSequence)
     */
    
    @Override
    public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
        // A null constraint or one shorter than three characters returns null, so the filter
        // yields no suggestions. For example "an" returns null while "ann" runs the search.
        if (constraint == null) {
            return null;
        }
        if ((constraint.length()) < 3) {
            return null;
        }

        Cursor res;

        // A FilterQueryProvider, when set, replaces the whole merge below.
        if (getFilterQueryProvider() != null) {
            res = getFilterQueryProvider().runQuery(constraint);
        } else {
            // This cursor combines the results of multiple cursors together
            List<String> ids = new ArrayList<String>();
            // Column order here matches the index order of every Object[5] row built below: id,
            // photo URI, display name, data, visible_title.
            MatrixCursor mxc = new MatrixCursor(new String[] {
                    contactsWrapper.getIdColumn(), contactsWrapper.getPhotoUriColumn(),
                    contactsWrapper.getDisplayNameColumn(), "data",
                    "visible_title"
            });
            // Search display name of contacts
            Cursor displaCurr = null;
            // Stage one covers contacts whose display name matches; each one's emails and then its
            // phones become rows. An exception in any loop ends that loop while rows already added
            // are kept. The finally blocks close each cursor either way.
            try {
                displaCurr = contactsHelper.searchContacts(mContent, constraint.toString());
                while (displaCurr.moveToNext()) {
                    String id = displaCurr.getString(displaCurr
                            .getColumnIndex(contactsWrapper.getIdColumn()));
                    String name = displaCurr.getString(displaCurr
                            .getColumnIndex(contactsWrapper.getDisplayNameColumn()));
                    String uri = contactsHelper.readLabel(displaCurr);
                    // flag is 1 only for a contact's first row and 0 afterwards, carried across
                    // both the email and phone loops. A contact with two emails and one phone
                    // yields rows flagged 1, 0, 0. A contact with no email gets 1 on its first
                    // phone row.
                    int flag = 1;
                    Cursor ph = null;
                    try {
                        ph = contactsHelper.queryEmails(mContent, id);
                        while (ph.moveToNext()) {
                            Object[] mCont = new Object[5];
                            mCont[0] = id;
                            mCont[1] = uri;
                            mCont[2] = name;
                            mCont[3] = ph.getString(ph
                                    .getColumnIndex(contactsWrapper.getEmailDataColumn()));
                            mCont[4] = flag;
                            flag = 0;
                            mxc.addRow(mCont);
                        }

                    } catch (Exception e) {
                       
                    } finally {
                        contactsHelper.closeCursor(ph);
                    }
                    // Reset so that a failing queryPhones leaves ph null, instead of the email
                    // cursor that was already closed above.
                    ph = null;
                    try {
                        ph = contactsHelper.queryPhones(mContent, id);
                        try {
                            while (ph.moveToNext()) {
                                Object[] mCont = new Object[5];
                                mCont[0] = id;
                                mCont[1] = uri;
                                mCont[2] = name;
                                mCont[3] = ph.getString(ph
                                        .getColumnIndex(contactsWrapper.getPhoneNumberColumn()));
                                mCont[4] = flag;
                                flag = 0;
                                mxc.addRow(mCont);
                            }
                        } catch (Exception e) {

                        }
                    } catch (Exception e) {
                    } finally {
                        contactsHelper.closeCursor(ph);
                    }
                    // Recorded after both lookups, even when neither added a row, so stages two
                    // and three never add another header for this contact.
                    ids.add(id);
                }
            } catch (Exception e) {
            } finally {
                contactsHelper.closeCursor(displaCurr);
            }
            // Search the 'data' field
            displaCurr = null;
            try {
                // Stage two covers contacts whose email matches and whose id is not yet in ids.
                // Each gets one header row with the matching email. Only the first match per
                // contact is kept, because its id is added at once.
                displaCurr = contactsHelper.searchEmails(mContent, constraint.toString());
                while (displaCurr.moveToNext()) {
                    String id = displaCurr.getString(displaCurr
                            .getColumnIndex(contactsWrapper.getEmailContactIdColumn()));
                    if (!ids.contains(id)) {
                        String name = displaCurr.getString(displaCurr
                                .getColumnIndex(contactsWrapper.getDisplayNameColumn()));
                        String uri = contactsHelper.readLabel(displaCurr);
                        Object[] mCont2 = new Object[5];
                        mCont2[0] = id;
                        mCont2[1] = uri;
                        mCont2[2] = name;
                        mCont2[3] = displaCurr.getString(displaCurr
                                .getColumnIndex(contactsWrapper.getEmailDataColumn()));
                        mCont2[4] = 1;
                        mxc.addRow(mCont2);
                        ids.add(id);
                    }

                }
            } catch (Exception e) {
            } finally {
                contactsHelper.closeCursor(displaCurr);
            }

            // Search phone numbers
            if (constraint.toString().matches("^[0-9]*$")) {
                Cursor ph = null;
                try {
                    ph = contactsHelper.searchPhones(mContent, constraint.toString());
                    while (ph.moveToNext()) {
                        String id = ph.getString(ph.getColumnIndex(contactsWrapper.getPhoneContactIdColumn()));
                        if (!ids.contains(id)) {
                            String name = ph.getString(ph.getColumnIndex(contactsWrapper.getDisplayNameColumn()));
                            String uri = contactsHelper.readLabel(ph);
                            Object[] mCont1 = new Object[5];
                            mCont1[0] = id;
                            mCont1[1] = uri;
                            mCont1[2] = name;
                            mCont1[3] = ph.getString(ph.getColumnIndex(contactsWrapper.getPhoneNumberColumn()));
                            mCont1[4] = 1;
                            mxc.addRow(mCont1);
                            ids.add(id);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    contactsHelper.closeCursor(ph);
                }
            }
            ids.clear();
            res = mxc;

        }
        return res;
    }

    /*
     * Returns the display name of the contact at the cursor's position
     * 
     * @see
     * android.support.v4.widget.CursorAdapter#convertToString(android.database
     * .Cursor)
     */
    @Override
    public CharSequence convertToString(final Cursor cursor) {
        // CursorAdapter's filter calls this to turn a chosen row into text, here the contact's
        // display name.
        final int index = cursor.getColumnIndex(contactsWrapper.getDisplayNameColumn());

        return cursor.getString(index);
    }

}
