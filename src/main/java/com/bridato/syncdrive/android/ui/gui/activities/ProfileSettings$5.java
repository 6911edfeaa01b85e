package com.bridato.syncdrive.android.ui.gui.activities;

import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.model.BlockBuddyRow;
import com.minonia.util.Log;

import java.util.ArrayList;

/**
 * Reloads blocked buddies after a successful unblock. It runs the same query as
 * ShowBlockBuddyAsyncTask but ends by refreshing the list instead of requesting preferences.
 */
class ProfileSettings$5 extends AsyncTask {

    final ProfileSettings settings;

    ProfileSettings$5(ProfileSettings context, Log log) {
        super(log);
        settings = context;
    }

    protected Object doInBackground(Object params[])
    {
        String projection[] = {
                "wsgid", "photo_uri", "display_name"
        };
        String whereArgs[] = {
                "blocked"
        };
        // Selects contacts whose buddy_user_status is "blocked". buddyRows is replaced, not
        // appended to.
        Cursor c = settings.getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection, "buddy_user_status=?", whereArgs, null);
        settings.buddyRows = new ArrayList();
        if(c.getCount() > 0)
        {
            while(c.moveToNext()) 
            {
                String buddycontactId = c.getString(c.getColumnIndex("wsgid"));
                String buddyName = c.getString(c.getColumnIndex("display_name"));
                String buddyPhotoURI = c.getString(c.getColumnIndex("photo_uri"));
                Uri imgUri = null;
                // A null or empty photo_uri leaves the row's photo URI null.
                if(buddyPhotoURI != null && buddyPhotoURI.length() > 0)
                    imgUri = Uri.parse(buddyPhotoURI);
                BlockBuddyRow row = new BlockBuddyRow();
                row.setBuddycontactId(buddycontactId);
                row.setBuddyName(buddyName);
                row.setBuddyPhotoURI(imgUri);
                row.setBuddycontactId(buddycontactId);
                settings.buddyRows.add(row);
            }
        }
        c.close();
        return null;
    }

    protected void onPostExecute(Object obj)
    {
        super.onPostExecute((Void)obj);
        // The new adapter copies buddyRows, so later changes to buddyRows do not reach it.
        settings.adapter = new ProfileSettings$BuddySettingsAdapter(settings, settings, R.layout.x, settings.buddyRows);
        ListView buddyList = (ListView)settings.findViewById(R.id.hL);
        buddyList.setAdapter(settings.adapter);
        buddyList.setItemsCanFocus(true);
        settings.adapter.notifyDataSetChanged();
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
        // This runs before the query and requires adapter to have been created already by
        // ShowBlockBuddyAsyncTask.
        settings.adapter.clear();
    }
}
