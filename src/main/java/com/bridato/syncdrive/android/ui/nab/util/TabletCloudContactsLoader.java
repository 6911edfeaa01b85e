/*
 * Background loader that reads cloud contacts into one in-memory row per contact, adds one phone
 * number and one email from the data table, sorts the rows itself and returns them as a
 * MatrixCursor. loadInBackground runs three queries joined by the numeric contact id in column 0
 * and closes each source cursor. The rest follows the AsyncTaskLoader lifecycle: mData holds the
 * last delivered cursor, a ContentObserver on the contacts URI asks for reloads while started, and
 * every cursor that is replaced, canceled or reset is closed here.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.nab.util.ContactsInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabletCloudContactsLoader extends AsyncTaskLoader<Cursor> implements ContactsInterface{

    private final String[] mSelectionArgs;
    private final String mSelection;
    private final String mSortOrder;

    private ContentObserver mObserver;

    private Cursor mData;

    public TabletCloudContactsLoader(Context context, String sortOrder,
            String selection,
            String[] selectionArgs) {
        super(context);
        mSortOrder = sortOrder;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public Cursor loadInBackground() {
        // Keyed by contact id; a HashMap loses the query order, so the rows are sorted again
        // below.
        Map<Integer, Object[]> tempResults = new HashMap<>();
        Object[] tempValues;
        Cursor contactsCursor = getContext()
                .getContentResolver()
                .query(ContactsCloud.Contacts.CONTENT_URI,
                        setProjection(mSortOrder), mSelection, mSelectionArgs,
                        mSortOrder);

        // The selection text carries a GROUP BY on contact_id; if several rows for one contact
        // still come back, each overwrites column 7 and the last one read is kept.
        Cursor phoneCursor = getContext()
                .getContentResolver()
                .query(ContactsCloud.Data.CONTENT_URI,
                        new String[] {"contact_id", "data1"},
                        "mimetype=? )GROUP BY(contact_id",

                        new String[] {"vnd.vcast.cursor.item/phone_v2"},
                        "contact_id ASC");

        if (contactsCursor != null) {
            while (contactsCursor.moveToNext()) {
                tempValues = new Object[TABLET_CONTACTS_LIST_COLUMNS.length];
                copyDataToMatrixCursor(tempValues, contactsCursor,false);
                // Column 0 must hold the id as a numeric string because it is parsed to the int
                // key; a later row with the same id replaces the earlier one.
                tempResults.put(Integer.parseInt((String) tempValues[0]), tempValues);
            }
            contactsCursor.close();
        }

        // phone number goes to column 7
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                tempValues = tempResults.get(phoneCursor
                        .getInt(0));
                // Phone rows for contacts absent from the first query, such as ones excluded by
                // mSelection, are skipped.
                if (tempValues != null) {
                    tempValues[7] = phoneCursor
                            .getString(phoneCursor
                                    .getColumnIndex("data1"));
                }
            }
            phoneCursor.close();
        }

        // Runs after the phone cursor is closed, with the same grouping; the email fills column 6.
        Cursor emailCursor = getContext()
                .getContentResolver()
                .query(ContactsCloud.Data.CONTENT_URI,
                        new String[] {"contact_id", "data1"},
                        "mimetype=? )GROUP BY(contact_id",
                        new String[] {"vnd.vcast.cursor.item/email_v2"},
                        "contact_id ASC");

        // email address goes to column 6
        if (emailCursor != null) {
            while (emailCursor.moveToNext()) {
                tempValues = tempResults.get(emailCursor
                        .getInt(0));
                if (tempValues != null) {
                    tempValues[6] = emailCursor
                            .getString(emailCursor
                                    .getColumnIndex("data1"));
                }
            }
            emailCursor.close();
        }

        List<Object[]> finalList = new ArrayList<Object[]>(
                tempResults.values());
        // column 1 holds the display name, column 2 the family name
        Collections.sort(finalList, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] o1, Object[] o2) {
                // Must match the exact sort string setProjection tests; any other value sorts by
                // column 2.
                if (mSortOrder.equals("display_name COLLATE LOCALIZED asc")) {
                    return ((String) o1[1]).compareToIgnoreCase((String) o2[1]);
                } else {
                    // Rows with a non-blank family name come before rows without one; two
                    // non-blank names compare by family name, two blank ones by display name.
                    // Example: (Ann, Zed) sorts before (Bob, blank), and (Cy, blank) before (Dee,
                    // blank). Columns 1 and 2 must be non-null strings for the casts and trim
                    // calls.
                    if (((String) o1[2]).trim().length() > 0
                            && ((String) o2[2]).trim()
                                    .length() > 0) {
                        return ((String) o1[2])
                                .compareToIgnoreCase((String) o2[2]);
                    }
                    if (((String) o1[2]).trim().length() <= 0
                            && ((String) o2[2]).trim()
                                    .length() > 0) {
                        return 1;
                    }
                    if (((String) o1[2]).trim().length() > 0
                            && ((String) o2[2]).trim()
                                    .length() <= 0) {
                        return -1;
                    }
                    if (((String) o1[2]).trim().length() <= 0
                            && ((String) o2[2]).trim()
                                    .length() <= 0) {
                        return ((String) o1[1])
                                .compareToIgnoreCase((String) o2[1]);
                    }
                    return 0;
                }
            }
        });

        final MatrixCursor retVal = new MatrixCursor(TABLET_CONTACTS_LIST_COLUMNS);
        for (Object[] row : finalList) {
            retVal.addRow(row);
        }

        tempResults.clear();

        return retVal;
    }

    /**
     * Picks CONTACTS_PROJECTION for display-name order and CONTACTS_PROJECTION_ALT otherwise; the
     * first assignment is always overwritten.
     */
    private String[] setProjection(String mSortOrder2) {

        String[] contactsProjection = CONTACTS_PROJECTION;
        if (mSortOrder2.equals("display_name COLLATE LOCALIZED asc")) {
            contactsProjection = CONTACTS_PROJECTION;
        } else {
            contactsProjection = CONTACTS_PROJECTION_ALT;
        }
        return contactsProjection;
    }

    /**
     * Copies columns 0 to 5 by position, reading column 4 as an int, so both projections must keep
     * that order. withPhoto is false at the only call here, leaving column 7 for the phone number.
     */
    private void copyDataToMatrixCursor(Object[] row, Cursor cursor, boolean withPhoto) {
        row[0] = cursor.getString(0);
        row[2] = cursor.getString(2);
        row[1] = cursor.getString(1);
        row[3] = cursor.getString(3);
        row[4] = cursor.getInt(4);
        row[5] = cursor.getString(5);

        if(withPhoto) {
            row[7] = cursor.getString(7);
        }
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(Cursor data) {
        // A result arriving after reset is not kept; its cursor is closed at once.
        if (isReset()) {
            // An async query came in while the loader is reset
            releaseResources(data);
            return;
        }
        Cursor oldData = mData;
        mData = data;

        // While stopped the cursor is stored but not delivered; onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(data);
        }

        // The old cursor is closed only after the new one has been handed on, and not when the
        // same cursor is delivered again.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }

        if (mObserver == null) {
            // The Handler binds to the thread calling onStartLoading, so onChange runs there and
            // onContentChanged either forces a load while started or records the change for
            // takeContentChanged.
            mObserver = new ContentObserver(new Handler()) {
                @Override
                public boolean deliverSelfNotifications() {
                    return false;
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    onContentChanged();
                }
            };

            getContext().getContentResolver().registerContentObserver(
                    ContactsCloud.Contacts.CONTENT_URI, false, mObserver);
        }

        // Reloads when a change was recorded while stopped or when nothing is cached yet.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any running load, then closes the cached cursor and unregisters the observer so
        // a later start registers a fresh one.
        onStopLoading();

        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }

        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(
                    mObserver);
            mObserver = null;
        }
    }

    @Override
    public void onCanceled(Cursor data) {
        // A canceled load's cursor is never delivered, so it is closed here.
        super.onCanceled(data);
        releaseResources(data);
    }

    private void releaseResources(Cursor data) {
        if (data != null) {
            data.close();
        }
    }
}
